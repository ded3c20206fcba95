/*
 * Lists the addresses of one record and opens a detail screen for the tapped address. The record
 * arrives through the static Common.passingRecord, which is cleared once read. After a
 * configuration change, the same record comes back through the retained non-configuration
 * instance, because the static is null by then. Tapping a row puts the record and the chosen
 * address back into the statics, then launches the detail activity for a result; an OK result
 * redraws the list.
 */
package com.cytario.accelabox.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.adapters.AdapterAddresses;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

public class ActivityAddresses extends MyAppCompatActivity implements ActivityInterface {

    ListView listView;
    AdapterAddresses adapterAddresses;
    CustomFonts customFontsObject;
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return record;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (adapterAddresses != null) {
                // Redraws the rows from the list the adapter already holds, so changes the detail
                // screen made to those same objects become visible without a new adapter. The
                // adapter is null when the record had no address list.
                adapterAddresses.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Common.passingRecord = record;
            // The row position indexes directly into getArrayAddresses, the same list that
            // displayData gave to the adapter.
            Common.passingAddress = record.getArrayAddresses().get(position);
            Intent i = new Intent(ActivityAddresses.this, ActivityAddressDetail.class);
            startActivityForResult(i, AppConstants.REQUESTCODE_ADDRESS_DETAIL);
        }
    };

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void displayData() {
        // With a null address list no adapter is set, and the list stays empty.
        if (record.getArrayAddresses() != null) {
            adapterAddresses = new AdapterAddresses(this, R.layout.rowaddress, record.getArrayAddresses());
            listView.setAdapter(adapterAddresses);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
