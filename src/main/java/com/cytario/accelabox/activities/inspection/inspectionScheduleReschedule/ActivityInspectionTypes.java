/*
 * Lists the inspection types of one record and starts scheduling or rescheduling a chosen type.
 * onCreate takes the record from the retained instance or the static handoff, shows a progress
 * dialog and requests the types. When the types arrive, the record is asked to fetch its scheduled
 * inspections. That second response copies each scheduled inspection's date and id onto the
 * matching type, then the list is redrawn and the dialog closed. Either tap route leaves a
 * one-entry detail list in a static field for the dates screen.
 */
package com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.InspectionType;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInspectionTypes extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    ListView listView;
    AdapterInspectionTypes adapterInspectionTypes;
    CustomFonts customFontsObject;
    ProgressDialog progressDialog;
    Handler mainThreadHandler = null;
    /**
     * Filled from the types response and then updated in place by the scheduled-inspections
     * response. Every adapter is built over this same list.
     */
    ArrayList<InspectionType> arrayListInspectionTypes = new ArrayList<InspectionType>();
    /**
     * The last tapped type, kept so the confirmation listener can read it when the user answers.
     */
    InspectionType selectedInspectionType;
    /**
     * Held here and retained across configuration changes, because the static handoff is cleared
     * right after it is read.
     */
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_listview);
        setupActionBar();
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        CustomFonts.getCustomFonts(getApplicationContext()).applyFontOnAppCompatActivitySupportActionBar(ActivityInspectionTypes.this, "Inspection Types", CustomFonts.getCustomFonts(getApplicationContext()).avenirBook);

        // After a rotation the retained record is used; on first creation the static one is taken
        // and then cleared.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;

        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.messageFetchingInspectionTypes), getResources().getString(R.string.messagePleaseWait), true, false);
        // The dialog stays up through this request and the scheduled-inspections request that
        // follows it.
        AccelaAPIs.getInspectionTypes(record.getId(), this);

        // Attaches an adapter over the still empty list, so the view has one before any response
        // arrives.
        displayData();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return record;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * A non-empty last scheduled date marks a type as already scheduled and leads to the
     * reschedule question. An empty one goes straight to the dates screen. The value must not be
     * null, or equals throws.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            selectedInspectionType = arrayListInspectionTypes.get(position);
            if (!selectedInspectionType.getLastScheduledDate().equals("")) {
                // For this one record type id, tapping an already scheduled type does nothing.
                if (record.getRecordType().getId().equals("LUEG.1DPW-Land.cDevelopment-PDCI-Stormwater.cMonitoring")) {
                    return;
                }
                UsefulMethods.displayAlertWithListeners(getString(R.string.title_rescheduleinspection), getString(R.string.questionRescheduleInspection), getString(R.string.title_buttonYES), getString(R.string.title_buttonNO), "", ActivityInspectionTypes.this, dialogClickListener);

            } else {
                // The dates screen reads element 0 of this list in onCreate and then clears the
                // field, so it must be set before the activity starts.
                Common.passingScheduleInspectionDetailArray = new ArrayList<InspectionScheduleRescheduleDetail>();
                String recordID = record.getId(), inspectionID, inspectionTypeID;
                inspectionID = selectedInspectionType.getInspectionID();
                inspectionTypeID = selectedInspectionType.getId();

                InspectionScheduleRescheduleDetail inspectionDetail = new InspectionScheduleRescheduleDetail(recordID, inspectionID, inspectionTypeID);

                Common.passingScheduleInspectionDetailArray.add(inspectionDetail);

                Intent intent = new Intent(ActivityInspectionTypes.this, ActivityInspectionDates.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_DATES);
                return;
            }


        }
    };

    /**
     * Only the positive answer acts. It builds the same one-entry detail as a new inspection,
     * carrying the id copied from the scheduled inspection, and opens the dates screen. Other
     * answers take no action here.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Dialog dialogBox = Dialog.class.cast(dialog);

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Common.passingScheduleInspectionDetailArray = new ArrayList<InspectionScheduleRescheduleDetail>();
                    InspectionScheduleRescheduleDetail inspectionDetail = null;
                    String actualInspectionType = selectedInspectionType.getId(), recordId = record.getId(), lastScheduledInspectionID = selectedInspectionType.getInspectionID();
                    inspectionDetail = new InspectionScheduleRescheduleDetail(recordId, lastScheduledInspectionID, actualInspectionType);
                    Common.passingScheduleInspectionDetailArray.add(inspectionDetail);
                    Intent intent = new Intent(ActivityInspectionTypes.this, ActivityInspectionDates.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_DATES);
                    break;
            }

        }
    };


    /**
     * Only the base handling runs; results from the dates screen are not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);


    }


    /**
     * Builds a fresh adapter over the shared list each time. It runs once from onCreate with the
     * empty list and again after the scheduled inspections are applied.
     */
    @Override
    public void displayData() {
        if (arrayListInspectionTypes != null) {
            adapterInspectionTypes = new AdapterInspectionTypes(this, R.layout.row_inspectiontype, arrayListInspectionTypes);
        }
        listView.setAdapter(adapterInspectionTypes);

    }


    /**
     * Linear search by id. Returns the first match, or null when the list is empty or no type
     * matches.
     */
    private InspectionType getInspectionTypeByID(String inspectionTypeID) {
        if (arrayListInspectionTypes != null && arrayListInspectionTypes.size() <= 0)
            return null;
        for (int i = 0; i < arrayListInspectionTypes.size(); i++) {
            if (arrayListInspectionTypes.get(i).getId().equals(inspectionTypeID)) {
                return arrayListInspectionTypes.get(i);
            }

        }
        return null;
    }

    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {

        // The detail batch that follows a found scheduled inspection reports GET_INSPECTIONS_OF_RECORDS.
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID || accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    // A status other than 200 skips the matching but still redraws and closes the
                    // dialog, with no snackbar. The snackbar below is reached only for a null
                    // response or an exception.
                    if (accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getString("status").equals("200")) {
                        record.setFetchedScheduledInspections(true);

                        // Scheduled inspection ids are looked up in the shared AppData table,
                        // keyed by record id. When the record has no entry, every type stays
                        // unscheduled.
                        ArrayList<String> arrayInspectionIDs = AppData.getData().hashTableRecordScheduledInspectionIDs.get(record.getId());
                        ArrayList<Inspection> inspectionsArray = null;
                        if (arrayInspectionIDs != null) {
                            inspectionsArray = AppData.getAppDataMethods().getInspectionsByIDs(arrayInspectionIDs);
                        }
                        InspectionType inspectionType = null;
                        Inspection inspection = null;
                        if (inspectionsArray != null) {
                            for (int i = 0; i < inspectionsArray.size(); i++) {
                                inspection = inspectionsArray.get(i);
                                // Scheduled inspections whose type is not listed are skipped. When
                                // two share a type, the later one overwrites the earlier one's
                                // date and id.
                                inspectionType = getInspectionTypeByID(inspection.getInspectionType().getId());
                                if (inspectionType != null) {
                                    inspectionType.setLastScheduledDate(AppDateFormatMethods.getDisplayDateEEEDDMMMYYYY(inspection.getScheduleDate()));
                                    inspectionType.setInspectionID(inspection.getId());
                                }

                            }
                        }

                    }

                    displayData();
                    progressDialog.dismiss();
                    return;
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
            progressDialog.dismiss();
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_INSPECTION_TYPES) {
            try {
                if (accelaApiResponse.apiResponse != null) {
                    // Here the status is read as an int. A non-200 status or a missing result
                    // closes the dialog and returns with no message, leaving the list empty.
                    if (accelaApiResponse.apiResponse.getInt("status") == 200 && accelaApiResponse.apiResponse.has("result")) {


                        // Only the first element of result is read, and its inspectionTypes array
                        // supplies the rows.
                        JSONArray inspectionsTypesArray = accelaApiResponse.apiResponse.getJSONArray("result").getJSONObject(0).getJSONArray("inspectionTypes");


                        JSONObject jsonObjectInspectionType;
                        InspectionType inspectionType;

                        for (int i = 0; i < inspectionsTypesArray.length(); i++) {
                            jsonObjectInspectionType = inspectionsTypesArray.getJSONObject(i);
                            inspectionType = new InspectionType(jsonObjectInspectionType);
                            // Types are appended to the list the adapter already holds, not
                            // swapped in as a new list.
                            arrayListInspectionTypes.add(inspectionType);

                        }
                        // Starts the second request with this activity as callback. The return
                        // below leaves the dialog open until that response is handled.
                        record.fetchScheduledInspectionsFromBackEnd(ActivityInspectionTypes.this);
                        return;

                    } else {
                        progressDialog.dismiss();
                        return;
                    }
                }
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            // Reached after an exception while parsing or without a response. Shows the raw response
            // JSON, or the error message when there is no response.
            progressDialog.dismiss();
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();


        }

    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Posts to the main looper, so the list, dialog and snackbar are handled on the UI thread.
     */
    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {


        Runnable r = new Runnable() {
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);


            }
        };
        mainThreadHandler.post(r);

    }
}
