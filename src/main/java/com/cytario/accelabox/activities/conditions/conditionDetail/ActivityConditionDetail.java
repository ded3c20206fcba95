/*
 * Shows the fields of one condition as a list. onCreate reads the condition that the caller left
 * in the static Common.passingCondition and clears Common.passingRecord. It then builds a fresh
 * nine-row layout from ConditionDetailUI and passes both to AdapterConditionDetail, which fills
 * each row from the condition. Results of background Accela tasks arrive through onTaskCompleted
 * on any thread and are posted to the main looper, where three task IDs cause the list to redraw.
 * The toolbar home button and the back key both end the activity.
 */
package com.cytario.accelabox.activities.conditions.conditionDetail;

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
import com.cytario.accela.datastructures.Condition;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;

public class ActivityConditionDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    TextView textViewMessage;
    ListView listView;
    AdapterConditionDetail adapterConditionDetail;
    ConditionDetailUI conditionDetailUI;
    /**
     * Bound to the main looper in onCreate. onTaskCompleted posts through it, so it relies on
     * onCreate having run first.
     */
    Handler mainThreadHandler = null;    
    private Condition condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditiondetail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());

        initializeActivityReferences();
        conditionDetailUI = ConditionDetailUI.getConditionDetailUI(getApplicationContext());
        // The condition must be placed in Common before this activity starts. It is read once here
        // and kept in the field.
        condition = Common.passingCondition;
        // Clears the shared record slot. The condition slot is left as it is.
        Common.passingRecord = null;
        // displayData needs listView from initializeActivityReferences and the row list from
        // ConditionDetailUI, so it has to come after both.
        displayData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the rows after returning from another activity, because the adapter reads the
        // condition fields again in each getView. The null check guards against the adapter not
        // having been built yet.
        if (adapterConditionDetail != null)
            adapterConditionDetail.notifyDataSetChanged();
    }

    @Override
    public void initializeActivityReferences() {
        textViewMessage = findViewById(R.id.textViewMessage);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void displayData() {
        // The adapter shares this ConditionDetailUI's list object, so the row count and order come
        // from that list.
        adapterConditionDetail = new AdapterConditionDetail(this, R.layout.row_recorddetail, conditionDetailUI.arraylistConditionDetailItems,condition);
        listView.setAdapter(adapterConditionDetail);
    }

    /**
     * Called only on the main thread, through onTaskCompleted. Each of the three task IDs just
     * redraws the rows from the current condition, and any other ID is ignored.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_SCHEDULED_INSPECTIONS_BY_RECORD_ID) {
            adapterConditionDetail.notifyDataSetChanged();
        }
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_RELATED_RECORDS) {
            adapterConditionDetail.notifyDataSetChanged();
        }

        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS) {
            adapterConditionDetail.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here and sent through onBackPressed, so it behaves the same
            // as the home button.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        // Keys other than back go on to the superclass handler.
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ConditionDetailUI.ConditionDetailItem conditionDetailItem = ConditionDetailUI.getConditionDetailUI(getApplicationContext()).arraylistConditionDetailItems.get(i);
        }
    };

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // The response may arrive on a worker thread, but views may only be touched on the main
        // thread, so handling is deferred through mainThreadHandler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        mainThreadHandler.post(runnable);
    }
}
