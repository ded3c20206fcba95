/*
 * Lists one Record's detail rows and sends each row to its own screen. The record comes from the
 * static slot Common.passingRecord, or from the retained instance after a rotation, and this
 * activity then owns it. Child screens get the very same object back through the slot. displayData
 * starts backend fetches for whatever the record lacks, with this activity as the AccelaTask, and
 * each reply only calls notifyDataSetChanged. On return from any child screen the list is redrawn,
 * and the scheduled inspections are fetched again when the inherited stackPopResultCode is
 * RESULT_OK.
 */
package com.cytario.accelabox.activities.recordDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.ActivityAddresses;
import com.cytario.accelabox.activities.ActivityDescription;
import com.cytario.accelabox.activities.ActivityNotes;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.contacts.ActivityContacts;
import com.cytario.accelabox.activities.customFormsASI.ActivityCustomForms;
import com.cytario.accelabox.activities.customTablesASIT.ActivityCustomTables;
import com.cytario.accelabox.activities.documents.ActivityDocuments;
import com.cytario.accelabox.activities.inspection.ActivityScheduledInspections;
import com.cytario.accelabox.activities.inspection.inspectionHistory.ActivityInspectionHistory;
import com.cytario.accelabox.activities.owners.ActivityOwners;
import com.cytario.accelabox.activities.relatedrecords.ActivityRelatedRecords;
import com.cytario.accelabox.activities.trustAccounts.ActivityTrustAccounts;
import com.cytario.accelabox.utilities.Common;

/**
 * Shows one record, handed over through Common.passingRecord, as the fixed rows of
 * RecordDetailUI. Missing documents, related records and scheduled inspections are fetched, and
 * each row with an arrow (and the Address row) opens its own screen with the same record.
 */
public class ActivityRecordDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    ListView listView;
    RecordDetailUI recordDetailUI;
    AdapterRecordDetail adapterRecordDetail;
    /**
     * Bound to the main looper; onTaskCompleted posts adapter refreshes through it so the list is
     * only changed on the UI thread.
     */
    Handler mainThreadHandler = null;
    /**
     * The same instance is handed to every child screen, so whatever a child changes on it shows
     * up here on the next redraw.
     */
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // Must exist before displayData below, because a fetch reply may arrive and post through
        // it.
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        // After a configuration change the previous instance hands its record back through
        // onRetainCustomNonConfigurationInstance; on a fresh start this is null and the static
        // slot is used.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        // The slot is emptied right after reading, so it holds a record only between a row click
        // and the start of the next screen.
        Common.passingRecord = null;
        displayData();
    }

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        // itemClickListener is set by a field initializer, so it already exists when onCreate
        // runs.
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.textViewMessage).setVisibility(View.GONE);
    }

    @Override
    public void displayData() {
        // Only what is missing is fetched; each reply redraws the counts from the record.
        if (!record.isDocumentsFetched()) {
            record.fetchDocumentsFromBackEnd(this);
        }
        if (!record.isRelatedRecordsFetched()) {
            record.fetchRelatedRecordsFromBackEnd(this);
        }
        // An empty list counts as not loaded, so a record with no scheduled inspections is queried
        // again on every displayData; the fetched flag is cleared before the request starts.
        if (record.getScheduledInspections().size() <= 0) {
            record.setFetchedScheduledInspections(false);
            record.fetchScheduledInspectionsFromBackEnd(this);
        }
        // The click listener looks titles up by position in this same list, so the adapter and the
        // listener must keep sharing recordDetailUI.arraylistRecordDetailItems.
        recordDetailUI = RecordDetailUI.getRecordDetailUI(getApplicationContext());
        adapterRecordDetail = new AdapterRecordDetail(this, R.layout.row_recorddetail, recordDetailUI.arraylistRecordDetailItems, record);
        listView.setAdapter(adapterRecordDetail);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Titles are matched exactly, case included, so "REPORTS" and "Owners" must be spelt
            // as the rows give them; an unmatched title leaves screen null and the tap does
            // nothing.
            String title = recordDetailUI.arraylistRecordDetailItems.get(position).getTitle();
            Class<?> screen = null;
            // onActivityResult never reads the request code, so every screen's return is handled
            // alike.
            int requestCode = 0;
            if (title.equals("INSPECTION HISTORY")) {
                screen = ActivityInspectionHistory.class;
                requestCode = AppConstants.REQUESTCODE_INSPECTION_HISTORY;
            } else if (title.equals("REPORTS")) {
                screen = ActivityDocuments.class;
                requestCode = AppConstants.REQUESTCODE_DOCUMENTS;
            } else if (title.equals("SCHEDULED INSPECTIONS")) {
                screen = ActivityScheduledInspections.class;
                requestCode = AppConstants.REQUESTCODE_SCHEDULED_INSPECTIONS;
            } else if (title.equals("Owners")) {
                screen = ActivityOwners.class;
                requestCode = AppConstants.REQUESTCODE_OWNERS;
            } else if (title.equals("Contacts")) {
                screen = ActivityContacts.class;
                requestCode = AppConstants.REQUESTCODE_CONTACTS;
            } else if (title.equals("Address")) {
                screen = ActivityAddresses.class;
                requestCode = AppConstants.REQUESTCODE_ADDRESSES;
            } else if (title.equals("Conditions")) {
                screen = ActivityConditions.class;
                requestCode = AppConstants.REQUESTCODE_CONDITIONS;
            } else if (title.equals("Trust Accounts")) {
                screen = ActivityTrustAccounts.class;
                requestCode = 20;
            } else if (title.equals("Related Records")) {
                screen = ActivityRelatedRecords.class;
                requestCode = 18;
            } else if (title.equals("Custom Forms (ASI)")) {
                screen = ActivityCustomForms.class;
                requestCode = AppConstants.REQUESTCODE_CUSTOMFORMS;
            } else if (title.equals("Custom Tables (ASIT)")) {
                screen = ActivityCustomTables.class;
                requestCode = AppConstants.REQUESTCODE_CUSTOMTABLES;
            } else if (title.equals("Description")) {
                screen = ActivityDescription.class;
                requestCode = AppConstants.REQUESTCODE_DESCRIPTION;
            } else if (title.equals("Notes")) {
                screen = ActivityNotes.class;
                requestCode = AppConstants.REQUESTCODE_NOTES;
            }
            if (screen != null) {
                // The record goes back into the static slot just before the screen starts, the
                // same hand-off this activity read in onCreate.
                Common.passingRecord = record;
                startActivityForResult(new Intent(ActivityRecordDetail.this, screen), requestCode);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not consulted; only the inherited stackPopResultCode
        // decides below.
        super.onActivityResult(requestCode, resultCode, data);
        // A schedule or reschedule pops back here with RESULT_OK, so the scheduled inspections
        // are fetched again. Any other return only redraws the counts.
        if (stackPopResultCode == RESULT_OK) {
            // Resetting it to RESULT_CANCELED keeps the next return from fetching again.
            stackPopResultCode = RESULT_CANCELED;
            record.fetchScheduledInspectionsFromBackEnd(this);
        }
        // Runs for every return, OK or not.
        adapterRecordDetail.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, so no menu item falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // Called once per finished fetch: up to three from displayData, plus one per OK return.
        // The response itself is ignored and only the list is redrawn.
        mainThreadHandler.post(() -> adapterRecordDetail.notifyDataSetChanged());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the record to the next instance after a rotation, where onCreate reads it back.
        return record;
    }
}
