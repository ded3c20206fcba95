/*
 * Shows the available inspection dates for a chosen inspection and hands the tapped date onward.
 * onCreate takes the inspection details from a shared static list left by the previous screen, or
 * from the list retained across a configuration change. It then works out a start date and asks
 * the service for available dates. The answer comes back through onTaskCompleted, is posted to the
 * main thread, filtered to weekdays and shown through displayData. Tapping a row stores the date
 * and the details in shared static fields and opens the reschedule screen.
 */
package com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule;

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
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.adapters.AdapterStringSelection;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class ActivityInspectionDates extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    ListView listView;
    AdapterStringSelection adapterStringSelection;
    CustomFonts customFontsObject;
    InspectionScheduleRescheduleDetail scheduleInspectionDetail;
    ProgressDialog progressDialog;
    Handler mainThreadHandler = null;
    /**
     * Private copy of the incoming details. The first entry drives the date query, and the whole
     * list is passed on when a date is tapped. onRetainCustomNonConfigurationInstance hands this
     * list back after a rotation.
     */
    private ArrayList<InspectionScheduleRescheduleDetail> arrayListInspectionScheduleReschedule;
    /**
     * Display strings of the offered dates. It stays null until a successful response with a
     * non-empty result, and while it is null displayData shows the message view instead of the
     * list.
     */
    private ArrayList<String> arrayValuesAll = null;
    /**
     * Given by reference to the adapter as the selected rows. The click handler clears it before
     * adding, so it holds at most one entry.
     */
    private ArrayList<String> arraySelectedValues = new ArrayList<String>();
    TextView textviewMessage;
    /**
     * Start date of the query. It holds yyyy-MM-dd for the request, and displayData later rewrites
     * it into the uppercase display form.
     */
    String currentDate;
    SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display form: full weekday name, a comma, then MM-dd-yyyy. The same pattern turns the tapped
     * row back into a Date, so row text must keep this shape.
     */
    SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("EEEE, MM-dd-yyyy");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        // The earlier instance has already cleared the static list, so after a configuration
        // change the retained list is put back into it and read by the same path below.
        if (getLastCustomNonConfigurationInstance() != null) {
            Common.passingScheduleInspectionDetailArray = (ArrayList<InspectionScheduleRescheduleDetail>) getLastCustomNonConfigurationInstance();
        }
        // With more than one inspection the title switches to the plural wording; otherwise the
        // default title stays.
        if (Common.passingScheduleInspectionDetailArray != null && Common.passingScheduleInspectionDetailArray.size() > 1) {
            getSupportActionBar().setTitle("Select Inspection(s) Dates");

        }
        // Only the first entry's record and inspection type are used for the query. The list must
        // be non-null and non-empty here, or this line throws.
        scheduleInspectionDetail = Common.passingScheduleInspectionDetailArray.get(0);
        arrayListInspectionScheduleReschedule = new ArrayList<InspectionScheduleRescheduleDetail>();
        arrayListInspectionScheduleReschedule.addAll(Common.passingScheduleInspectionDetailArray);
        // Clearing the handoff keeps a later screen from reading stale details; this instance
        // keeps its own copy.
        Common.passingScheduleInspectionDetailArray = null;

        fetchInspectionDates();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return arrayListInspectionScheduleReschedule;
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
     * Builds the start date, shows a progress dialog the user cannot cancel, and starts the
     * request. The dialog is dismissed when the response is handled.
     */
    private void fetchInspectionDates() {

        Calendar calendarServerDate = Calendar.getInstance();
        // Start from today. The check below moves it forward to tomorrow once the time passes the
        // limit.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Boolean currentDateChanged = false;
        // && binds tighter than ||. It is true when the hour equals INSPECTION_TIME_LIMIT_HOUR
        // with minutes past INSPECTION_TIME_LIMIT_MINUTES, or when the hour is above 7. At 09:15
        // the hour test alone makes it true, so the query starts tomorrow.
        currentDateChanged = calendarServerDate.get(Calendar.HOUR_OF_DAY) == AccelaConstants.INSPECTION_TIME_LIMIT_HOUR && calendarServerDate.get(Calendar.MINUTE) > AccelaConstants.INSPECTION_TIME_LIMIT_MINUTES || calendarServerDate.get(Calendar.HOUR_OF_DAY) > 7;
        if (currentDateChanged == true) {
            calendarServerDate.add(Calendar.DATE, 1);

        }
        currentDate = dateFormat.format(calendarServerDate.getTime());

        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.messageFetchingAvailableInspectionDates), getResources().getString(R.string.messagePleaseWait), true, false);
        // This activity is the callback. The response reaches handleAccelaResponseOnMainThread,
        // which acts only on the available-dates task id.
        AccelaAPIs.getAvailableInspectionDates(scheduleInspectionDetail.getRecordId(), scheduleInspectionDetail.getInspectionTypeId(), currentDate, AccelaConstants.AVAILABLE_INSPECTION_DATES_LIMIT, "0", this);

    }

    /**
     * Marks the tapped row and stores the parsed date and a fresh copy of the details in the
     * static fields that the reschedule screen reads, then opens that screen. If the row text
     * fails to parse, the exception is swallowed and no screen opens.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                arraySelectedValues.clear();
                arraySelectedValues.add(arrayValuesAll.get(position));
                adapterStringSelection.notifyDataSetChanged();
                Common.passingDateReschedule = dateFormatDisplay.parse(arrayValuesAll.get(position));
                Common.passingScheduleInspectionDetailArray = new ArrayList<InspectionScheduleRescheduleDetail>();
                Common.passingScheduleInspectionDetailArray.addAll(arrayListInspectionScheduleReschedule);

                Intent intent = new Intent(ActivityInspectionDates.this, ActivityRescheduleInspection.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION);

            } catch (Exception e) {

            }


        }
    };

    /**
     * Only the base handling runs; the reschedule screen's result is not used here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void initializeActivityReferences() {

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textviewMessage = findViewById(R.id.textViewMessage);

    }

    /**
     * Dismisses the progress dialog for any response, then acts only on the available-dates task.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_AVAILABLE_INSPECTION_DATES) {
            try {
                // A missing status, a status other than 200 or a null response falls through to
                // the snackbar below.
                if (accelaApiResponse.apiResponse != null && accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getString("status").equals("200")) {
                    try {
                        JSONArray fetchedInspectionArray = accelaApiResponse.apiResponse.getJSONArray("result");
                        // An empty result leaves arrayValuesAll as it was, which is null on the
                        // first load, so displayData shows the message view.
                        if (fetchedInspectionArray.length() > 0) {
                            arrayValuesAll = new ArrayList<String>();
                            for (int i = 0; i < fetchedInspectionArray.length(); i++) {
                                Date parsedDate = dateFormatServer.parse(fetchedInspectionArray.getString(i));
                                // Lower-cased so the weekday test below can use a fixed spelling,
                                // then upper-cased for display, so every row is in capitals.
                                String displayDate = dateFormatDisplay.format(parsedDate).toLowerCase();

                                // Saturday and Sunday are dropped. From a Friday, Saturday, Monday
                                // result, only the Friday and Monday rows remain.
                                if (!displayDate.contains("saturday") && !displayDate.contains("sunday")) {
                                    displayDate = displayDate.toUpperCase();
                                    arrayValuesAll.add(displayDate);
                                }


                            }


                        }
                    } catch (Exception e) {
                    }
                    displayData();
                    return;
                }

            } catch (Exception e) {
            }
            // Reached when the status is not 200 or there is no response. Shows the raw response
            // JSON, or the error message when there is no response.
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }


    }

    @Override
    public void displayData() {
        // Null means no usable dates arrived, so the message view is shown instead of the list.
        if (arrayValuesAll != null) {
            SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("EEEE, MM-dd-yyyy");
            try {
                // Converts the start date to the same uppercase display form as the rows so it can
                // be compared with the first row.
                currentDate = dateFormatDisplay.format(dateFormatServer.parse(currentDate)).toUpperCase();
                // The query start date is offered first, even when the server did not return it,
                // unless it falls on a weekend like the dates left out above. It is not added
                // twice when it already leads the list.
                if ((arrayValuesAll.isEmpty() || !currentDate.equalsIgnoreCase(arrayValuesAll.get(0))) && !currentDate.contains("SATURDAY") && !currentDate.contains("SUNDAY")) {
                    arrayValuesAll.add(0, currentDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Builds a new adapter over the shared value and selection lists; the click handler
            // updates the selection list.
            adapterStringSelection = new AdapterStringSelection(this, R.layout.rowstringselection, arrayValuesAll, arraySelectedValues);
            listView.setAdapter(adapterStringSelection);
            listView.setItemsCanFocus(true);
            adapterStringSelection.notifyDataSetChanged();
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the base behaviour runs, so the screen closes without setting a result.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();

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
     * Posts the response to the main looper, so the dialog and views are touched on the UI thread
     * whichever thread calls back.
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
