/*
 * Lists the checklists of the inspection held in Common.passingInspection and opens the item
 * screen for the one tapped. onCreate reads that shared inspection. If its checklists are already
 * fetched it shows them at once; otherwise it loads them from the back end behind a progress
 * dialog and shows them on the UI thread. A tap puts the chosen checklist in ChecklistManager and
 * starts ActivityInspectionChecklistItems, passing on the ReadOnly flag. When that screen returns
 * RESULT_OK this list closes too. The menu can also open the inspection history for the
 * inspection's record.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.inspection.inspectionHistory.ActivityInspectionHistory;
import com.cytario.accelabox.utilities.Common;

public class ActivityInspectionChecklists extends MyAppCompatActivity {
    ListView listView;
    TextView textViewMessage;
    AdapterChecklists adapterChecklists;
    /**
     * Read from the ReadOnly extra and passed both to the adapter, where it hides the
     * modified-count badges, and to the checklist-items screen.
     */
    boolean readOnly;
    private Record record;
    private Inspection inspection;

    /**
     * The position i indexes the inspection's checklist list directly, which matches the rows
     * because displayData builds the adapter from that same list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Sets the shared inspection field again before launching, next to the checklist
            // selected in ChecklistManager.
            Common.passingInspection = inspection;
            ChecklistManager.getInstance().setSelectedChecklist(inspection.getArrayListChecklists().get(i));
            Intent intent = new Intent(ActivityInspectionChecklists.this, ActivityInspectionChecklistItems.class);
            intent.putExtra("ReadOnly", readOnly);
            startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_CHECKLIST_ITEMS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        readOnly = getIntent().getBooleanExtra("ReadOnly", false);
        initializeActivityReferences();
        // Common.passingInspection must be set before this activity starts; its record is kept for
        // the history menu entry.
        inspection = Common.passingInspection;
        record = inspection.getRecord();
        if (inspection.isChecklistsFetched()) {
            displayData();
        } else {
            showProgressDialog("Please wait", "Loading Checklists");
            // displayData changes views, so the callback posts it to the UI thread with
            // runOnUiThread rather than calling it directly.
            inspection.fetchInspectionChecklistsFromBackEnd(response -> {
                hideProgressDialog();
                runOnUiThread(ActivityInspectionChecklists.this::displayData);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter only exists when at least one checklist was displayed
        if (adapterChecklists != null)
            adapterChecklists.notifyDataSetChanged();
        // RESULT_OK from the checklist-items screen closes this list as well; any other result
        // leaves the refreshed list showing.
        if (resultCode == RESULT_OK && requestCode == AppConstants.REQUESTCODE_INSPECTION_CHECKLIST_ITEMS)
            finish();
    }

    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        textViewMessage = findViewById(R.id.textViewMessage);
    }

    /**
     * Shows the list when there is at least one checklist, otherwise hides it and shows the
     * no-checklist message; with zero checklists no adapter is created.
     */
    public void displayData() {
        if (inspection.getArrayListChecklists().size() > 0) {
            adapterChecklists = new AdapterChecklists(ActivityInspectionChecklists.this, R.layout.row_checklist, inspection.getArrayListChecklists(), readOnly);
            listView.setAdapter(adapterChecklists);
            textViewMessage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            textViewMessage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            textViewMessage.setText(getString(R.string.message_no_inspection_checklist));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_inspection_checklist, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.inspection_history){
            // Puts the inspection's record in the shared Common.passingRecord field before
            // starting the history screen.
            Common.passingRecord = record;
            startActivityForResult(new Intent(this, ActivityInspectionHistory.class), AppConstants.REQUESTCODE_INSPECTION_HISTORY);
        }
        // Returns true for every item, including items that match neither branch.
        return true;
    }
}
