/*
 * Shows one inspection with a summary of its record and a list of sections, and launches the
 * screens that view or change it. The inspection arrives through the static
 * Common.passingInspection, which displayInspectionDetail reads and then clears. If the inspection
 * has no record yet, the record is fetched first and the display runs again when it arrives. Child
 * screens get their input through Common fields set just before each startActivityForResult, and
 * onActivityResult refreshes the list or refetches scheduled inspections when they report success.
 * Each backend call here passes this activity as its AccelaTask, so answers come back through
 * onTaskCompleted, are posted to the main thread and are dispatched by task ID in
 * handleAccelaResponseOnMainThread.
 */
package com.cytario.accelabox.activities.inspection.inspectionDetail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAddresses;
import com.cytario.accelabox.activities.ActivityDescription;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.ActivityNotes;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.contacts.ActivityContacts;
import com.cytario.accelabox.activities.customFormsASI.ActivityCustomForms;
import com.cytario.accelabox.activities.customTablesASIT.ActivityCustomTables;
import com.cytario.accelabox.activities.documents.ActivityInspectionDocuments;
import com.cytario.accelabox.activities.inspection.inspectionHistory.ActivityInspectionHistory;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityInspectionSteps;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionDates;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionTypes;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityRescheduleInspection;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.activities.owners.ActivityOwners;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.ManageAcitivityStack;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ActivityInterface for the initialize and display steps, and AccelaTask to receive
 * backend answers. Screen state lives in instance fields, while hand-offs to and from other
 * screens go through the static fields of Common.
 */
public class ActivityInspectionDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask
{
    ///// UI References \\\\\
    View mainView;
    /**
     * displayData fills these from the inspection and its record. textViewRecordCondition is
     * hidden when it ends up with no visible text.
     */
    TextView textViewBalance, textViewCustomId, textViewAddress, textViewRecordName, textViewRecordCondition;
    TextView textViewScheduleDate, textViewInspectionType;
    /**
     * These buttons, the route and record-detail image buttons, and the plain record-detail button
     * all share clickListener, which tells them apart by view ID.
     */
    AppCompatButton buttonCompleteInspection, buttonInspectionHistory, buttonResheduleInspection, buttonCancelInspection,buttonReAssignInspection;
    AppCompatImageButton imageButtonRecordDetail,imageButtonRoute;

    ListView listView;
    /**
     * Source of the section rows. Its arraylistInspectionDetailItems list feeds the adapter and is
     * indexed by position in itemClickListener.
     */
    InspectionDetailUI inspectionDetailUI;

    ////// Adapter \\\\\\\
    AdapterInspectorDetail adapterInspectionDetail;

    /**
     * The inspection on screen. It is taken from Common.passingInspection in
     * displayInspectionDetail and returned by onRetainCustomNonConfigurationInstance so it
     * survives recreation of the activity.
     */
    private Inspection inspection;

    /**
     * Shared by the record fetch and the cancel call. The response branch belonging to each of
     * those calls dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Bound to the main looper in onCreate. onTaskCompleted posts through it so that view and
     * dialog updates run on the UI thread, whatever thread delivers the answer.
     */
    Handler mainThreadHandler = null;

