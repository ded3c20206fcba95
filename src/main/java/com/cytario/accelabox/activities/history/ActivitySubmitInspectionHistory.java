/*
 * Shows submitted inspections in an expandable list, with one group for each record custom id.
 * onCreate finds the views and creates the collections, registers a local broadcast receiver and
 * then builds the list. Each submit-queue broadcast rebuilds the groups from AppData. The group
 * list and the id-to-inspections map are shared by reference with ExpandableListViewAdapter, so a
 * rebuild changes them in place and then notifies the adapter. The receiver is unregistered in
 * onDestroy.
 */
package com.cytario.accelabox.activities.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.MyAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySubmitInspectionHistory extends MyAppCompatActivity {
    private List<String> listDataGroup;
    private HashMap<String, List<String>> listDataChild;
    /**
     * Maps a record custom id to its inspections in the order they were met; the adapter reads
     * this same map object.
     */
    private HashMap<String, List<Inspection>> listDataChildInspections;
    private ExpandableListViewAdapter expandableListViewAdapter;
    private ExpandableListView expandableListView;
    private int lastExpandedPosition = -1;
    TextView textViewMessage;

    /**
     * Any submit-queue broadcast triggers a full rebuild of the list.
     */
    private BroadcastReceiver receiverSubmitQueue = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayData();
        }
    };


    private void setNotificationListeners() {
        LocalBroadcastManager.getInstance(ActivitySubmitInspectionHistory.this).registerReceiver(receiverSubmitQueue, new IntentFilter(AppConstants.NotificationSubmitQueue));
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(ActivitySubmitInspectionHistory.this).unregisterReceiver(receiverSubmitQueue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_inspection_history);
        // Must run before displayData, which needs the lists and views created here.
        initializeActivityReferences();
        setNotificationListeners();
        displayData();
    }

    private void initializeActivityReferences() {
        this.textViewMessage = findViewById(R.id.text_view_message);
        this.textViewMessage.setText(getString(R.string.messageNoSubmitInspectionHistory));
        this.expandableListView = findViewById(R.id.expandableListView);
        listDataGroup = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataChildInspections = new HashMap<>();
    }

    /**
     * Groups the submitted inspections by record custom id; the message shows when there are none.
     */
    private void displayData() {
        // Cleared rather than replaced, because the adapter keeps references to these exact
        // objects.
        listDataGroup.clear();
        listDataChildInspections.clear();
        for (Inspection inspection : AppData.getData().submittedInspections) {
            String recordId = inspection.getRecordId().getCustomId();
            // A group is added on first sight of an id, so groups keep first-seen order: ids A, B,
            // A give groups [A, B], and A gets two children.
            if (!listDataChildInspections.containsKey(recordId)) {
                listDataGroup.add(recordId);
                listDataChildInspections.put(recordId, new ArrayList<>());
            }
            listDataChildInspections.get(recordId).add(inspection);
        }
        // The adapter is created once; later rebuilds only notify it.
        if (expandableListViewAdapter == null) {
            expandableListViewAdapter = new ExpandableListViewAdapter(this, listDataGroup, listDataChildInspections);
            expandableListView.setAdapter(expandableListViewAdapter);
        } else {
            expandableListViewAdapter.notifyDataSetChanged();
        }
        // The "no history" message shows only when no groups were built.
        textViewMessage.setVisibility(listDataGroup.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown so no broadcast reaches a destroyed
        // activity.
        removeNotificationListeners();
        super.onDestroy();
    }

}
