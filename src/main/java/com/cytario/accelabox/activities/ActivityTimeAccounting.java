/*
 * Lets the user pick a time accounting group, a type within that group and an HH:mm duration for
 * one record, inspection or workflow task. It then either stores the entry on that entity in
 * memory or submits it to the server. The entity arrives through static hand-off fields in Common
 * or, after a configuration change, through the retained object array. displayData prefills the
 * fields from the entity's first existing entry, and the dialogs and time picker write each choice
 * into the selected fields. setupTimeAccounting copies those fields onto the entity's entry, and
 * the submit path posts that entry's payload, with the server reply handed to onTaskCompleted and
 * replayed on the main thread.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.TimeAccounting;
import com.cytario.accela.datastructures.TimeAccountingGroup;
import com.cytario.accela.datastructures.TimeAccountingType;
import com.cytario.accela.datastructures.WorkFlowTask;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.contacts.AdapterContacts;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the AccelaTask callback for its own submit request, so the add-time-accounting reply
 * comes back to onTaskCompleted here.
 */
public class ActivityTimeAccounting extends
		MyAppCompatActivity implements ActivityInterface, AccelaTask {

	AppCompatButton buttonSubmitTimeAccounting;
	AppCompatButton buttonSaveTimeAccounting;
	AppCompatButton buttonRemoveTimeAccounting;

	/**
	 * All three fields are read-only pickers: typing is disabled and each one opens a dialog when
	 * a touch is released.
	 */
	ClearableEditText editTextTimeAccountingGroup;
	ClearableEditText editTextTimeAccountingType;
	ClearableEditText editTextTimeAccountingDuration;

	AdapterContacts adapterContacts;

	/**
	 * Exactly which of these three is set decides the entity type of a new entry and which submit
	 * or save button is shown.
	 */
	private Record record;
	private Inspection inspection;
	private WorkFlowTask workFlowTask;

	/**
	 * The type is only meaningful within this group; choosing a new group resets the type to null.
	 */
	TimeAccountingGroup selectedTimeAccountingGroup = null;
	TimeAccountingType selectedTimeAccountingType = null;
	/**
	 * Holds a duration as the hour and minute of a Date, so one hour thirty is a Date whose hour
	 * is 1 and minute 30.
	 */
	Date dateDuration = null;

	String entityType = "";

	ProgressDialog progressDialog;
	CustomFonts customFontsObject;
	/**
	 * Created in onCreate on the main looper; onTaskCompleted posts through it, so it must exist
	 * before any request is sent.
	 */
	Handler mainThreadHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeaccounting);
		setupActionBar();
		applyFontOnCompleteView(R.id.mainView);

		// The handler has to be ready before any request can call back into onTaskCompleted.
		mainThreadHandler = new Handler(getMainLooper());
		initializeActivityReferences();
		// The retained array is filled by onRetainCustomNonConfigurationInstance in the order
		// record, inspection, workflow task, which the indexes 0, 1 and 2 below rely on.
		Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
		record = retained != null ? (Record) retained[0] : Common.passingRecord;
		// Each static hand-off is cleared right after it is read, so a later screen does not pick
		// up the same entity.
		Common.passingRecord = null;

		inspection = retained != null ? (Inspection) retained[1] : Common.passingInspection;
		Common.passingInspection = null;

		workFlowTask = retained != null ? (WorkFlowTask) retained[2] : Common.passingWorkFlowTask;
		Common.passingWorkFlowTask = null;

		// Runs after the entities are restored, because displayData reads them to prefill the
		// fields.
		displayData();

		// The types of each group come from the server, one batch entry per group in list order.
		JSONArray typesPayload = new JSONArray();
		for (TimeAccountingGroup group : AccelaConstants.getArrayTimeAccountingGroups()) {
			try {
				typesPayload.put(new JSONObject().put("method", "GET").put("relativeUrl", "/v4/settings/timeAccounting/groups/" + group.getValue() + "/types"));
			} catch (Exception ignored) {
			}
		}
		// Sent with no callback, so no reply to this batch reaches onTaskCompleted here.
		AccelaAPIs.getTimeAccountingTypes(typesPayload, null);

		buttonRemoveTimeAccounting.setVisibility(View.GONE);

		// With neither a record nor a workflow task, only an inspection or nothing is present, so
		// the entry is only saved locally; otherwise it is submitted to the server.
		if (record == null && workFlowTask == null) {
			this.buttonSubmitTimeAccounting.setVisibility(View.GONE);
			this.buttonSaveTimeAccounting.setVisibility(View.VISIBLE);
		} else {
			this.buttonSubmitTimeAccounting.setVisibility(View.VISIBLE);
			this.buttonSaveTimeAccounting.setVisibility(View.GONE);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The order here must match the indexes read back in onCreate.
		return new Object[]{record, inspection, workFlowTask};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's up arrow acts like the back key; every item reports as handled.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void initializeActivityReferences() {
		this.editTextTimeAccountingGroup = (ClearableEditText) this
				.findViewById(R.id.editTextTimeAccountingGroup);
		// TYPE_NULL keeps the soft keyboard from opening, since values come only from the picker
		// dialogs.
		this.editTextTimeAccountingGroup.setInputType(InputType.TYPE_NULL);

		this.editTextTimeAccountingType = (ClearableEditText) this
				.findViewById(R.id.editTextTimeAccountingType);
		this.editTextTimeAccountingType.setInputType(InputType.TYPE_NULL);

		this.editTextTimeAccountingDuration = (ClearableEditText) this
				.findViewById(R.id.editTextTimeAccountingDuration);
		this.editTextTimeAccountingDuration.setInputType(InputType.TYPE_NULL);

		this.buttonSubmitTimeAccounting = (AppCompatButton) this
				.findViewById(R.id.buttonSubmitTimeAccounting);
		this.buttonSaveTimeAccounting = (AppCompatButton) this
				.findViewById(R.id.buttonSaveTimeAccounting);
		this.buttonRemoveTimeAccounting = (AppCompatButton) this
				.findViewById(R.id.buttonRemoveTimeAccounting);

		this.editTextTimeAccountingGroup.setOnClickListener(clickListener);
		this.editTextTimeAccountingGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the cursor and text editing never
				// engage, and the picker opens only once the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openSelectTimeAccountingGroup();
				}
				return true;
			}
		});
		this.editTextTimeAccountingGroup.setCursorVisible(false);
		this.editTextTimeAccountingType.setOnClickListener(clickListener);
		this.editTextTimeAccountingType.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openSelectTimeAccountingType();
				}
				return true;
			}
		});
		this.editTextTimeAccountingType.setCursorVisible(false);
		this.editTextTimeAccountingDuration.setOnClickListener(clickListener);
		this.editTextTimeAccountingDuration.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openTimeDuration();
				}
				return true;
			}
		});
		this.editTextTimeAccountingDuration.setCursorVisible(false);
		this.buttonSubmitTimeAccounting.setOnClickListener(clickListener);
		this.buttonSaveTimeAccounting.setOnClickListener(clickListener);
		this.buttonRemoveTimeAccounting.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The adapter is refreshed only on a successful result and only when one has been set.
		if (resultCode == RESULT_OK) {
			if (adapterContacts != null) {
				adapterContacts.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void displayData() {

		// Returns early when the entity has no stored entry, leaving all three fields empty.
		TimeAccounting timeAccounting = getTimeAccounting();

		if (timeAccounting == null) {
			return;
		}

		if (timeAccounting.getTimeAccountingGroup() != null) {
			this.selectedTimeAccountingGroup = timeAccounting
					.getTimeAccountingGroup();
			this.editTextTimeAccountingGroup
					.setText(this.selectedTimeAccountingGroup.getText());
		}

		if (timeAccounting.getTimeAccountingType() != null) {
			this.selectedTimeAccountingType = timeAccounting
					.getTimeAccountingType();
			this.editTextTimeAccountingType
					.setText(this.selectedTimeAccountingType.getText());
		}

		// Shown as HH:mm; the stored Date carries the duration in its hour and minute.
		if (timeAccounting.getDateDuration() != null) {
			this.dateDuration = timeAccounting.getDateDuration();
			this.editTextTimeAccountingDuration
					.setText(AppDateFormatMethods.getDisplayTimeHHmm(this.dateDuration));
		}
	}

	/**
	 * Looks for an entry on the record first, then the inspection, then the workflow task, and
	 * returns the first item of the first non-empty list found. Sets entityType for every owner
	 * whose list is non-null, so an empty record list followed by an inspection with entries ends
	 * with entityType set to INSPECTION. Returns null when no list has an entry.
	 */
	private TimeAccounting getTimeAccounting() {
		TimeAccounting timeAccounting = null;

		if (this.record != null && this.record.getArrayTimeAccountings() != null) {
			this.entityType = "RECORD";

			if (this.record.getArrayTimeAccountings().size() > 0) {
				timeAccounting = this.record.getArrayTimeAccountings().get(0);
				return timeAccounting;
			}
		}

		if (this.inspection != null && this.inspection.getArrayTimeAccountings() != null) {

			this.entityType = "INSPECTION";

			if (this.inspection.getArrayTimeAccountings().size() > 0) {
				timeAccounting = this.inspection.getArrayTimeAccountings().get(
						0);
				return timeAccounting;
			}
		}

		if (this.workFlowTask != null && this.workFlowTask.getArrayTimeAccountings() != null) {
			this.entityType = "WORKFLOW";

			if (this.workFlowTask.getArrayTimeAccountings().size() > 0) {
				timeAccounting = this.workFlowTask.getArrayTimeAccountings()
						.get(0);
				return timeAccounting;
			}
		}

		return timeAccounting;
	}

	/**
	 * Makes sure the entity has an entry, then copies the current selections into it. Once one
	 * block creates an entry, timeAccounting is non-null, so the later blocks are skipped. Only
	 * the first present owner in the order record, inspection, workflow task gets a new entry,
	 * which is the same order getTimeAccounting searches.
	 */
	private void setupTimeAccounting() {
		TimeAccounting timeAccounting = getTimeAccounting();

		if (this.record != null) {
			if (timeAccounting == null) {
				// A missing list is created first so the new entry has somewhere to be added.
				if (this.record.getArrayTimeAccountings() == null) {
					ArrayList<TimeAccounting> arrayTimeAccountings = new ArrayList<TimeAccounting>();
					this.record.setArrayTimeAccountings(arrayTimeAccountings);
				}
				timeAccounting = new TimeAccounting();
				timeAccounting.setRecordID(this.record.getId());
				timeAccounting.setEntityType("RECORD");
				// A record entry uses the record's custom id as its entity id, while inspections
				// and workflow tasks use their own id.
				timeAccounting.setEntityID(this.record.getCustomId());
				this.record.getArrayTimeAccountings().add(timeAccounting);

			}

		}

		if (this.inspection != null) {

			if (timeAccounting == null) {
				if (this.inspection.getArrayTimeAccountings() == null) {
					ArrayList<TimeAccounting> arrayTimeAccountings = new ArrayList<TimeAccounting>();
					this.inspection
							.setArrayTimeAccountings(arrayTimeAccountings);
				}

				timeAccounting = new TimeAccounting();
				// An inspection or workflow entry takes its record id from the record reference of
				// its owner.
				timeAccounting.setRecordID(this.inspection.getRecordId()
						.getId());
				timeAccounting.setEntityType("INSPECTION");
				timeAccounting.setEntityID(this.inspection.getId());
				this.inspection.getArrayTimeAccountings().add(timeAccounting);
			}
		}

		if (this.workFlowTask != null) {
			if (timeAccounting == null) {
				if (this.workFlowTask.getArrayTimeAccountings() == null) {
					ArrayList<TimeAccounting> arrayTimeAccountings = new ArrayList<TimeAccounting>();
					this.workFlowTask
							.setArrayTimeAccountings(arrayTimeAccountings);
				}

				timeAccounting = new TimeAccounting();
				timeAccounting.setRecordID(this.workFlowTask.getRecordId()
						.getId());
				timeAccounting.setEntityType("WORKFLOW");
				timeAccounting.setEntityID(this.workFlowTask.getId());
				this.workFlowTask.getArrayTimeAccountings().add(
						timeAccounting);
			}
		}

		if (timeAccounting != null) {
			timeAccounting.setTimeAccountingGroup(this.selectedTimeAccountingGroup);
			timeAccounting.setTimeAccountingType(this.selectedTimeAccountingType);
			timeAccounting.setDateDuration(this.dateDuration);

			// Converts the picked hour and minute into whole minutes, for example 2 hours 15
			// minutes gives 2*60+15 = 135, stored as the string "135".
			int totalMinutes = AppDateFormatMethods.getHoursHH(this.dateDuration)*60 + AppDateFormatMethods.getMinutesmm(this.dateDuration);
			timeAccounting.setTotalMinutes(totalMinutes + "");
		}

	}

	/**
	 * Shared by both selection dialogs; the dialog type tells which field the single chosen value
	 * belongs to.
	 */
	OnDismissListener dialogDismistListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			DialogStringSelection dss = (DialogStringSelection) dialog;
			ArrayList<String> arraySelectedValues;

			// A cancelled dialog changes nothing.
			if (!dss.isOKPressed()) {
				return;
			}

			if (dss.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_TIMEACCOUNTING_GROUP) {

				arraySelectedValues = dss.getArraySelectedValues();

				editTextTimeAccountingGroup.setText(arraySelectedValues.get(0));

				selectedTimeAccountingGroup = Common
						.getTimeAccountingGroupByText(editTextTimeAccountingGroup
								.getText().toString());

				// A type belongs to one group, so a new group clears any earlier type choice.
				editTextTimeAccountingType.setText("");
				selectedTimeAccountingType = null;
			}

			if (dss.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_TIMEACCOUNTING_TYPE) {
				arraySelectedValues = dss.getArraySelectedValues();
				editTextTimeAccountingType.setText(arraySelectedValues.get(0));

				// The type is looked up among the currently selected group's types by its display
				// text.
				selectedTimeAccountingType = selectedTimeAccountingGroup
						.getTimeAccountingTypeByText(editTextTimeAccountingType
								.getText().toString());
			}
		}
	};

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			view.getId();
			view.getId();
			view.getId();

			// Submit fills the entry, shows a progress dialog that cannot be cancelled, and sends
			// a one-item array; handleAccelaResponseOnMainThread later dismisses that dialog.
			if (view.getId() == R.id.buttonSubmitTimeAccounting) {

				if (areFieldsValid() == false) {
					return;
				}

				setupTimeAccounting();

				// Finds the entry setupTimeAccounting just filled, because both methods search the
				// owners in the same order.
				JSONObject timeAccount = getTimeAccounting().getPayLoad();

				progressDialog = ProgressDialog.show(
						ActivityTimeAccounting.this,
						getResources().getString(R.string.messageAddingTimeAccounting),
						getResources().getString(R.string.messagePleaseWait),
						true, false);

				JSONArray arrayTimeAccounts = new JSONArray();
				arrayTimeAccounts.put(timeAccount);
                AccelaAPIs.addTimeAccounting(arrayTimeAccounts, "", "", ActivityTimeAccounting.this);
			}

			// Save only updates the entity held in memory and closes the screen without calling
			// the server.
			if (view.getId() == R.id.buttonSaveTimeAccounting) {

				if (areFieldsValid() == false) {
					return;
				}

				setupTimeAccounting();
				finish();
			}
		}
	};

	/**
	 * Both buttons stop here before any entity is changed when this returns false.
	 */
	private boolean areFieldsValid() {

		return true;
	}

	public void openSelectTimeAccountingGroup() {
		ArrayList<String> arrayAttachedValues = new ArrayList<String>();
		// The current text, when present, is passed in as the preselected value so the dialog
		// opens on the existing choice.
		if (this.editTextTimeAccountingGroup.getText().toString() != null
				&& !this.editTextTimeAccountingGroup.getText().toString().isEmpty()) {
			arrayAttachedValues.add(this.editTextTimeAccountingGroup.getText()
					.toString());
		}

		DialogStringSelection dss = new DialogStringSelection(
				ActivityTimeAccounting.this,
				DialogStringSelection.DIALOG_TYPE_TIMEACCOUNTING_GROUP);

		ArrayList<String> arrayValuesAll;
		arrayValuesAll = new ArrayList<String>();

		// Lists every group's display text; the dismiss listener maps the chosen text back to a
		// group object.
		for (int i = 0; i < AccelaConstants.getArrayTimeAccountingGroups()
				.size(); i++) {
			arrayValuesAll.add(AccelaConstants.getArrayTimeAccountingGroups()
					.get(i).getText());
		}
		dss.setArrayValuesAll(arrayValuesAll);
		dss.setArraySelectedValues(arrayAttachedValues);
		// Single selection, so the dismiss listener reads only the first selected value.
		dss.setSingleSelection(true);
		dss.setShowAllNoneSwitch(false);
		dss.setTitleDialog(getString(R.string.title_ssdselectTimeAccountingGroup));
		dss.show();
		// The listener is attached after show, which still works because the dialog is dismissed
		// only later, by the user.
		dss.setOnDismissListener(dialogDismistListener);
	}

	public void openSelectTimeAccountingType() {
		// Types depend on the group, so the type picker refuses to open until a group is chosen.
		if (this.selectedTimeAccountingGroup == null) {
			UsefulMethods.displayAlert("", "Please select time accounting group.",
					"OK", ActivityTimeAccounting.this);

			return;
		}
		ArrayList<String> arrayAttachedValues = new ArrayList<String>();
		if (this.editTextTimeAccountingType.getText().toString() != null
				&& !this.editTextTimeAccountingType.getText().toString().isEmpty()) {
			arrayAttachedValues.add(this.editTextTimeAccountingType.getText()
					.toString());
		}

		DialogStringSelection dss = new DialogStringSelection(
				ActivityTimeAccounting.this,
				DialogStringSelection.DIALOG_TYPE_TIMEACCOUNTING_TYPE);

		ArrayList<String> arrayValuesAll;
		arrayValuesAll = new ArrayList<String>();

		// A group whose type list was never filled has no types to offer, so the user is told and
		// no dialog opens.
		if (this.selectedTimeAccountingGroup.getArrayTimeAccountingTypes() == null) {
			UsefulMethods.displayAlert("", "No accounting types available for selected group.",
					"OK", ActivityTimeAccounting.this);
			return;
		}
		for (int i = 0; i < this.selectedTimeAccountingGroup
				.getArrayTimeAccountingTypes().size(); i++) {
			arrayValuesAll.add(this.selectedTimeAccountingGroup
					.getArrayTimeAccountingTypes().get(i).getText());
		}
		dss.setArrayValuesAll(arrayValuesAll);
		dss.setArraySelectedValues(arrayAttachedValues);
		dss.setSingleSelection(true);
		dss.setShowAllNoneSwitch(false);
		dss.setTitleDialog(getString(R.string.title_ssdselectTimeAccountingTime));
		dss.show();
		dss.setOnDismissListener(dialogDismistListener);
	}

	public void openTimeDuration() {
		// Starts the picker at 00:00 when no duration has been chosen yet, or at the saved hour
		// and minute otherwise.
		int selectedHour = 0;
		int selectedMinute = 0;

		if (this.dateDuration != null) {
			selectedHour = AppDateFormatMethods.getHoursHH(this.dateDuration);
			selectedMinute = AppDateFormatMethods.getMinutesmm(this.dateDuration);
		}

		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(ActivityTimeAccounting.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker,
										  int selectedHour, int selectedMinute) {
						// Only hour and minute are set, on today's date with the current seconds;
						// display and total minutes read back just hour and minute.
						Calendar calDuration = Calendar.getInstance();
						calDuration.set(Calendar.HOUR_OF_DAY, selectedHour);
						calDuration.set(Calendar.MINUTE, selectedMinute);

						dateDuration = calDuration.getTime();
						editTextTimeAccountingDuration
								.setText(AppDateFormatMethods.getDisplayTimeHHmm(dateDuration));
					}
				}, selectedHour, selectedMinute, true);
		mTimePicker.setTitle("Select Duration");
		mTimePicker.show();
	}

	/**
	 * Runs on the main thread and assumes the submit path has already created progressDialog.
	 */
	private void handleAccelaResponseOnMainThread(final AccelaApiResponse accelaApiResponse) {

		this.progressDialog.dismiss();

		int accelaTaskID = accelaApiResponse.accelaTaskID;
		int addTimeAccounting = AccelaConstants.TASK_ID_ADD_TIMEACCOUNTING;

		if (accelaApiResponse.apiResponse != null) {
			try {
				if (accelaApiResponse.apiResponse.has("status")) {
					// A status of "200" marks success: the caller gets RESULT_OK and the screen
					// closes. Any other status shows an alert with the error message.
					if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
						setResult(RESULT_OK);
						onBackPressed();
					} else {
						UsefulMethods.displayAlert(getString(R.string.messageTimeAccountingNotAdded),
								accelaApiResponse.errorMessage,
								getString(R.string.title_buttonOK),
								ActivityTimeAccounting.this);
					}

					return;
				}
			} catch (Exception exAddTimeAccounting) {
			}
		}

		// Reached when there is no response, no status key or the status cannot be read;
		// String.valueOf shows "null" for a missing response.
		Snackbar.make(findViewById(android.R.id.content), String.valueOf(accelaApiResponse.apiResponse), Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBackPressed so it behaves the same as the up arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
		// The reply may arrive off the main thread, so its handling is posted to the main-thread
		// handler, which is required before touching views and dialogs.
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				handleAccelaResponseOnMainThread(accelaApiResponse);
			}
		};

		mainThreadHandler.post(mRunnable);
	}
}
