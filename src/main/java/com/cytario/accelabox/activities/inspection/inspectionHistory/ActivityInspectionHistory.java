/*
 * Shows one record's inspection history as a list and lets the user open an inspection's details
 * or checklists read-only, or view its PDF report. The record arrives through the static
 * Common.passingRecord, which is cleared once read, or from the retained instance after a
 * configuration change. Row buttons carry their row position as a tag, and that position indexes
 * record.getInspectionHistory(), the same list object the adapter displays. For a report,
 * performEmailReport opens a cached PDF if one exists; otherwise it starts a download with this
 * activity as the callback. onTaskCompleted posts the response to the main thread, and on success
 * it calls performEmailReport again, which then finds the file.
 */
package com.cytario.accelabox.activities.inspection.inspectionHistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.io.File;

public class ActivityInspectionHistory extends MyAppCompatActivity implements ActivityInterface, AccelaTask {
    AdapterInspectionHistory adapterInspectionHistory;
    ListView listView;
    /**
     * Set by a report button click and read by performEmailReport and showInspectionReport,
     * including when the download response arrives later, so it must still hold the requested
     * inspection at that point.
     */
    Inspection selectedInspection;
    TextView textViewMessage;
    /**
     * Created in onCreate on the main looper; onTaskCompleted posts through it so that dialogs and
     * alerts are handled on the UI thread.
     */
    Handler mainThreadHandler = null;
    private Record record;

    /**
     * Create a new anonymous OnClickListener
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(final View view) {
            // The adapter sets each button's tag to an Integer row position, so the cast unboxes
            // it. The report and checklist buttons share this listener and are told apart by view
            // id.
            if (view.getId() == R.id.buttonChecklist) {
                int selectedInspectionIndex = (int) view.getTag();
                // Hands the inspection to the checklist screen through a static field rather than
                // the intent, so the receiving activity must read it from Common.
                Common.passingInspection = record.getInspectionHistory().get(selectedInspectionIndex);
                Intent activityInspectionChecklists = new Intent(ActivityInspectionHistory.this, ActivityInspectionChecklists.class);
                activityInspectionChecklists.putExtra("ReadOnly", true);
                startActivityForResult(activityInspectionChecklists, AppConstants.REQUESTCODE_INSPECTION_CHECKLISTS);
            } else if (view.getId() == R.id.report) {
                int selectedInspectionIndex = (int) view.getTag();
                selectedInspection = record.getInspectionHistory().get(selectedInspectionIndex);
                ActivityInspectionHistory.this.performEmailReport();
            }
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Common.passingInspection = record.getInspectionHistory().get(position);
            Intent intent = new Intent(ActivityInspectionHistory.this, ActivityInspectionDetail.class);
            intent.putExtra("ReadOnly", true);
            startActivityForResult(intent, 35);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        mainThreadHandler = new Handler(getMainLooper());
        // A retained record is checked first because Common.passingRecord is nulled on first
        // creation, so after a rotation the static no longer holds the record.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;
        showProgressDialog(getString(R.string.messageFetchingInspectionHistroy), getResources().getString(R.string.messagePleaseWait));
        hideProgressDialog();
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the record across a configuration change so onCreate can get it back.
        return record;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not only for home.
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textViewMessage = findViewById(R.id.textViewMessage);
    }

    @Override
    public void displayData() {
        // A null history shows the "not available" message. An empty, non-null list takes this
        // branch instead, so the message is hidden and the list simply has no rows.
        if (record.getInspectionHistory() != null) {
            textViewMessage.setVisibility(View.INVISIBLE);
            textViewMessage.setText("");
            adapterInspectionHistory = new AdapterInspectionHistory(ActivityInspectionHistory.this, R.layout.rowinspectionhistory, record.getInspectionHistory(), clickListener);
            listView.setAdapter(adapterInspectionHistory);
        } else {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getResources().getText(R.string.messageInspectionHistoryNotAvailable));
        }
    }


    /**
     * IF(REPORT FILE AVILABLE){
     * Show report.
     * } ELSE{
     * FETCH REPORT IN BACKGROUND THREAD
     * IF {
     * Show report.
     * } ELSE{
     * Show message.
     * }
     * }
     */
    private void performEmailReport() {
        // Builds the cached report path from the inspection id; for id 42 the file name is
        // InspectionReport-42.pdf inside the directory returned for that id.
        String outputFile = AppFilePaths.getAppFilePath().getExternalAppDirectoryForInspectionReport(selectedInspection.getId()) + "InspectionReport-" + selectedInspection.getId() + ".pdf";
        File reportFile = new File(outputFile);
        // An already downloaded report is reused, and no network request is made.
        if (reportFile.exists()) {
            showInspectionReport(outputFile);
        } else { // Download the report.
            showProgressDialog(getResources().getString(R.string.messageFetchingReport), getResources().getString(R.string.messagePleaseWait));
            // The progress dialog stays up until handleAccelaResponseOnMainThread hides it,
            // whatever the outcome of the download.
            AppData.getAppDataMethods().downloadInspectionReport(this, selectedInspection, outputFile);
        }
    }

    private void showInspectionReport(String outputFilePath) {
        // The viewer gets the inspection's record and an index of -1 through statics, and the file
        // path and type as extras.
        Common.passingRecord = selectedInspection.getRecord();
        Common.passingIndex = -1;
        Intent docView = new Intent(this, ActivityDocumentView.class);
        docView.putExtra("filepathnoindex", outputFilePath);
        docView.putExtra("filetypenoindex", "application/pdf");
        docView.putExtra("inspectorFullName", selectedInspection.getInspectorFullName());
        docView.putExtra("sendemail", true);
        startActivityForResult(docView, AppConstants.REQUESTCODE_DCUMENT_VIEW);
    }

    /**
     * Back is routed to onBackPressed; other keys go on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaAPIResponse) {

        // Responses with other task ids are ignored here.
        if (accelaAPIResponse.accelaTaskID == AccelaConstants.TASK_ID_GENERATE_INSPECTION_REPORT) {
            try {
                // The "success" field is compared as the string "true". Any exception raised while
                // reading the response, such as a missing field, is handled by the catch, which
                // shows the response's errorMessage instead.
                if (accelaAPIResponse.apiResponse.getString("success").equals("true")) {

                    hideProgressDialog();
                    // Calling performEmailReport again finds the downloaded file and opens the
                    // viewer with it.
                    performEmailReport();

                } else {
                    hideProgressDialog();
                    UsefulMethods.displayAlert("Report Not Generated.", accelaAPIResponse.apiResponse.getString("message"), "OK", this);
                }
            } catch (Exception ex) {
                hideProgressDialog();
                UsefulMethods.displayAlert("Report Not Generated.", accelaAPIResponse.errorMessage, "OK", this);
            }
        }
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaAPIResponse) {
        // Run on main thread to update results.
        Runnable updateUIRunnable = () -> handleAccelaResponseOnMainThread(accelaAPIResponse);
        // Moves handling onto the main thread, because the callback may come from a background
        // thread.
        mainThreadHandler.post(updateUIRunnable);
    }

}
