/*
 * Shows the related records of one record as a list and fetches the details of any related record
 * that is not yet in the shared cache. onCreate takes the record from the retained instance or
 * from the static Common.passingRecord. If its related details are not marked fetched,
 * fetchRelatedRecordsDetails sends batched GET requests and shows a blocking dialog.
 * onTaskCompleted stores each returned record in AppData's hashTableRecords, then sends batched
 * inspection-search and trust-account requests for the newly added records, and rebuilds the list.
 * A tapped row hands its cached Record to ActivityRecordDetail through the same static field.
 */
package com.cytario.accelabox.activities.relatedrecords;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.ManageAcitivityStack;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRelatedRecords extends MyAppCompatActivity implements ActivityInterface, AccelaTask {
    //Variables
    Handler mainThreadHandler = null;

    //Classes
    CustomFonts customFontsObject;
    /**
     * Rebuilt by every displayData call; onActivityResult only refreshes it, so it stays null
     * while the record has no related list.
     */
    AdapterRelatedRecords adapterRelatedRecords;
    /**
     * Created only when fetchRelatedRecordsDetails sends at least one batch, and dismissed from
     * the response branches of onTaskCompleted.
     */
    ProgressDialog progressDialog;

    //Views
    ListView listView;
    /**
     * Shown when there are no related record IDs, and reused to show error text from failed
     * responses.
     */
    TextView textViewMessage;

    /**
     * The record whose related IDs are listed; it is also what the activity keeps across
     * configuration changes.
     */
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // Bound to the main looper so onTaskCompleted can post work to the UI thread whatever
        // thread delivers the response.
        mainThreadHandler = new Handler(this.getMainLooper());

        // Views must be looked up before displayData, which uses listView and textViewMessage.
        initializeActivityReferences();

        // After a rotation Common.passingRecord is already null, so the retained record is checked
        // first and the static field is only the fallback for a fresh launch.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record= retained != null ? retained : Common.passingRecord;
        // Clearing the static field makes the handoff one-shot, so a later screen cannot pick up
        // this record by mistake.
        Common.passingRecord=null;

        //Processing and displaying
        if(!record.isRelatedRecordsDetailsFetched()) {
            // Requests go out before displayData, so the list first shows the IDs and fills rows
            // in once responses arrive and displayData runs again.
            fetchRelatedRecordsDetails();
        }
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returning the record lets the new instance after a configuration change reuse it instead
        // of reading the already cleared Common.passingRecord.
        return record;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here; only Home
        // does anything.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If processing has been done and activity is passed for result back
        if(resultCode== Activity.RESULT_OK){
            if(adapterRelatedRecords !=null){
                adapterRelatedRecords.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initializeActivityReferences(){
        //ListView
        listView=findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        //Views
        textViewMessage=findViewById(R.id.textViewMessage);
    }

    @Override
    public void displayData() {
        // Wrapped in runOnUiThread because onTaskCompleted also calls this method, and the views
        // may only be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //If has related records
                if(record.getAllRelatedRecords()!=null) {
                    // A new adapter over the record's own ID list is set each time; the rows
                    // themselves look up the cached records.
                    adapterRelatedRecords = new AdapterRelatedRecords(ActivityRelatedRecords.this, R.layout.row_relatedrecord, record.getAllRelatedRecords());
                    listView.setAdapter(adapterRelatedRecords);
                    //Views
                    textViewMessage.setVisibility(View.GONE);
                }else{
                    //Views
                    textViewMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the fetch requests only; nothing is stored here. Any exception, for example when
     * getAllRelatedRecords returns null, is swallowed, so no request is sent and no dialog is
     * shown.
     */
    private void fetchRelatedRecordsDetails(){
        try{
            // Holds each related ID that has no cached Record, each ID once.
            ArrayList idsList=new ArrayList();
            ArrayList<String> allRecords=record.getAllRelatedRecords();
            //Creating list of ids required to be fetched
            for(int counter=0;counter<allRecords.size();counter++){
                if(AppData.getAppDataMethods().getRecordByID(allRecords.get(counter))==null){
                    //Adding to list if not already added.
                    if(!idsList.contains(allRecords.get(counter))){
                        idsList.add(allRecords.get(counter));
                    }
                }
            }

            // Splits the IDs into batches of at most 25. For 60 IDs the batches are 25, 25 and 10:
            // once only 10 remain, limit drops to 10 and the loop removes the last ten.
            int limit = 25;
            boolean singleTaskStarted = false;
            while (idsList.size() > 0) {
                if (idsList.size() < limit) {
                    limit = idsList.size();
                }
                // subList is a view of idsList, so it is fully read into JSON before the following
                // loop removes those entries from the front.
                List<String> sublist = idsList.subList(0, limit);
                JSONArray relativeUrlsArray = new JSONArray();
                for (int counter = 0; counter < sublist.size(); counter++) {
                    JSONObject eachRecordRelativeObject = new JSONObject();
                    String relativeUrl = AccelaConstants.URL_RECORD_DETAIL;
                    // Replaces the RECORDID placeholder in the detail URL with the ID, giving one
                    // GET entry per record in the batch.
                    relativeUrl = relativeUrl.replace("RECORDID", sublist.get(counter));

                    eachRecordRelativeObject.put("method", "GET");
                    eachRecordRelativeObject.put("relativeUrl",relativeUrl);
                    relativeUrlsArray.put(eachRecordRelativeObject);
                }
                // One call per batch, with this activity as the callback, so each batch comes back
                // on its own through onTaskCompleted.
                AccelaAPIs.getRecordsByRecordIDs(relativeUrlsArray,ActivityRelatedRecords.this);

                for (int counter = 0; counter < limit; counter++) {
                    idsList.remove(0);
                }
                // The flag only records that at least one batch went out; the dialog is not shown
                // when every related record was already cached.
                singleTaskStarted = true;
            }

            //Starting progress dialog
            if(singleTaskStarted==true){
                // Indeterminate and not cancelable, so the user waits until a response branch
                // dismisses it.
                progressDialog = ProgressDialog.show(ActivityRelatedRecords.this,getResources().getString(R.string.messageFetchingRelatedRecordsDetail),getResources().getString(R.string.messagePleaseWait),true,false);
            }
        }catch(Exception e){}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware Back key through onBackPressed and consumes the event; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //*********************************************** Interface Callback

    AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            // position indexes the same list the adapter was built over, so it maps a row back to
            // its record ID.
            String relatedRecordId=record.getAllRelatedRecords().get(position);
            Record selectedRecord= AppData.getAppDataMethods().getRecordByID(relatedRecordId);
            // The detail screen is opened only when ManageAcitivityStack reports no running
            // ActivityRecordDetail, so repeated taps do not stack detail screens.
            if(!ManageAcitivityStack.getObject().isActivityRunning("ActivityRecordDetail")){
                // Hands the record over through the same static field this activity reads in
                // onCreate. The result comes back to onActivityResult under
                // REQUESTCODE_RECORD_DETAIL.
                Common.passingRecord=selectedRecord;
                Intent intent = new Intent(ActivityRelatedRecords.this, ActivityRecordDetail.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_DETAIL);
            }
        }
    };

    //Interface
    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        // Branches on the task ID of the response. Every view change is wrapped in runOnUiThread
        // because this callback may arrive on another thread.
        if (accelaApiResponse.accelaTaskID==AccelaConstants.TASK_ID_GET_RECORDS){
            // A null response means the call failed. The error message is shown and the dialog
            // closed, and the early return skips displayData.
            if(accelaApiResponse.apiResponse==null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(accelaApiResponse.errorMessage);
                        progressDialog.dismiss();
                    }
                });
                return;
            }
            try {
                // Any status other than 200 ends handling with a generic message, again without
                // rebuilding the list.
                if (accelaApiResponse.apiResponse.getInt("status") != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), "STATUS ! 200", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }

                if (accelaApiResponse.apiResponse.has("result")) {
                    // The shared cache map is created on first use, so the put calls below never
                    // hit a null map.
                    if (AppData.getData().hashTableRecords==null) {
                        AppData.getData().hashTableRecords = new HashMap<>();
                    }
                    JSONArray jsonArrayRelatedRecords = accelaApiResponse.apiResponse.getJSONArray("result");
                    ArrayList arrayListIds=new ArrayList();

                    for (int counter=0;counter<jsonArrayRelatedRecords.length();counter++) {
                        JSONObject eachRelatedRecord = jsonArrayRelatedRecords.getJSONObject(counter);
                        // Each element of the top-level result wraps its own result array, and the
                        // record object is that array's first entry.
                        eachRelatedRecord=eachRelatedRecord.getJSONArray("result").getJSONObject(0);
                        Record newRecord = null;
                        String recordId=eachRelatedRecord.getString("customId");
                        Record existingRecord = AppData.getAppDataMethods().getRecordByID(recordId);
                        // Only records not cached before are queued in arrayListIds for inspection
                        // and trust-account requests. Records that were already cached are
                        // replaced by a fresh copy and not queued.
                        if (existingRecord == null) {
                            newRecord = new Record(eachRelatedRecord);
                            // Both branches mark the new copy as fetching its inspection history
                            // and not yet fetched, so it starts out in that state.
                            newRecord.setFetchingInspectionHistory(true);
                            newRecord.setFetchedInspectionHistory(false);
                            AppData.getData().hashTableRecords.put(newRecord.getId(), newRecord);
                            arrayListIds.add(newRecord.getId());
                        } else {
                            AppData.getData().hashTableRecords.remove(existingRecord.getId());
                            newRecord = new Record(eachRelatedRecord);
                            newRecord.setFetchingInspectionHistory(true);
                            newRecord.setFetchedInspectionHistory(false);
                            AppData.getData().hashTableRecords.put(newRecord.getId(), newRecord);
                        }
                    }

                    //Getting inspections and trust accounts
                    int limit = 25;
                    // Same batching as fetchRelatedRecordsDetails: at most 25 records per batch,
                    // and each batch sends one inspection-search call and one trust-account call.
                    while (arrayListIds.size()>0){
                        if (arrayListIds.size() < limit) {
                            limit = arrayListIds.size();
                        }
                        List<String> sublist = arrayListIds.subList(0, limit);

                        JSONArray relativeUrlsArray = new JSONArray();
                        JSONArray relativeURLTrustAccounts = new JSONArray();

                        for (int counter = 0; counter < sublist.size(); counter++) {
                            JSONObject eachRecordsRelativeObject = new JSONObject();

                            //Body
                            JSONObject jsonObjectPOSTDataRecordID = new JSONObject();
                            jsonObjectPOSTDataRecordID.put("id", sublist.get(counter));
                            JSONObject jsonObjectPOSTData = new JSONObject();
                            // The search body names the record by its ID and limits inspections to
                            // a schedule-date window.
                            jsonObjectPOSTData.put("recordId", jsonObjectPOSTDataRecordID);

                            Calendar scheduleDateFromCalendar = Calendar.getInstance();
                            // The window runs from five years before now to one day after now,
                            // both formatted by getDisplayDateyyyyMMdd.
                            scheduleDateFromCalendar.add(Calendar.YEAR,-5);
                            jsonObjectPOSTData.put("scheduleDateFrom",AppDateFormatMethods.getDisplayDateyyyyMMdd(scheduleDateFromCalendar.getTime()));

                            Calendar scheduleDateToCalendar = Calendar.getInstance();
                            scheduleDateToCalendar.add(Calendar.DATE, 1);
                            jsonObjectPOSTData.put("scheduleDateTo",AppDateFormatMethods.getDisplayDateyyyyMMdd(scheduleDateToCalendar.getTime()));

                            eachRecordsRelativeObject.put("body", jsonObjectPOSTData);
                            eachRecordsRelativeObject.put("method", "POST");
                            String relativeUrl = AccelaConstants.URL_SEARCH_INSPECTIONS;
                            // The OFFSET and LIMIT placeholders are filled with 0 and 100, so each
                            // record's search asks for the first page of up to 100 inspections.
                            relativeUrl = relativeUrl.replace("OFFSET", "0");
                            relativeUrl = relativeUrl.replace("LIMIT", "100");
                            eachRecordsRelativeObject.put("relativeUrl", relativeUrl);
                            relativeUrlsArray.put(eachRecordsRelativeObject);

                            //Trust Accounts
                            JSONObject eachRecordsTrustAccountObject = new JSONObject();
                            eachRecordsTrustAccountObject.put("method", "GET");
                            String relativeUrlRecordTrustAccounts = AccelaConstants.URL_TRUST_ACCOUNTS;
                            // The trust-account GET for the record uses the same RECORDID
                            // placeholder scheme as the detail request.
                            relativeUrlRecordTrustAccounts = relativeUrlRecordTrustAccounts.replace("RECORDID", sublist.get(counter));
                            eachRecordsTrustAccountObject.put("relativeUrl", relativeUrlRecordTrustAccounts);
                            relativeURLTrustAccounts.put(eachRecordsTrustAccountObject);
                        }

                        ArrayList<String> listRecordToFetchPermits = new ArrayList<>();
                        // An empty list is passed as the first argument, so only the relative URL
                        // array describes what to fetch.
                        AccelaAPIs.getInspectionsOfRecordsByRecordsIDs(listRecordToFetchPermits, relativeUrlsArray, ActivityRelatedRecords.this);
                        AccelaAPIs.getTrustAccountsByRecordIds(relativeURLTrustAccounts, ActivityRelatedRecords.this);

                        for (int counter = 0; counter < limit; counter++) {
                            arrayListIds.remove(0);
                        }
                    }
                } else {
                    // A 200 response without a result key is treated as no records found; the list
                    // is not rebuilt.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoRecordsForInspectionFound), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
            } catch (final Exception e) {
                // Unlike the early returns, the exception path falls through, so the list is still
                // rebuilt and the dialog dismissed below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                    }
                });
            }
            // Reached after a successful parse or a caught exception: the list is rebuilt with the
            // records now cached, and the dialog closed.
            displayData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }else if (accelaApiResponse.accelaTaskID==AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS){
            // The inspection branch only reports failures: a null response, a non-200 status or a
            // missing result key. A valid result falls through to the main-thread post at the end.
            if(accelaApiResponse.apiResponse==null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(accelaApiResponse.errorMessage);
                        progressDialog.dismiss();
                    }
                });
                return;
            }
            try {
                if (accelaApiResponse.apiResponse.getInt("status") != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), "STATUS ! 200", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }

                // A result key counts as success here, so control continues past the try to the
                // handler post.
                if (accelaApiResponse.apiResponse.has("result")) {
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoRecordsForInspectionFound), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                    }
                });
            }
        }else if (accelaApiResponse.accelaTaskID==AccelaConstants.TASK_ID_GET_TRUST_ACCOUNTS){
            // Failures of the trust-account requests show only a snackbar. They leave the dialog
            // and the message view untouched.
            if(accelaApiResponse.apiResponse==null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });
                return;
            }
            try {
                if (accelaApiResponse.apiResponse.getInt("status") != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), "STATUS ! 200", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                    return;
                }

                if (accelaApiResponse.apiResponse.has("result")) {
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoTrustAccountsFound), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                    return;
                }
            } catch (final Exception e) {}
        }

        // Reached by responses that pass their branch's checks and by task IDs no branch matches.
        // The response is posted to the main-thread handler created in onCreate.
        final Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        mainThreadHandler.post(handlerTask);
    }
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse){

    }
}
