/*
 * Shows the custom tables of one record and opens the rows screen for the table tapped. onCreate
 * takes the record from Common.passingRecord, or from the retained instance after a configuration
 * change, and clears the static. It then either shows the list at once or starts a metadata fetch
 * with this activity as the callback. The fetch result is posted to mainThreadHandler, so
 * displayData always runs on the UI thread. The tap handler maps list positions back through
 * arrayShownMeta and passes the record, metadata and table on through the Common statics.
 */
package com.cytario.accelabox.activities.customTablesASIT;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;

import java.util.ArrayList;

/**
 * Lists the custom tables (ASIT) of the record handed over through Common.passingRecord. The
 * table metadata is fetched first when missing. A row opens ActivityCustomTableRows for that table.
 */
public class ActivityCustomTables extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    ListView listView;
    TextView textviewMessage;
    View progressCardView;
    /**
     * Created in onCreate before any fetch starts, since onTaskCompleted posts through it.
     */
    Handler mainThreadHandler = null;
    private Record record;
    // Metadata of the tables shown, in row order. Metadata with no table on the record gets no row,
    // as in ActivityCustomForms.
    private final ArrayList<CustomMeta> arrayShownMeta = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        // After a rotation the retained record is used, because Common.passingRecord has been
        // cleared by then.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        // Clearing the static leaves this screen as the record's holder; it is set again only when
        // a table is opened.
        Common.passingRecord = null;
        if (record.isCustomTablesMetaFetched()) {
            displayData();
        } else {
            progressCardView.setVisibility(View.VISIBLE);
            // The spinner stays up until onTaskCompleted posts displayData, which hides it.
            record.fetchCustomTablesMetaDataFromBackEnd(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the record, with any metadata already fetched, across configuration changes.
        return record;
    }

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textviewMessage = findViewById(R.id.textViewMessage);
        progressCardView = findViewById(R.id.progressCardView);
        // Hidden by default; onCreate shows it only while a fetch runs.
        progressCardView.setVisibility(View.GONE);
    }

    @Override
    public void displayData() {
        progressCardView.setVisibility(View.GONE);
        // Cleared so that a repeated call does not double the rows.
        arrayShownMeta.clear();
        ArrayList<String> names = new ArrayList<>();
        if (record.getArrayCustomTablesMeta() != null) {
            for (CustomMeta customMeta : record.getArrayCustomTablesMeta()) {
                // Rows follow the metadata order and skip entries without a table: metadata A, B,
                // C with tables only for A and C gives two rows, and position 1 maps to C.
                if (record.getCustomTableByID(customMeta.getId()) != null) {
                    arrayShownMeta.add(customMeta);
                    names.add(customMeta.getDisplayText());
                }
            }
        }
        // A new adapter on each call replaces the earlier rows.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        if (names.size() > 0) {
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.messageNoCustomTableFound));
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes arrayShownMeta, not the record's full metadata list, because
            // skipped entries have no row.
            CustomMeta customMeta = arrayShownMeta.get(position);
            // The rows screen reads these three statics; the record is set again because onCreate
            // cleared it.
            Common.passingRecord = record;
            Common.passingCustomMeta = customMeta;
            Common.passingCustomTable = record.getCustomTableByID(customMeta.getId());
            startActivityForResult(new Intent(ActivityCustomTables.this, ActivityCustomTableRows.class), AppConstants.REQUESTCODE_CUSTOMTABLE_ROWS);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // The response is not read; displayData uses whatever metadata the record now holds and
        // shows the empty message when it has none.
        mainThreadHandler.post(this::displayData);
    }
}
