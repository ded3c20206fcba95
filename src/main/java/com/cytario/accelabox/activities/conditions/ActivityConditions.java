/*
 * Lists the conditions of a record and opens a detail screen for the one tapped. The record comes
 * through Common.passingRecord, which is cleared after reading, and
 * onRetainCustomNonConfigurationInstance keeps it across configuration changes. A tap hands the
 * chosen condition to ActivityConditionDetail through Common.passingCondition and starts that
 * screen for a result; a successful result only redraws the existing rows. The back key, the
 * action bar home item and the system back all end in onBackPressed.
 */
package com.cytario.accelabox.activities.conditions;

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
import com.cytario.accelabox.activities.conditions.conditionDetail.ActivityConditionDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

public class ActivityConditions extends MyAppCompatActivity implements ActivityInterface {

    ListView listView;

    TextView textviewMessage;

    CustomFonts customFontsObject;

    AdapterCondition adapter;

    private Record record;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // Must run before displayData, which uses listView and textviewMessage.
        initializeActivityReferences();
        textviewMessage.setText(getResources().getString(R.string.messageNoConditionFound));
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
        // The record is not reloaded here; the adapter redraws from the same condition list, so
        // the rows show whatever that list now holds.
        if (resultCode == RESULT_OK) {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked
                onBackPressed();

                break;

            default:
                break;
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }


    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textviewMessage = findViewById(R.id.textViewMessage);
    }

    @Override
    public void displayData() {
        // Only a null list shows the no-condition message; an empty list hides the message and
        // leaves the list blank.
        if (record.getArrayConditions() != null) {
            adapter = new AdapterCondition(ActivityConditions.this, R.layout.row_condition_list, record.getArrayConditions());
            listView.setAdapter(adapter);
            textviewMessage.setVisibility(View.GONE);

        } else {
            textviewMessage.setVisibility(View.VISIBLE);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


            // The detail screen gets the condition through this static field, not an intent extra;
            // 42 is the request code, though onActivityResult checks only the result code.
            Common.passingCondition = record.getArrayConditions().get(position);
            Intent intent = new Intent(ActivityConditions.this, ActivityConditionDetail.class);
            startActivityForResult(intent, 42);


        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handled here so the back key takes the same path as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