    /**
     * Set when reschedule or reassign opens its screen, so that a second tap cannot open another
     * one while the first is pending. onResume clears it when this screen comes back to the front.
     */
    boolean isReassignOrRescheduleClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspectiondetail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        // Created before displayInspectionDetail runs, because that method may start a backend
        // call whose answer is posted through this handler.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // find UI ID's
        initializeActivityReferences();
        // After a configuration change, the inspection retained by the previous instance comes
        // back here. Putting it into Common.passingInspection lets displayInspectionDetail take it
        // up exactly as on a first launch.
        if (getLastCustomNonConfigurationInstance() != null)
            Common.passingInspection = (Inspection) getLastCustomNonConfigurationInstance();
        //  fetched Inspection From parent Activity and Display
        displayInspectionDetail();
    }

    /**
     * Retaining the inspection is needed because Common.passingInspection was already cleared when
     * the inspection was first read, so a recreated activity would have nothing to show.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        return inspection;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_add, menu);
        return true;
    }

    ///// Button Menu Click Methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home and add items act. Every selection reports itself as handled by returning
        // true.
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
            }
            break;

            // Same flow as the Copy An Inspection row: the record is handed to the type picker,
            // and an OK result makes onActivityResult refetch the scheduled inspections.
            case R.id.menuItemAdd:
            {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionTypes.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_TYPES);
            }
            break;
        }
        return true;
    }

    /**
     * Reads Common.passingInspection and returns at once if it is null, so a call without a fresh
     * hand-off changes nothing. When a record is present, it fills the header, wires the list,
     * starts any missing background fetches and installs the adapter.
     */
    public void displayInspectionDetail() {
        if(Common.passingInspection == null)
            return;

        inspection = Common.passingInspection;
        // Cleared so that a later call, such as one from onActivityResult, redisplays only when a
        // caller has set a new inspection.
        Common.passingInspection = null;

        // Without a record, the record is requested and a progress dialog stays up until its answer,
        // which shows the detail (handleAccelaResponseOnMainThread).
        if(inspection.getRecord() == null) {
            // The dialog is indeterminate and cannot be cancelled, so the user waits until the
            // TASK_ID_GET_RECORDS branch dismisses it.
            progressDialog = ProgressDialog.show(ActivityInspectionDetail.this, getResources().getString(R.string.messageFetchingRecord), getResources().getString(R.string.messagePleaseWait), true, false);
            JSONArray jsonArray =  new JSONArray();
            try {
                JSONObject jsonObject = new JSONObject();
                // The RECORDID placeholder in the URL template is replaced by the inspection's
                // record ID. The object then becomes the single GET entry of a batch request
                // array.
                String relativeURL = AccelaConstants.URL_RECORD_DETAIL.replace("RECORDID",inspection.getRecordId().getId());
                jsonObject.put("method", "GET");
                jsonObject.put("relativeUrl", relativeURL);
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }

            // The answer arrives with task ID TASK_ID_GET_RECORDS. Returning here skips the list
            // setup, which runs when that branch calls this method again.
            AccelaAPIs.getRecordsByRecordIDs(jsonArray, ActivityInspectionDetail.this);
            return;
        }

        // Reached only once a record exists, which displayData needs for the name, the condition
        // and the balance.
        displayData();

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter is built on this list, and itemClickListener fetches the list again to map a
        // tapped position to its title. Both must therefore give the same order.
        inspectionDetailUI = InspectionDetailUI.getInspectionDetailUI(getApplicationContext());

        // Each missing part is fetched lazily: its fetched flag is reset first, then the fetch
        // runs with this activity as callback. Its task ID makes handleAccelaResponseOnMainThread
        // redraw the adapter.
        if (inspection.getRecord().getScheduledInspections() == null || inspection.getRecord().getScheduledInspections().size() <= 0) {
            inspection.getRecord().setFetchedScheduledInspections(false);
            inspection.getRecord().fetchScheduledInspectionsFromBackEnd(this);
        }
        if (inspection.getRecord().getAllRelatedRecords() == null || inspection.getRecord().getAllRelatedRecords().size() <= 0) {
            inspection.getRecord().setRelatedRecordsFetched(false);
            inspection.getRecord().fetchRelatedRecordsFromBackEnd(this);
        }

        // Documents are requested only while the record says they have not been fetched yet.
        // setFetchingDocuments(true) is set before the call starts.
        if (inspection.getArrayDocuments() == null || inspection.getRecord().getArrayDocuments().size() <= 0) {
            if (!inspection.getRecord().isDocumentsFetched()) {
                inspection.setFetchingDocuments(true);
                inspection.fetchDocumentsFromBackEnd(this);
            }
        }

        // Rows are drawn from the inspection passed here, so the later notifyDataSetChanged calls
        // show counts updated by the background fetches.
        adapterInspectionDetail = new AdapterInspectorDetail(this, R.layout.row_recorddetail, inspectionDetailUI.arraylistInspectionDetailItems, inspection);
        listView.setAdapter(adapterInspectionDetail);
    }

    ///// Initialize UI Referencess & Click Listeners
    @Override
    public void initializeActivityReferences()
    {
        mainView =  findViewById(R.id.mainView);
        textViewBalance = findViewById(R.id.textViewBalance);
        textViewCustomId = findViewById(R.id.textViewCustomId);
        textViewScheduleDate = findViewById(R.id.textViewScheduleDate);
        textViewInspectionType = findViewById(R.id.textViewInspectionType);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewRecordName = findViewById(R.id.textViewRecordName);
        textViewRecordCondition = findViewById(R.id.textViewRecordCondition);

        buttonCompleteInspection = findViewById(R.id.buttonCompleteInspection);
        buttonInspectionHistory  = findViewById(R.id.buttonInspectionHistory);
        buttonResheduleInspection = findViewById(R.id.buttonResheduleInspection);
        buttonCancelInspection = findViewById(R.id.buttonCancelInspection);
        buttonReAssignInspection=findViewById(R.id.buttonReAssignInspection);
        imageButtonRecordDetail =findViewById(R.id.imageButtonRecordDetail);
        ManageAcitivityStack.getObject().isActivityRunning("ActivityRecordDetail");
        imageButtonRoute =findViewById(R.id.imageButtonRoute);
        buttonCompleteInspection.setOnClickListener(clickListener);
        buttonInspectionHistory.setOnClickListener(clickListener);
        buttonResheduleInspection.setOnClickListener(clickListener);
        buttonCancelInspection.setOnClickListener(clickListener);
        buttonReAssignInspection.setOnClickListener(clickListener);
        imageButtonRecordDetail.setOnClickListener(clickListener);
        imageButtonRoute.setOnClickListener(clickListener);
        // The text button and the image button both open the record detail through the same branch
        // of clickListener.
        findViewById(R.id.buttonRecordDetail).setOnClickListener(clickListener);

        customFont.applyFontsOnCompleteView(mainView, customFont.avenirBook);
    }

    ///// Display Intial data
    @Override
    public void displayData()
    {
        if(inspection != null) {
            if(inspection.getRecord() != null)
                textViewCustomId.setText(inspection.getRecord().getCustomId() + "");

            if(inspection.getAddress() != null)
                textViewAddress.setText(inspection.getAddress().getFormattedAddress()+ "");

            textViewInspectionType.setText(inspection.getInspectionType().getValue() + "");

            // The schedule date is formatted by AppDateFormatMethods into a weekday, day, month
            // and year display form.
            textViewScheduleDate.setText(AppDateFormatMethods.getDisplayDateEEEDDMMMYYYY(inspection.getScheduleDate()));

            // Record Status
            textViewRecordName.setText(inspection.getRecord().getName());
            if(inspection.getRecord().getActiveCondition() != null && inspection.getRecord().getActiveCondition().getSeverity() != null) {
                textViewRecordCondition.setText(inspection.getRecord().getActiveCondition().getSeverity().getText());
                textViewRecordCondition.setTextColor(inspection.getRecord().getActiveCondition().getConditionTextColor(ActivityInspectionDetail.this));
            }
            // Hidden when the text is blank after trimming, so a record without an active severity
            // shows no empty row.
            if(textViewRecordCondition.getText().toString().trim().length() == 0)
                textViewRecordCondition.setVisibility(View.GONE);

            TrustAccount trustAccount = inspection.getRecord().getPrimaryTrustAccount();
            if(trustAccount != null)
            {
                // Negative balances are shown in parentheses and in red, others in black. For
                // example, -12.5 becomes $(12.50) and 7 becomes $7.00.
                if(trustAccount.getBalance() < 0)
                {
                    textViewBalance.setText( String.format("$(%.2f)",(trustAccount.getBalance() * -1)));
                    textViewBalance.setTextColor(Color.parseColor("#FF0000"));
                }
                else
                {
                    textViewBalance.setText(String.format("$%.2f",trustAccount.getBalance()));
                    textViewBalance.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here re-enables reschedule and reassign each time a child screen
        // closes and this one resumes.
        isReassignOrRescheduleClicked = false;
    }

    //// Adapter OnItemCLick Listener.
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Rows are matched by their exact English title text, so a title changed in
            // InspectionDetailUI no longer opens its screen.
            InspectionDetailUI.InspectionDetailItem inspectionDetailItem = InspectionDetailUI.getInspectionDetailUI(getApplicationContext()).arraylistInspectionDetailItems.get(position);
            // Most rows hand over the record through Common.passingRecord. Reports and Checklist
            // hand over the whole inspection through Common.passingInspection instead.
            if (inspectionDetailItem.getTitle().equals("Custom Forms (ASI)")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityCustomForms.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_CUSTOMFORMS);
            }
            if (inspectionDetailItem.getTitle().equals("Custom Tables (ASIT)")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityCustomTables.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_CUSTOMTABLES);
            } else if (inspectionDetailItem.getTitle().equals("Inspection History")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionHistory.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_HISTORY);
            } else if (inspectionDetailItem.getTitle().equals("Address")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityAddresses.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_ADDRESSES);
            } else if (inspectionDetailItem.getTitle().equals("Owners")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityOwners.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_OWNERS);
            } else if (inspectionDetailItem.getTitle().equals("Contacts")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityContacts.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_CONTACTS);
            } else if (inspectionDetailItem.getTitle().equals("Notes")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityNotes.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_NOTES);
            } else if (inspectionDetailItem.getTitle().equals("Description")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityDescription.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_DESCRIPTION);
            } else if (inspectionDetailItem.getTitle().equals("Conditions")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityConditions.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_CONDITIONS);
            } else if (inspectionDetailItem.getTitle().equals("Reports")) {
                // The documents screen works on the inspection itself. Its return triggers a list
                // redraw so the shown document count is current.
                Common.passingInspection = inspection;
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionDocuments.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_DOCUMENTS);
            } else if (inspectionDetailItem.getTitle().equals("Checklist")) {
                Common.passingInspection = inspection;
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionChecklists.class);
                startActivityForResult(intent, 25);
            } else if (inspectionDetailItem.getTitle().equals("Copy An Inspection")) {
                Common.passingRecord = inspection.getRecord();
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionTypes.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_TYPES);
            }
        }
    };


    //// OnActivityResult Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Redrawn whatever the result code, since the adapter reads the document count straight
        // from the inspection.
        if (requestCode == AppConstants.REQUESTCODE_DOCUMENTS) {
            // Display Updated Documents count
            adapterInspectionDetail.notifyDataSetChanged();
        }
        if (requestCode == AppConstants.REQUESTCODE_INSPECTION_TYPES || requestCode == AppConstants.REQUESTCODE_INSPECTION_DATES || requestCode == AppConstants.REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION) {
            // Success reported either by the result code or by the inherited stackPopResultCode
            // triggers a refetch of the record's scheduled inspections. Its answer then redraws
            // the list.
            if (resultCode == Activity.RESULT_OK || stackPopResultCode == Activity.RESULT_OK) {
                inspection.getRecord().fetchScheduledInspectionsFromBackEnd(this);
            }
        }
        // displayInspectionDetail redisplays only if Common.passingInspection holds an inspection
        // by then. Otherwise it returns without change.
        if(requestCode == AppConstants.REQUESTCODE_RECORD_DETAIL)
        {
            if(resultCode == Activity.RESULT_OK || stackPopResultCode == Activity.RESULT_OK)
            {
                displayInspectionDetail();
            }
        }
    }

    ///// Button On Click Methods
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonCompleteInspection)
            {
                // With offline result mode on, an inspection already moved to the outbox cannot be
                // opened for results again. An alert tells the user to submit it from the outbox.
                if(AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable() && inspection.isInspectionMovedToOutBox())
                {
                    UsefulMethods.displayAlert("", getString(R.string.messageInspectionIsInOutboxPleaseSubmitItFromThere), getString(R.string.title_buttonOK),ActivityInspectionDetail.this);
                    return;
                }

                // Navigate to Element or Step Screen
                Common.passingInspection = inspection;
                Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionSteps.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_STEPS);
            } else if (view.getId() == R.id.buttonInspectionHistory) {
                // Navigate to History Screen
                if(inspection.getRecord() != null) {
                    Common.passingRecord = inspection.getRecord();
                    Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionHistory.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_HISTORY);
                }
            } else if (view.getId() == R.id.buttonResheduleInspection) {
                // Navigate to reschedule Screen
                if(inspection.isSubmitted() || inspection.isInspectionMovedToOutBox() || isReassignOrRescheduleClicked)
                    return;

                // Submitted or outboxed inspections, and a tap while one is pending, have already
                // ended the handler silently before this point.
                if(inspection.getRecord() != null)
                {
                    // The flag is set before launching, so a quick second tap is ignored. The
                    // one-item list tells the dates screen which record, inspection and inspection
                    // type to reschedule.
                    isReassignOrRescheduleClicked = true;
                    Common.passingScheduleInspectionDetailArray = new ArrayList<>();
                    // Rescheduling reads the record ID from getRecordId, while reassign below
                    // reads it from the record object.
                    String recordID = inspection.getRecordId().getId();
                    String inspectionID = inspection.getId();
                    String inspectionTypeID = inspection.getInspectionType().getId();
                    InspectionScheduleRescheduleDetail inspectionScheduleDetail = new InspectionScheduleRescheduleDetail(recordID, inspectionID, inspectionTypeID);
                    Common.passingScheduleInspectionDetailArray.add(inspectionScheduleDetail);
                    Intent intent = new Intent(ActivityInspectionDetail.this, ActivityInspectionDates.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_DATES);
                }
            } else if (view.getId() == R.id.buttonCancelInspection) {
                //// Display Alert Dialog For Confirmation
                String title = getString(R.string.title_PleaseConfirm);
                String message = getString(R.string.questionCancelInspection);
                String positiveTitle = getString(R.string.title_buttonYES);
                String negativeTitle = getString(R.string.title_buttonNO);
                String neutralTitle = "";
                // The neutral title is empty. Only the positive button has an effect in
                // dialogClickListener.
                UsefulMethods.displayAlertWithListeners(title, message, positiveTitle, negativeTitle, neutralTitle, ActivityInspectionDetail.this, dialogClickListener);
            }else if(view.getId() == R.id.imageButtonRecordDetail || view.getId() == R.id.buttonRecordDetail){
                // Skipped when ManageAcitivityStack reports an ActivityRecordDetail already
                // running, so no second copy of that screen is opened from here.
                if(!ManageAcitivityStack.getObject().isActivityRunning("ActivityRecordDetail")) {
                    if(inspection.getRecord() != null) {
                        Common.passingRecord = inspection.getRecord();
                        Intent intent = new Intent(ActivityInspectionDetail.this, ActivityRecordDetail.class);
                        startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_DETAIL);
                    }
                }
            }else if(view.getId() == R.id.imageButtonRoute){
                // Both coordinates must differ from -1 before the map opens. For latitude 40.5 and
                // longitude -74.2, the URI is geo:40.5,-74.2?q= followed by the URI-encoded
                // formatted address.
                if(inspection.getRecord().getPrimaryAddress().getLatlng().latitude != -1 && inspection.getRecord().getPrimaryAddress().getLatlng().longitude != -1){
                    try {
                        String uri = "geo:"+ inspection.getRecord().getPrimaryAddress().getLatlng().latitude +","+ inspection.getRecord().getPrimaryAddress().getLatlng().longitude+"?q="+ Uri.encode(inspection.getRecord().getPrimaryAddress().getFormattedAddress());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // The intent is pinned to the maps app's activity. If that activity cannot
                        // be started, the exception is caught and nothing happens.
                        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                    catch(Exception e){}
                }
            }else if (view.getId() == R.id.buttonReAssignInspection) {
                // Navigate to reschedule Screen
                if(inspection.isSubmitted() || inspection.isInspectionMovedToOutBox())
                    return;
                // Here the pending-tap check is separate from the early return.
                // Common.passingDateReschedule is cleared so the reassign screen starts without a
                // previously set date.
                if(!isReassignOrRescheduleClicked) {
                    isReassignOrRescheduleClicked = true;
                    Common.passingScheduleInspectionDetailArray = new ArrayList<>();
                    String recordID = inspection.getRecord().getId();
                    String inspectionID = inspection.getId();
                    String inspectionTypeID = inspection.getInspectionType().getId();
                    InspectionScheduleRescheduleDetail inspectionScheduleDetail = new InspectionScheduleRescheduleDetail(recordID, inspectionID, inspectionTypeID);
                    Common.passingScheduleInspectionDetailArray.add(inspectionScheduleDetail);
                    Common.passingDateReschedule = null;
                    Intent intent = new Intent(ActivityInspectionDetail.this, ActivityRescheduleInspection.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION);
                }

            }
        }
    };

    ////// Dialog On Click Listener
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog dialog1 = Dialog.class.cast(dialog);

            // Only YES starts the cancel. The progress dialog cannot be cancelled and stays up
            // until the TASK_ID_CANCEL_INSPECTION answer dismisses it.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String title = getResources().getString(R.string.messageCancellingInspection);
                String message = getResources().getString(R.string.messagePleaseWait);
                progressDialog = ProgressDialog.show(ActivityInspectionDetail.this, title, message, true, false);
                AccelaAPIs.cancelInspections(inspection.getId(), ActivityInspectionDetail.this);
            }
        }
    };

    /**
     * Only the ID map reaches AppNotifications, through its cancel-inspection live data. The
     * message argument serves only as the action of a local Intent.
     */
    private void sendNotification(HashMap<String,String> hashMapAllData, String message){
        Intent intentNotifySelectedRecords = new Intent(message);
        intentNotifySelectedRecords.putExtra("data", hashMapAllData);
        AppNotifications.getInstance().setCancelInspectionLiveData(hashMapAllData);
    }
    ///// Handle Accela Response On Main Thread
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaResponse)
    {
        // Handle Cancel Inspections Response
        if (accelaResponse.accelaTaskID == AccelaConstants.TASK_ID_CANCEL_INSPECTION) {
            // Dismissed before any check, so every outcome of the cancel call clears the dialog.
            progressDialog.dismiss();

            // A null body means the call itself failed, and the error message carried in the
            // response is shown.
            if (accelaResponse.apiResponse == null) {
                Snackbar.make(findViewById(android.R.id.content), accelaResponse.errorMessage, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                progressDialog.dismiss();
                return;
            }

            try {
                // A status field other than 200 counts as failure. A body with no status field
                // goes on to the result check.
                if (accelaResponse.apiResponse.has("status") && accelaResponse.apiResponse.getInt("status") != 200) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    progressDialog.dismiss();
                    return;
                }

                if (!accelaResponse.apiResponse.has("result")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    progressDialog.dismiss();
                    return;
                }

                // Only the first result entry is read. For example,
                // {"result":[{"isSuccess":true}]} counts as cancelled.
                JSONArray resultArray = accelaResponse.apiResponse.getJSONArray("result");
                boolean isCancelledInspection = resultArray.getJSONObject(0).getBoolean("isSuccess");
                if (!isCancelledInspection) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    progressDialog.dismiss();
                    return;
                } else {
                    progressDialog.dismiss();
                    // Display Alert Dialog
                    String title = "";
                    String message = getString(R.string.messageInspectionCancelled);
                    UsefulMethods.displayAlert(title, message, getString(R.string.title_buttonOK), ActivityInspectionDetail.this);
                    // Notify listeners to remove the cancelled inspection
                    String InspectionID = inspection.getId();
                    String recordId = inspection.getRecordId().getId();
                    // The map carries the cancelled inspection's ID under inspectionID and its
                    // record's ID under recordID.
                    HashMap<String, String> hashMapAllData = new HashMap<>();
                    hashMapAllData.put("inspectionID", InspectionID);
                    hashMapAllData.put("recordID", recordId);
                    // Remove cancelled Inspection from App Data
                    AppData.getAppDataMethods().removeCancelledInspection(recordId,InspectionID );
                    // Once the notification is sent, the screen closes through onBackPressed. The
                    // failure branches return before that point, and an exception thrown while
                    // reading the body skips the close.
                    sendNotification(hashMapAllData, AppConstants.NotificationInspectionCancelled);
                }

                // Close Activity for Cancelled Inspection
                onBackPressed();
            } catch (Exception e) {

            }
        }


        // This answer can follow the lazy fetch or a child screen's success. Either way the
        // adapter only needs to redraw.
        if (accelaResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID) {
            adapterInspectionDetail.notifyDataSetChanged();
        }

        // The record asked for in displayInspectionDetail is stored, then the detail is shown.
        if (accelaResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORDS) {
            progressDialog.dismiss();
            try {
                // The batch answer nests one level deep: the first entry of the outer result holds
                // the request's own result array, and the first object in that array is parsed as
                // the record.
                Record record = new Record(accelaResponse.apiResponse.getJSONArray("result").getJSONObject(0).getJSONArray("result").getJSONObject(0));
                if (AppData.getData().hashTableRecords == null) {
                    AppData.getData().hashTableRecords = new HashMap<>();
                }
                // Stored under its ID in the shared record table, which is created on first use.
                AppData.getData().hashTableRecords.put(record.getId(), record);
                // Putting the inspection back into the hand-off field lets displayInspectionDetail
                // read it again and re-check its record.
                Common.passingInspection = inspection;
                displayInspectionDetail();
            } catch (Exception e) {
                // On a parse failure, the progress dialog is already dismissed and a generic error
                // is shown. The detail list is not built.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }

        if (accelaResponse.accelaTaskID == AccelaConstants.TASK_ID_RELATED_RECORDS) {
            adapterInspectionDetail.notifyDataSetChanged();
        }

        // Related records and documents change data the adapter reads, so a redraw is enough for
        // both.
        if (accelaResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS) {
            adapterInspectionDetail.notifyDataSetChanged();
        }
    }

    /**
     * Reached from the home item, the back key and the successful cancel path. It only delegates
     * to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is sent to onBackPressed. Other keys go on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        // The response is captured as final so the runnable can pass it on when the main looper
        // runs it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        // Posting instead of calling directly keeps all dialog and view changes on the UI thread.
        mainThreadHandler.post(runnable);

    }
}
