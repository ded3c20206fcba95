/*
 * Lets the user fill in one new row of a custom table and send it to the Accela API for a record.
 * onCreate takes the meta, table and record from the instance kept over a configuration change, or
 * else from static fields in Common that the launching screen sets, and then clears those statics
 * so they are read once. displayData builds an empty row from the meta's fields, marks it "add"
 * and shows it in a CustomTableRowView; the submit button copies the UI into the row and sends it.
 * The API result comes back through onTaskCompleted and is moved to the main thread. There it
 * either offers to add another row or shows the raw response.
 */
package com.cytario.accelabox.activities.customTablesASIT;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.CustomTable;
import com.cytario.accela.datastructures.CustomTableRow;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.CustomTableRowView;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

public class ActivityAddCustomTableRow extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    /**
     * Set in onCreate and handed on over a configuration change by
     * onRetainCustomNonConfigurationInstance. customTable is the same object the list screen
     * holds, so a row added to its list shows up there too.
     */
    private CustomMeta customMeta;
    private CustomTable customTable;
    /**
     * The row being edited. displayData replaces it with a fresh empty row on each call, so after
     * "add more" the form starts blank.
     */
    private CustomTableRow customTableRow;
    private Record record;

    private CustomTableRowView customTableRowView;

    /**
     * Bound to the main looper in onCreate; onTaskCompleted posts API results through it.
     */
    Handler mainThreadHandler = null;
    /**
     * Created by submit before each request, so it exists by the time the response handler
     * dismisses it.
     */
    ProgressDialog progressDialog;

    ScrollView scrollView;
    CustomFonts customFontsObject;
    LinearLayout linearLayoutMain;
    TextView textViewCustomTableTitle;
    CardView progressCardView;
    AppCompatButton buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcustomtablerow);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        // Non-null only when the activity is recreated after a configuration change. Its index
        // order (meta, table, record) must match onRetainCustomNonConfigurationInstance.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        customMeta = retained != null ? (CustomMeta) retained[0] : Common.passingCustomMeta;
        customTable = retained != null ? (CustomTable) retained[1] : Common.passingCustomTable;
        record = retained != null ? (Record) retained[2] : Common.passingRecord;
        // Cleared after reading so a later screen cannot pick up these objects; on recreation the
        // retained array supplies them instead.
        Common.passingCustomMeta = null;
        Common.passingCustomTable = null;
        Common.passingRecord = null;
        displayData();
        enableEditing();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the same three instances to the recreated activity, in the index order onCreate
        // reads.
        return new Object[]{customMeta, customTable, record};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar home arrow acts as back. Every item returns true, so all selections
            // count as handled.
            case android.R.id.home : {
                onBackPressed();
            }
            break;
        }
        return true;
    }



    @Override
    public void initializeActivityReferences() {
        textViewCustomTableTitle = findViewById(R.id.textViewCustomTableTitle);
        progressCardView = findViewById(R.id.progressCardView);
        linearLayoutMain = findViewById(R.id.mainView);
        scrollView = findViewById(R.id.scrollView);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);
    }

    @Override
    public void displayData() {
        try {
            // Clearing first means a second call, after "add more", shows only the new blank row.
            // Any exception below is swallowed and leaves whatever was built so far.
            linearLayoutMain.removeAllViews();
            textViewCustomTableTitle.setText(customMeta.getDisplayText());
            customTableRow = new CustomTableRow(customMeta.getArrayFields());
            customTableRow.setStatus("add");
            customTableRowView = new CustomTableRowView(this,customMeta,customTableRow);
            linearLayoutMain.addView(customTableRowView);
        }
        catch (Exception e) {

        }
    }
    private void submit() {
        // Pulls the field values out of the view into customTableRow before the row is shared or
        // serialised.
        customTableRowView.updateCustomTableRowFromUI();
        // The row joins the caller's shared table list, which the caller later redraws. The request
        // carries only this row, so rows added before "add more?" are not added again.
        customTable.getArrayCustomTableRow().add(customTableRow);
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.messageAddingCustomTableRow), getResources().getString(R.string.messagePleaseWait), true, false);
        JSONArray jsonArray = new JSONArray();
        // The throwaway table is built from a JSON object whose only key is "id", set to
        // customTable's id.
        CustomTable newRows = new CustomTable(new JSONObject(Collections.singletonMap("id", customTable.getId())));
        newRows.getArrayCustomTableRow().add(customTableRow);
        jsonArray.put(newRows.getPayload());
        // This activity is passed as the callback, so the result arrives later through
        // onTaskCompleted.
        AccelaAPIs.updateReordCustomTables(record.getId(), jsonArray,this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.buttonSubmit) {
                submit();
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed. Other keys go on to the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called after each displayData, so every newly built blank row is editable; dropdown icons
     * get the primary colour.
     */
    public void enableEditing() {
        buttonSubmit.setVisibility(View.VISIBLE);
        UsefulMethods.enableAllViewsInAViewWithWhiteBackground(findViewById(R.id.mainView));
        UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView),R.id.imageViewForclearableEditTextWithDropDown,ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
        jumpScrollViewToTop();
    }

    public void jumpScrollViewToTop() {
        // Posted to the view's queue rather than run at once, so the scroll happens after the
        // current call returns and the new views are laid out.
        scrollView.post(new Runnable() {
            @Override public void run() {
                scrollView.scrollTo(0, linearLayoutMain.getTop());
            }
        });
    }
    /**
     * Runs on the main thread. Responses with any other task id only hide the progress UI.
     */
    private void handleAccelaResponseOnMainThread(final AccelaApiResponse accelaApiResponse) {
        progressDialog.dismiss();
        progressCardView.setVisibility(View.GONE);
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMTABLES) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    if (accelaApiResponse.apiResponse.has("status")) {
                        String str = accelaApiResponse.apiResponse.getString("status");
                        // Status is compared as the string "200". Any other value, a missing key
                        // or a JSON error falls through to the Snackbar.
                        if (str.equals("200")) {
                            //Reload the Customtable
                            AccelaAPIs.getRecordCustomTable(record.getId(),customTable.getId(),null);
                            new MaterialDialog.Builder(this)
                                    .title("Custom Table Row")
                                    .content("Custom Table Row added successfully. Do you want to add more?")
                                    .positiveText("Yes")
                                    .negativeText("NO")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            displayData();
                                            enableEditing();
                                            // Yes
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // NO
                                            finish();
                                        }
                                    })
                                    .show();
                            // RESULT_OK is set once one row succeeds, whether the user then adds
                            // more or leaves; the list screen redraws on any result anyway.
                            setResult(RESULT_OK);
                            return;
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Shows the raw response text, or "null" when there was none.
            Snackbar.make(findViewById(android.R.id.content), String.valueOf(accelaApiResponse.apiResponse), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }
    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        mainThreadHandler.post(runnable);
    }
}
