/*
 * Schedules a new inspection, or reschedules or reassigns one or more existing ones, working from
 * a list handed over in Common.passingScheduleInspectionDetailArray and an optional date in
 * Common.passingDateReschedule. onCreate copies that list and picks the mode from the first entry:
 * an inspection id with a date means reschedule, an id without a date means reassign, and no id
 * means schedule. Submit builds a JSON payload from the chosen inspector, the comments and the
 * dates, then calls AccelaAPIs. Results arrive through onTaskCompleted and are posted to the main
 * looper. Reschedules go out one at a time: each success moves a counter on and sends the next
 * entry until the list is done.
 */
package com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;
import com.cytario.accelabox.datastructures.OpenActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.ManageAcitivityStack;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRescheduleInspection extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    View mainView;
    AppCompatButton buttonSubmit;
    EditText editTextInspectorName;
    EditText editTextComments;
    TextView textViewScheduleDate;

    /**
     * Entry currently being sent. It is set from the list at the counter index in onCreate and
     * before each reschedule request, and it is read by getPayLoad, the submit click and the
     * response handler.
     */
    InspectionScheduleRescheduleDetail inspectionScheduleRescheduleDetail;
    /**
     * Inspector whose id goes into the payload. displayData sets it to the logged-in user, and a
     * pick in the inspector dialog replaces it.
     */
    Staff selectedStaff = null;
    /**
     * Null means reassign or schedule. When it is non-null, the date row is shown and the value is
     * sent as scheduleDate.
     */
    private Date dateReschedule;

    LinearLayout linearLayoutRescheduleDate;

    ArrayList<InspectionScheduleRescheduleDetail> inspectionScheduleRescheduleDetailArray;
    /**
     * Index of the next entry to reschedule. It goes back to 0 once every entry has succeeded.
     */
    int scheduleOrRescheduleInspectionCounter;

    /**
     * Server-side date format, four-digit year, then month, then day, joined by dashes.
     */
    SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format: full weekday name, then month-day-year.
     */
    SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("EEEE, MM-dd-yyyy");

    Handler mainThreadHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescheduleinspection);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        // Bound to the main looper so that API results can update views from onTaskCompleted.
        mainThreadHandler = new Handler(ActivityRescheduleInspection.this.getMainLooper());

        customFont.applyFontOnAppCompatActivitySupportActionBar(this, "" + getSupportActionBar().getTitle(), CustomFonts.getCustomFonts(getApplicationContext()).avenirBook);
        customFont.applyFontsOnCompleteView(findViewById(R.id.mainView), customFont.avenirBook);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeActivityReferences();

        dateReschedule = Common.passingDateReschedule;
        scheduleOrRescheduleInspectionCounter = 0;
        inspectionScheduleRescheduleDetailArray = new ArrayList<>();
        // The static list is set to null at the end of onCreate, so an activity recreated after a
        // configuration change must restore it from the retained copy. Without that copy, addAll
        // would receive null.
        if (getLastCustomNonConfigurationInstance() != null) {
            Common.passingScheduleInspectionDetailArray = (ArrayList<InspectionScheduleRescheduleDetail>) getLastCustomNonConfigurationInstance();
        }
        inspectionScheduleRescheduleDetailArray.addAll(Common.passingScheduleInspectionDetailArray);
        // The first entry decides the mode for the whole batch, so the list must hold at least one
        // entry for get(0).
        inspectionScheduleRescheduleDetail = inspectionScheduleRescheduleDetailArray.get(scheduleOrRescheduleInspectionCounter);

        if (inspectionScheduleRescheduleDetail.getInspectionId() != null && !inspectionScheduleRescheduleDetail.getInspectionId().equals("")){
            if (dateReschedule == null){
                getSupportActionBar().setTitle("Reassign Inspection(s)");
                // Button text changes only for batches. For example, three entries give "Reassign
                // 3 Inspections", while one entry keeps the layout text.
                if (Common.passingScheduleInspectionDetailArray.size() > 1)
                    buttonSubmit.setText("Reassign "+Common.passingScheduleInspectionDetailArray.size()+" Inspections");
            } else {
                getSupportActionBar().setTitle("Reschedule Inspection(s)");
                if (Common.passingScheduleInspectionDetailArray.size() > 1)
                    buttonSubmit.setText("Reschedule "+Common.passingScheduleInspectionDetailArray.size()+" Inspections");
            }
        } else {
            getSupportActionBar().setTitle("Schedule Inspection");
        }
        // Clears the static hand-off. From here on the activity works only from its own copy,
        // which onRetainCustomNonConfigurationInstance keeps across recreation.
        Common.passingScheduleInspectionDetailArray = null;
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return inspectionScheduleRescheduleDetailArray;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        mainView = findViewById(R.id.mainView);
        editTextInspectorName = findViewById(R.id.editTextInspectorName);
        textViewScheduleDate = findViewById(R.id.textViewScheduleDate);
        editTextComments = findViewById(R.id.editTextComments);

        editTextInspectorName.setOnClickListener(clickListener);
        findViewById(R.id.dropDownArrowimageView).setOnClickListener(clickListener);

        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);
        customFont.applyFontsOnCompleteView(mainView, customFont.avenirBook);
        linearLayoutRescheduleDate = findViewById(R.id.linearLayoutRescheduleDate);
    }

    @Override
    public void displayData() {
        selectedStaff = Common.getLoggedInUser();
        linearLayoutRescheduleDate.setVisibility(View.GONE);
        if (dateReschedule != null){
            textViewScheduleDate.setText(dateFormatDisplay.format(dateReschedule));
            linearLayoutRescheduleDate.setVisibility(View.VISIBLE);
        }

        if (selectedStaff != null) {
            editTextInspectorName.setText(selectedStaff.getFullName());
        }
        editTextComments.setText("");
    }

    /**
     * Builds the request body shared by schedule and reschedule. submitDate and requestDate are
     * both today in server format, each requestor name part is added only when it is non-null, and
     * recordId and type are nested objects holding just an id. Any exception thrown while building
     * makes the method return null.
     */
    private JSONObject getPayLoad() {
        JSONObject payLoad = null;
        try {
            payLoad = new JSONObject();
            payLoad.put("submitDate", dateFormatServer.format(Calendar.getInstance().getTime()));

            Staff loggedInUser = Common.getLoggedInUser();
            if (loggedInUser != null) {
                if (loggedInUser.getFirstName() != null)
                    payLoad.put("requestorFirstName", loggedInUser.getFirstName());

                if (loggedInUser.getMiddleName() != null)
                    payLoad.put("requestorMiddleName", loggedInUser.getMiddleName());

                if (loggedInUser.getLastName() != null)
                    payLoad.put("requestorLastName", loggedInUser.getLastName());

                if (loggedInUser.getFullName() != null)
                    payLoad.put("requestorFullName", loggedInUser.getFullName());

                // Uses selectedStaff rather than the logged-in user, so an inspector picked in the
                // dialog is the one assigned.
                payLoad.put("inspectorId", selectedStaff.getId());

            } else {
                // With no logged-in user, the inspector id falls back to Common.getUserID().
                payLoad.put("inspectorId", Common.getUserID());
            }


            // Only reschedules carry scheduleDate; a reassign leaves the date out.
            if (dateReschedule != null)
                payLoad.put("scheduleDate", dateFormatServer.format(dateReschedule));
            JSONObject recJSonObject = new JSONObject();
            recJSonObject.put("id", inspectionScheduleRescheduleDetail.getRecordId());
            payLoad.put("recordId", recJSonObject);


            payLoad.put("requestDate", dateFormatServer.format(Calendar.getInstance().getTime()));

            /**
             * Type Value
             */
            JSONObject typeJSonObject = new JSONObject();
            typeJSonObject.put("id", inspectionScheduleRescheduleDetail.getInspectionTypeId());
            payLoad.put("type", typeJSonObject);

            payLoad.put("requestComment", editTextComments.getText().toString());

        } catch (Exception e) {
            payLoad = null;
        }

        return payLoad;
    }

    /**
     * Sends the entry at the current counter. It is called once on submit and again from the
     * response handler after each successful reschedule, so requests go out strictly one after
     * another.
     */
    private void rescheduleInspection() {
        inspectionScheduleRescheduleDetail = inspectionScheduleRescheduleDetailArray.get(scheduleOrRescheduleInspectionCounter);
        showProgressDialog(getResources().getString(R.string.messageCancellingInspection), getResources().getString(R.string.messagePleaseWait));
        AccelaAPIs.rescheduleInspection(inspectionScheduleRescheduleDetail.getInspectionId(), getPayLoad(), ActivityRescheduleInspection.this);
    }
    /**
     * Scheduling sends a single request built from the first entry, adding vehicleId from
     * resources to the shared payload.
     */
    private void scheduleInspection() {

        showProgressDialog(getResources().getString(R.string.messageCancellingInspection), getResources().getString(R.string.messagePleaseWait));
        JSONObject payLoad = getPayLoad();

        try {
            payLoad.put("vehicleId", getString(R.string.vehicle_id));
        } catch (JSONException e){
            e.printStackTrace();
        }

        AccelaAPIs.scheduleInspection(payLoad, ActivityRescheduleInspection.this);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonSubmit) {
                // Mode follows the current entry's inspection id, matching the title choice made
                // in onCreate.
                if (inspectionScheduleRescheduleDetail.getInspectionId()!=null && !inspectionScheduleRescheduleDetail.getInspectionId().equals(""))
                    rescheduleInspection();
                else
                    scheduleInspection();
            } else if (v.getId() == R.id.dropDownArrowimageView || v.getId() == R.id.editTextInspectorName) {
                openSelectInspectorName();
            }
        }
    };

    /**
     * Opens a single-choice dialog listing the full names of all department staff, with the
     * current name preselected; the pick is read in dialogDismistListener when the dialog closes.
     * If no staff list is loaded, an alert is shown instead and no dialog opens.
     */
    public void openSelectInspectorName(){
        if (AccelaConstants.getArrayDepartmentStaff() == null) {
            UsefulMethods.displayAlert("", getString(R.string.messageInspectorListNotAvailable), getString(R.string.title_buttonOK), ActivityRescheduleInspection.this);
            return;
        }

        ArrayList<String> arrayValuesSelected = new ArrayList<>();
        // An empty field leaves nothing preselected.
        if (editTextInspectorName.getText().toString()!=null && !editTextInspectorName.getText().toString().equals(""))
            arrayValuesSelected.add(editTextInspectorName.getText().toString());

        DialogStringSelection dialogStringSelection = new DialogStringSelection(ActivityRescheduleInspection.this, DialogStringSelection.DIALOG_TYPE_INSPECTOR_NAME);
        ArrayList<String> arrayValuesAll = new ArrayList<>();
        for (int i = 0; i < AccelaConstants.getArrayDepartmentStaff().size(); i++) {
            arrayValuesAll.add(AccelaConstants.getArrayDepartmentStaff().get(i).getFullName());
        }
        dialogStringSelection.setArrayValuesAll(arrayValuesAll);
        dialogStringSelection.setArraySelectedValues(arrayValuesSelected);
        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(getString(R.string.title_ssdselectInspector));
        dialogStringSelection.show();
        dialogStringSelection.setOnDismissListener(dialogDismistListener);
    }
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            if (!dialogStringSelection.isOKPressed())
                return;
            switch (dialogStringSelection.getDIALOGTYPE()) {
                case DialogStringSelection.DIALOG_TYPE_INSPECTOR_NAME:
                    editTextInspectorName.setText(dialogStringSelection.getArraySelectedValues().get(0));
                    selectedStaff = Common.getDepartmentStaffByFullName(editTextInspectorName.getText().toString());
                    break;
            }
        }
    };
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String nameActivity = "";
            ArrayList<OpenActivity> arrayListOpenActivity = ManageAcitivityStack.getObject().getarrayListOpenActivity();
            for (int i = arrayListOpenActivity.size() - 1; i > 0; i--) {
                if (arrayListOpenActivity.get(i).getActivityName().equals("ActivityRecordDetail")) {
                    nameActivity = "ActivityRecordDetail";
                    break;
                } else if (arrayListOpenActivity.get(i).getActivityName().equals("ActivityInspectionDetail")) {
                    nameActivity = "ActivityInspectionDetail";
                    break;
                } else if (arrayListOpenActivity.get(i).getActivityName().equals("ActivityHome")) {
                    nameActivity = "ActivityHome";
                    break;
                }
            }
            OpenActivity openActivity = new OpenActivity();
            openActivity.setActivityResultCode(RESULT_OK);
            openActivity.setActivityName(nameActivity);
            ManageAcitivityStack.getObject().setGoToOpenActivity(openActivity);
            ManageAcitivityStack.getObject().setPoppingMode(true);
            onBackPressed();
        }
    };

    private void sendNotification(HashMap<String, String> notifyDataMap, String notifyIntentAction){
        // Hands the updated fields to AppNotifications as reschedule live data.
        Intent intent = new Intent(notifyIntentAction);
        intent.putExtra("data", notifyDataMap);
        AppNotifications.getInstance().setRescheduleInspectionLiveData(notifyDataMap);
    }

    /**
     * Handles both task ids. For schedule, the progress dialog is hidden at once. For reschedule,
     * it stays up while more requests follow and is hidden only on an error or after the last
     * entry.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse){
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_SCHEDULE_INSPECTION) {
            hideProgressDialog();
            // A null apiResponse means the call failed, and its errorMessage is shown.
            if (accelaApiResponse.apiResponse == null) {
                Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return;
            }
            try {
                if (accelaApiResponse.apiResponse.getInt("status") != 200) {
                    // For a non-200 status, errorMessage is parsed as JSON. Its message has <br>
                    // turned into a newline and all other tags stripped, so "Bad<br><b>date</b>"
                    // becomes "Bad" and "date" on two lines.
                    JSONObject jsonObjectResponseError = new JSONObject(accelaApiResponse.errorMessage);
                    if (jsonObjectResponseError.has("message"))
                        UsefulMethods.displayAlert("", jsonObjectResponseError.getString("message").replace("<br>", "\n").replaceAll("\\<.*?>", "") , "OK", ActivityRescheduleInspection.this);
                    return;
                }

                if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                    UsefulMethods.displayAlertWithListeners("", getString(R.string.messageInspectionScheduled), getString(R.string.title_buttonOK), "", "", ActivityRescheduleInspection.this, dialogClickListener);
                }

            } catch (Exception e) {
            }
        }

        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_RESCHEDULE_INSPECTION) {
            if (accelaApiResponse.apiResponse == null) {
                hideProgressDialog();
                Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return;
            }
            try {
                // A missing status counts as success; only an explicit non-200 status fails.
                if (accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getInt("status") != 200) {
                    hideProgressDialog();
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }

                if (!accelaApiResponse.apiResponse.has("result")) {
                    hideProgressDialog();
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                JSONObject resultJsonObject = accelaApiResponse.apiResponse.getJSONObject("result");
                // scheduleDate, requestDate and submitDate are required. If any is missing,
                // getString throws, the catch shows the generic error, and the counter stays where
                // it was.
                String updatedScheduleDate = resultJsonObject.getString("scheduleDate");
                String updatedRequestDate = resultJsonObject.getString("requestDate");
                String updatedSubmitDate = resultJsonObject.getString("submitDate");
                String requestorFirstName = resultJsonObject.has("requestorFirstName") ?  resultJsonObject.getString("requestorFirstName") : "";
                String requestorLastName = resultJsonObject.has("requestorLastName") ?  resultJsonObject.getString("requestorLastName") : "";
                String inspectorFullName = resultJsonObject.has("inspectorFullName") ? resultJsonObject.getString("inspectorFullName") : "";
                String inspectorId = resultJsonObject.has("inspectorId") ? resultJsonObject.getString("inspectorId") :"";

                //start setting notification data map
                HashMap<String, String> notifyDataMap = new HashMap<>();

                // Ids come from the entry just sent, and the date and people fields come from the
                // server result.
                notifyDataMap.put("inspectionID", inspectionScheduleRescheduleDetail.getInspectionId());
                notifyDataMap.put("recordID", inspectionScheduleRescheduleDetail.getRecordId());

                notifyDataMap.put("scheduleDate", updatedScheduleDate);
                notifyDataMap.put("requestDate", updatedRequestDate);
                notifyDataMap.put("submitDate", updatedSubmitDate);
                notifyDataMap.put("requestorFirstName", requestorFirstName);
                notifyDataMap.put("requestorLastName", requestorLastName);
                notifyDataMap.put("inspectorFullName", inspectorFullName);
                notifyDataMap.put("inspectorId", inspectorId);

                // The locally stored inspection is updated with the server's values before the
                // notification goes out.
                AppData.getAppDataMethods().updateScheduledInspection(inspectionScheduleRescheduleDetail.getRecordId(), inspectionScheduleRescheduleDetail.getInspectionId(), notifyDataMap);
                //end

                //start sending notification data map
                sendNotification(notifyDataMap, AppConstants.NotificationInspectionRescheduled);
                //end sending notification data map

                /**
                 * Check if there are more inspections to be rescheduled
                 */
                scheduleOrRescheduleInspectionCounter++;
                // With three entries, successes move the counter to 1, 2 and then 3. At 3 it
                // equals the size, so the batch is done; before that, the next entry is sent.
                if (scheduleOrRescheduleInspectionCounter == inspectionScheduleRescheduleDetailArray.size()) {
                    scheduleOrRescheduleInspectionCounter = 0;
                    setResult(RESULT_OK);
                    // A null date means the batch changed only the inspector, so the reassigned
                    // message is shown.
                    if (dateReschedule==null) {
                        UsefulMethods.displayAlertWithListeners("", getString(R.string.messageInspectionReassigned), getString(R.string.title_buttonOK), "", "", ActivityRescheduleInspection.this, dialogClickListener);
                    } else {
                        UsefulMethods.displayAlertWithListeners("", getString(R.string.messageInspectionRescheduled), getString(R.string.title_buttonOK), "", "", ActivityRescheduleInspection.this, dialogClickListener);
                    }
                    hideProgressDialog();
                } else {
                    rescheduleInspection();
                }

            } catch (Exception e) {
                // Any parse failure stops the batch at the current entry and shows the generic
                // error.
                hideProgressDialog();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse){
        Runnable runnableUpdateUI = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };

        mainThreadHandler.post(runnableUpdateUI);
    }
}
