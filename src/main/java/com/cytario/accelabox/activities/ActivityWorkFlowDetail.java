/*
 * Shows one workflow task and lets the user pick a result status and submit it. The task arrives
 * through the static Common.passingWorkFlowTask hand-off, which is cleared at once. It is kept
 * across configuration changes through the retained non-configuration instance. Tapping the status
 * field opens a single-choice picker over the cached list in AccelaConstants; when that list is
 * missing, it is fetched first and the code waits for it on an AppNotifications LiveData.
 * Submitting sends the chosen value to AccelaAPIs with this activity as callback, and
 * onTaskCompleted moves the reply onto the main thread before it is read.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Status;
import com.cytario.accela.datastructures.WorkFlowTask;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Implements AccelaTask so that AccelaAPIs can report the result of the update request through
 * onTaskCompleted.
 */
public class ActivityWorkFlowDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    View mainView;
    TextView textViewCustomId, textViewTitle, textViewAssignTo, textViewDueDate, textViewTaskName;
    AppCompatImageButton imageButtonRecordDetail;
    AppCompatButton buttonSubmit;
    ClearableEditText editTextResultStatus;

    /**
     * Set once in onCreate and not replaced afterwards; every API call here reads its record id
     * and task id.
     */
    public WorkFlowTask workFlowTask;
    /**
     * Reassigned each time a fetch or submit starts; the status observer and
     * handleAccelaResponseOnMainThread dismiss whichever dialog is current.
     */
    ProgressDialog progressDialog;

    /**
     * Created in onCreate on the main looper; onTaskCompleted posts through it, so a response must
     * not arrive before onCreate has run.
     */
    Handler mainThreadHandler = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imageButtonRecordDetail){
                // The record goes to ActivityRecordDetail through the static Common.passingRecord
                // rather than through the intent.
                Common.passingRecord = workFlowTask.getRecord();

                Intent intent = new Intent(ActivityWorkFlowDetail.this, ActivityRecordDetail.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_DETAIL);  //Went to detail activity of record
            }
            if (v.getId() == R.id.buttonSubmit){
                // An empty status stops here after areFieldsValid has shown its alert, so neither
                // the progress dialog nor the request is started.
                if (!areFieldsValid()){
                    return;
                }

                progressDialog  = ProgressDialog.show(ActivityWorkFlowDetail.this, getResources().getString(R.string.messageSubmittingWorkflowTask), getResources().getString(R.string.messagePleaseWait),true, false);
                // The body is {"status":{"value":<chosen status>}}, built from nested singleton
                // maps; passing this activity as the AccelaTask routes the reply to
                // onTaskCompleted.
                AccelaAPIs.updateWorkflowTask(workFlowTask.getRecordId().getId(), workFlowTask.getId(), new JSONObject(Collections.singletonMap("status", Collections.singletonMap("value", editTextResultStatus.getText().toString()))), ActivityWorkFlowDetail.this);
            }
        }
    };

    private BroadcastReceiver receiverWorkflowResultStatusesReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            progressDialog.dismiss();

            HashMap<String,String> data = (HashMap<String, String>) intent.getSerializableExtra("data");

            String message = data.get("message");
            if (!message.equals("success")){
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

            openSelectResultStatusDialog();
        }
    };
    /**
     * Only a dialog closed with OK and of the result-status type changes the field; because the
     * picker is single-selection, the first selected value is the chosen one.
     */
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection d = (DialogStringSelection)dialog;
            if (!d.isOKPressed()) {
                return;
            }

            if (d.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_RESULT_STATUS) {
                editTextResultStatus.setText((CharSequence) d.getArraySelectedValues().get(0));
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflowtaskdetail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        //Getting the task kept across recreation, or else the one handed over through Common
        WorkFlowTask retained = (WorkFlowTask) getLastCustomNonConfigurationInstance();
        // On first creation the retained instance is null, so the hand-off from Common is used;
        // after a rotation the retained task is used, because Common was already cleared.
        workFlowTask = retained != null ? retained : Common.passingWorkFlowTask;
        // Clearing the hand-off makes it single use, so a later start without a fresh hand-off
        // does not reuse this task.
        Common.passingWorkFlowTask = null;
        // Requests the result statuses up front with a null callback; the touch handler later
        // looks for them in AccelaConstants and asks again if they are still missing.
        AccelaAPIs.getWorkflowTaskResultStatuses(workFlowTask.getRecordId().getId(), workFlowTask.getId(), null);

        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return workFlowTask;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        mainView = findViewById(R.id.mainView);
        textViewCustomId = findViewById(R.id.textViewCustomId);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewAssignTo = findViewById(R.id.textViewAssignTo);
        textViewDueDate = findViewById(R.id.textViewDueDate);
        textViewTaskName = findViewById(R.id.textViewTaskName);
        imageButtonRecordDetail = findViewById(R.id.imageButtonRecordDetail);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        editTextResultStatus = findViewById(R.id.editTextResultStatus);

        imageButtonRecordDetail.setOnClickListener(clickListener);
        buttonSubmit.setOnClickListener(clickListener);

        // The field works as a picker rather than a text input: every touch is consumed by
        // returning true, and only ACTION_UP opens the picker.
        editTextResultStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    // A null cached list means the statuses have not arrived yet: the code
                    // observes the AppNotifications LiveData, shows a progress dialog and requests
                    // them again, and the picker opens once the observer fires.
                    if (AccelaConstants.getArrayWorkflowResultStatuses() == null) {
                        //Setting Result Statuses Received Listener
                        AppNotifications.getInstance().getWorkFlowResultStatusesLiveData().observe(ActivityWorkFlowDetail.this, new Observer<HashMap<String, String>>() {
                            @Override
                            public void onChanged(HashMap<String, String> resultAlertDetails) {
                                progressDialog.dismiss();
                                HashMap<String,String> data = resultAlertDetails;

                                String message = data.get("message");
                                if (!message.equals("success")){
                                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }

                                openSelectResultStatusDialog();
                            }
                        });

                        progressDialog  = ProgressDialog.show(ActivityWorkFlowDetail.this, getResources().getString(R.string.messageFetchingResultStatuses), getResources().getString(R.string.messagePleaseWait),true, false);
                        AccelaAPIs.getWorkflowTaskResultStatuses(workFlowTask.getRecordId().getId(), workFlowTask.getId(), null);
                    }else {
                        openSelectResultStatusDialog();
                    }
                }
                return true;
            }
        });

        // Focus goes to the status field with the cursor hidden, which fits its use as a
        // tap-to-pick field.
        editTextResultStatus.requestFocus();
        editTextResultStatus.setCursorVisible(false);
    }

    @Override
    public void displayData() {
        // Nothing is shown when workFlowTask is null; otherwise the record supplies id and name,
        // and the due date goes through AppDateFormatMethods.getDisplayDateyyyyMMdd.
        if (workFlowTask != null){
            textViewCustomId.setText("" +  workFlowTask.getRecord().getCustomId());
            textViewTitle.setText(workFlowTask.getRecord().getName());
            textViewTaskName.setText(workFlowTask.getDescription());
            textViewDueDate.setText(AppDateFormatMethods.getDisplayDateyyyyMMdd(workFlowTask.getDueDate()));
            textViewAssignTo.setText("");

            textViewTitle.setText("" +  workFlowTask.getRecord().getName());

            textViewAssignTo.setText(workFlowTask.getAssignedUser().getValue());
        }
    }

    /**
     * Only an empty status fails; the alert tells the user, and the submit path returns before any
     * request.
     */
    private boolean areFieldsValid() {
        if ( editTextResultStatus.getText().toString() == null || editTextResultStatus.getText().toString().equals("")){
            UsefulMethods.displayAlert("", getResources().getString(R.string.messageEnterResultStatus), getString(R.string.title_buttonOK), this);
            return false;
        }
        return true;
    }

    private void setNotificationListeners(){
        //For result statuses
        IntentFilter filterWorkFlowResultStatuses = new IntentFilter(AppConstants.NotificationWorkFlowResultStatusesReceived);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverWorkflowResultStatusesReceived, filterWorkFlowResultStatuses);
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWorkflowResultStatusesReceived);
    }

    /**
     * Preselects the current field text when it is not empty, so reopening the picker shows the
     * earlier choice. The options are the value of each cached status, in list order, so the
     * AccelaConstants list must already be loaded.
     */
    public void openSelectResultStatusDialog(){
        ArrayList<String> arrayPreselectedValues = new ArrayList<>();
        if (editTextResultStatus.getText().toString() != null && !editTextResultStatus.getText().toString().equals("")){
            arrayPreselectedValues.add(editTextResultStatus.getText().toString());
        }

        DialogStringSelection dialogSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_RESULT_STATUS);
        ArrayList<String> arrayValues = new ArrayList<String>();

        for (int i = 0; i < AccelaConstants.getArrayWorkflowResultStatuses().size(); i++) {
            arrayValues.add(AccelaConstants.getArrayWorkflowResultStatuses().get(i).getValue());
        }

        dialogSelection.setArrayValuesAll(arrayValues);
        dialogSelection.setArraySelectedValues(arrayPreselectedValues);
        // Single selection matches the dismiss listener, which reads only the first selected
        // value.
        dialogSelection.setSingleSelection(true);
        dialogSelection.setShowAllNoneSwitch(false);
        dialogSelection.setTitleDialog(getString(R.string.title_ssdselectWorkFlowTaskStatus));
        dialogSelection.show();
        dialogSelection.setOnDismissListener(dialogDismistListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed so that the base class also pops the activity stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Every reply dismisses the progress dialog first, and only the update-workflow-task reply is
     * acted on. Success means apiResponse has a "status" string equal to "200", which sets
     * RESULT_OK for the caller and skips the Snackbar. Any other reply falls through to a Snackbar
     * showing the raw response, and so does an exception from getString, which is caught and
     * ignored. For example, a null apiResponse shows "null".
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse){
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_WORKFLOW_TASK){
            try {
                if ((accelaApiResponse.apiResponse != null) &&
                        (accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getString("status").equals("200"))
                ){
                    setResult(RESULT_OK);
                    return;
                }
            }catch (Exception e){
            }

            Snackbar.make(findViewById(android.R.id.content), String.valueOf(accelaApiResponse.apiResponse), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse){
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        mainThreadHandler.post(myRunnable);
    }
}
