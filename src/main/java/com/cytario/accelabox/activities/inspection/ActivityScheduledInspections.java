/*
 * Lists the scheduled inspections of one record and routes taps to other screens. The record comes
 * through the static Common.passingRecord and is kept across configuration changes through the
 * retained-instance hooks. A tap on a row passes that inspection to the checklist screen. The
 * condition button and the schedule image pass their tagged record to the conditions screen and
 * the inspection-type screen. Each hand-off goes through a static field in Common that the next
 * screen reads.
 */
package com.cytario.accelabox.activities.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionTypes;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.utilities.Common;

public class ActivityScheduledInspections extends MyAppCompatActivity {
    ListView listView;
    AdapterInspections adapterInspections;
    TextView textViewMessage;
    /**
     * Every method below depends on this being set in onCreate before displayData runs.
     */
    private Record record;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_inspections);
        //show back arrow on action bar
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();

        // After a rotation, the retained record is preferred because Common.passingRecord has
        // already been cleared. On a fresh start, the static field is used.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        // Clearing the static field makes sure a later screen does not pick up this record by
        // mistake.
        Common.passingRecord = null;

        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the current record to the next instance of this activity, which reads it back in
        // onCreate.
        return record;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        // The list position is used as an index into record.getScheduledInspections(), which is
        // the same list the adapter shows.
        listView.setOnItemClickListener( itemClickListener);
        textViewMessage = findViewById(R.id.textViewMessage);
    }
    /**
     * The view id tells the two buttons apart. Both read a Record from the view tag, which the
     * adapter set while binding the row.
     */
    private final View.OnClickListener clickListenerAdapterInspection = v -> {


        if (v.getId() == R.id.buttonRecordCondition) {
            Common.passingRecord = (Record) v.getTag() ;
            startActivityForResult(new Intent(getApplicationContext(), ActivityConditions.class), AppConstants.REQUESTCODE_CONDITIONS);
        } else if (v.getId() == R.id.imageViewScheduleInspection) {
            Record record = (Record)v.getTag();
            if (record != null ) {
                Common.passingRecord = record;
                Intent intent = new Intent(this, ActivityInspectionTypes.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_TYPES);
            }

        }
    };

    AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The inspection reaches the checklist screen through the static
                    // Common.passingInspection rather than through the intent.
                    Common.passingInspection = record.getScheduledInspections().get(position);
                    Intent intent = new Intent(ActivityScheduledInspections.this, ActivityInspectionChecklists.class);
                    startActivityForResult(intent, 49);
                }
            };


    public void displayData() {

        // A null or empty list shows the no-inspections message and sets no adapter, so the list
        // stays empty.
        if (record.getScheduledInspections() != null && record.getScheduledInspections().size() > 0)
        {

            // The last flag turns on the schedule image and the delete button stays hidden, so
            // this screen's listener only ever sees the condition and schedule views.
            adapterInspections= new AdapterInspections(this,  record.getScheduledInspections(), clickListenerAdapterInspection, false,true);
            listView.setAdapter(adapterInspections);
        } else {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getResources().getText(R.string.no_inspection_found));
        }

    }
}
