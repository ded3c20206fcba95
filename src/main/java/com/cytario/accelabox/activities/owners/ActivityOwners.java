/*
 * Lists the owners of one record and opens the detail screen for a tapped owner. The record
 * arrives through Common.passingRecord, using the same handoff as the detail screen: read it,
 * clear the slot, and retain it across configuration changes. displayData either attaches an
 * AdapterOwners backed by the record's own owner list, or shows a no-owners message. A tap copies
 * the chosen owner into Common.passingOwner before starting ActivityOwnerDetail, which takes the
 * owner from that slot. The back key is routed through onBackPressed.
 */
package com.cytario.accelabox.activities.owners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

public class ActivityOwners extends MyAppCompatActivity implements ActivityInterface {

    AdapterOwners adapterOwners;
    CustomFonts customFontsObject;
    ListView listView;
    TextView textviewMessage;
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        // A retained record wins after rotation. Otherwise the record is taken from the static
        // slot, which is then cleared so it is used only once.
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
            // The adapter exists only if displayData found owners. When the list was empty there
            // is nothing to refresh, and the null check avoids a NullPointerException.
            if (adapterOwners != null) {
                adapterOwners.notifyDataSetChanged();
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

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);

        listView.setOnItemClickListener(itemClickListener);

        textviewMessage = findViewById(R.id.textViewMessage);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void displayData() {

        // A null list and an empty list both take the message branch. For example, a record with 0
        // owners shows messageNoOwnerFound and sets no adapter.
        if (record.getArrayOwners() != null && record.getArrayOwners().size() > 0) {
            // The adapter shares the record's own list, so the position passed to onItemClick
            // indexes that same list.
            adapterOwners = new AdapterOwners(ActivityOwners.this, R.layout.row_contact_list, record.getArrayOwners());
            listView.setAdapter(adapterOwners);
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.messageNoOwnerFound));
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The slot must be filled before startActivity, because ActivityOwnerDetail reads it
            // in its onCreate and then clears it.
            Common.passingOwner = record.getArrayOwners().get(position);
            Intent intentForOwnerDetailActivity = new Intent(ActivityOwners.this, ActivityOwnerDetail.class);
            startActivity(intentForOwnerDetailActivity);
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true stops the default key handling, so a back press is not processed a
            // second time.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
