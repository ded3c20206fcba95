/*
 * Shows each row of one custom table of a record and lets the user edit, delete or add rows
 * through the Accela API. Data arrives as in the add screen: from the retained array after a
 * configuration change, or else from the Common statics, which are then cleared. The screen
 * switches between a read-only mode with the add button and an edit mode with submit, cancel and a
 * delete button on each row. Each row view is found again later by its row id tag. Submit and
 * delete both send the whole table payload, and the response, moved to the main thread, either
 * confirms and redraws or unmarks a pending delete.
 */
package com.cytario.accelabox.activities.customTablesASIT;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.CustomTable;
import com.cytario.accela.datastructures.CustomTableRow;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.CustomTableRowView;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;

public class ActivityCustomTableRows extends MyAppCompatActivity implements ActivityInterface, AccelaTask {


    /**
     * The same object is given to ActivityAddCustomTableRow, which appends new rows to this
     * table's list.
     */
    private CustomMeta customMeta;
    private CustomTable customTable;
    private Record record;

    Handler mainThreadHandler = null;
    ProgressDialog progressDialog;

    ScrollView scrollView;
    CustomFonts customFontsObject;
    LinearLayout linearLayoutMain;
    TextView textViewCustomTableTitle, textViewMessage;
    CardView progressCardView;
    AppCompatButton buttonSubmit;
    FloatingActionButton floatingActionButtonAdd;
    MenuItem menuItemEdit, menuItemCancel;
    /**
     * List index of the row awaiting delete confirmation or the server's reply; -1 means none. The
     * response handler uses it to tell a delete apart from a plain update.
     */
    int selectedIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customtable_rows);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        // The array order here (record, meta, table) differs from the add screen and must match
        // onRetainCustomNonConfigurationInstance below.
        record = retained != null ? (Record) retained[0] : Common.passingRecord;
        customMeta = retained != null ? (CustomMeta) retained[1] : Common.passingCustomMeta;
        customTable = retained != null ? (CustomTable) retained[2] : Common.passingCustomTable;
        Common.passingRecord = null;
        Common.passingCustomMeta = null;
        Common.passingCustomTable = null;
        displayData();
        disableEditing();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{record, customMeta, customTable};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, including a cancelled add. Rows the add screen
        // submitted were already appended to the shared table, so redrawing picks them up.
        super.onActivityResult(requestCode, resultCode, data);
        displayData();
        disableEditing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_with_cancel, menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        menuItemCancel = menu.findItem(R.id.menuItemCancel);
        disableEditing();
        // disableEditing runs again here because it uses menuItemCancel, which is set only from
        // this point. An empty table offers neither edit nor cancel, leaving only the add button.
        if (customTable.getArrayCustomTableRow().size() == 0) {
            menuItemCancel.setVisible(false);
            menuItemEdit.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Cancel also calls reset on each row view through disableEditing.
        if (itemId == R.id.menuItemEdit) {
            enableEditing();
        } else if (itemId == R.id.menuItemCancel) {
            disableEditing();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        textViewMessage = findViewById(R.id.textViewMessage);
        textViewCustomTableTitle = findViewById(R.id.textViewCustomTableTitle);
        progressCardView = findViewById(R.id.progressCardView);
        linearLayoutMain = findViewById(R.id.mainView);
        scrollView = findViewById(R.id.scrollView);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        floatingActionButtonAdd = findViewById(R.id.floatingActionButtonAdd);
        buttonSubmit.setOnClickListener(clickListener);
        floatingActionButtonAdd.setOnClickListener(clickListener);
    }

    @Override
    public void displayData() {
        try {
            textViewCustomTableTitle.setText(customMeta.getDisplayText());
            // Views are rebuilt from the list on every call, so after a removal the delete tags
            // are renumbered from 0.
            linearLayoutMain.removeAllViews();
            if (customTable.getArrayCustomTableRow().size() == 0) {
                textViewMessage.setVisibility(View.VISIBLE);
                menuItemCancel.setVisible(false);
                menuItemEdit.setVisible(false);
            } else {
                textViewMessage.setVisibility(View.GONE);
                for (int i = 0; i < customTable.getArrayCustomTableRow().size(); i++) {
                    CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(i);
                    if (customTableRow != null) {
                        CustomTableRowView customTableRowView = new CustomTableRowView(this, customMeta, customTableRow);
                        // The row id tag is how submit, resetCustomForms and the show/hide delete
                        // loops find this view again; the delete button gets the list index
                        // instead. A null row is skipped but still uses up its index, so the tags
                        // keep matching list positions.
                        customTableRowView.setTag(customTableRow.getId());
                        customTableRowView.imageButtonDelete.setTag(i);
                        customTableRowView.imageButtonDelete.setOnClickListener(clickListener);
                        linearLayoutMain.addView(customTableRowView);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.buttonSubmit) {
                submit();
            } else if (i == R.id.imageButtonDelete) {
                // Example: with three rows, tapping the second row's delete reads tag 1, so
                // selectedIndex stays 1 until the dialog's NO or the response handler clears it.
                selectedIndex = (int) v.getTag();
                String title = getString(R.string.title_Delete);
                String message = getString(R.string.questionDeleteCustomRow);
                String positiveButton = getString(R.string.title_buttonYES);
                String negativeButton = getString(R.string.title_buttonNO);
                UsefulMethods.displayAlertWithListeners(title, message, positiveButton, negativeButton, "", ActivityCustomTableRows.this, dialogClickListener);
            } else if (i == R.id.floatingActionButtonAdd) {
                // Handed over through statics that ActivityAddCustomTableRow reads and clears in
                // its onCreate. Passing this same customTable lets that screen append rows that
                // onActivityResult here then redraws.
                Common.passingCustomMeta = customMeta;
                Common.passingCustomTable = customTable;
                Common.passingRecord = record;
                Intent intent = new Intent(ActivityCustomTableRows.this, ActivityAddCustomTableRow.class);
                startActivityForResult(intent, AppConstants.REQUESTCODE_ADD_CUSTOMTABLEROW);
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed; other keys go on to the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void submit() {
        try {
            for (int i = 0; i < customTable.getArrayCustomTableRow().size(); i++) {
                CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(i);
                // findViewWithTag returns the first view whose tag equals the id. A row whose view
                // is not found keeps its stored values.
                CustomTableRowView customTableRowView = (CustomTableRowView) linearLayoutMain.findViewWithTag(customTableRow.getId());
                if (customTableRowView != null) {
                    customTableRowView.updateCustomTableRowFromUI();
                }
            }
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.messageUpdatingCustomTable), getResources().getString(R.string.messagePleaseWait), true, false);
            JSONArray jsonArray = new JSONArray();
            // The whole table goes in a one-element array, every row with its current status.
            jsonArray.put(customTable.getPayload());

            AccelaAPIs.updateReordCustomTables(record.getId(), jsonArray, this);
        } catch (Exception e) {

        }

    }

    /**
     * Read-only mode. resetCustomForms sits outside the try, so it still runs when a later step
     * throws; the steps in the try hide submit and cancel, grey and disable the views, and hide
     * the delete buttons.
     */
    public void disableEditing() {
        floatingActionButtonAdd.setVisibility(View.VISIBLE);
        resetCustomForms();
        try {
            buttonSubmit.setVisibility(View.GONE);
            menuItemCancel.setVisible(false);
            UsefulMethods.disableAllViewsInAViewWithGreyBackground(findViewById(R.id.mainView));
            UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView), R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorGrey));
            jumpScrollViewToTop();
            hideDeleteButtonInCustomTableRows();
        } catch (Exception e) {

        }
    }

    /**
     * Edit mode. Unlike disableEditing there is no try here, so the menu items must already exist;
     * it is reached from the menu or from a response handled after the menu was built.
     */
    public void enableEditing() {
        floatingActionButtonAdd.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.VISIBLE);
        menuItemEdit.setVisible(false);
        menuItemCancel.setVisible(true);
        UsefulMethods.enableAllViewsInAViewWithWhiteBackground(findViewById(R.id.mainView));
        UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView), R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        jumpScrollViewToTop();
        showDeleteButtonInCustomTableRows();
    }

    public void jumpScrollViewToTop() {
        // Posted so the scroll runs after the current call returns and the rebuilt views are laid
        // out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, linearLayoutMain.getTop());
            }
        });
    }

    public void resetCustomForms() {
        // Each row has its own try, so one failing row does not stop the rest.
        for (int i = 0; i < customTable.getArrayCustomTableRow().size(); i++) {
            try {
                CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(i);
                CustomTableRowView customTableRowView = (CustomTableRowView) linearLayoutMain.findViewWithTag(customTableRow.getId());
                if (customTableRowView != null) {
                    customTableRowView.reset();
                }
            } catch (Exception e) {

            }
        }
    }

    public void showDeleteButtonInCustomTableRows() {
        for (int i = 0; i < customTable.getArrayCustomTableRow().size(); i++) {
            try {
                CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(i);
                CustomTableRowView customTableRowView = (CustomTableRowView) linearLayoutMain.findViewWithTag(customTableRow.getId());
                if (customTableRowView != null) {
                    customTableRowView.imageButtonDelete.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    }

    public void hideDeleteButtonInCustomTableRows() {
        for (int i = 0; i < customTable.getArrayCustomTableRow().size(); i++) {
            try {
                CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(i);
                CustomTableRowView customTableRowView = (CustomTableRowView) linearLayoutMain.findViewWithTag(customTableRow.getId());
                if (customTableRowView != null) {
                    customTableRowView.imageButtonDelete.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
    }


    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // A delete only marks the row "delete" and sends the full table payload.
                        // The row is removed from the list later, in the response handler, after
                        // status "200"; on a failure the handler unmarks it.
                        CustomTableRow customTableRow = customTable.getArrayCustomTableRow().get(selectedIndex);
                        customTableRow.setStatus("delete");
                        progressDialog = ProgressDialog.show(ActivityCustomTableRows.this, getResources().getString(R.string.messageDeletingCustonTableRow), getResources().getString(R.string.messagePleaseWait), true, false);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(customTable.getPayload());
                        AccelaAPIs.updateReordCustomTables(record.getId(), jsonArray, ActivityCustomTableRows.this);
                    } catch (Exception e) {
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Clearing the pending index means a later successful submit is not taken as a
                    // delete.
                    selectedIndex = -1;
                    break;
            }
        }
    };


    private void handleAccelaResponseOnMainThread(final AccelaApiResponse accelaApiResponse) {
        // Reached after submit or a confirmed delete, and both create progressDialog before
        // sending.
        progressDialog.dismiss();
        progressCardView.setVisibility(View.GONE);
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMTABLES) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    if (accelaApiResponse.apiResponse.has("status")) {
                        String str = accelaApiResponse.apiResponse.getString("status");
                        if (str.equals("200")) {
                            UsefulMethods.displayAlert("Updated", "Customtable updated successfully.", "OK", this);
                            // A set index means this reply confirms a delete. Example: deleting
                            // index 1 of three rows leaves two, redrawn with tags 0 and 1 in edit
                            // mode; deleting the only row shows the empty message and switches to
                            // read-only.
                            if(selectedIndex!=-1) {
                                customTable.getArrayCustomTableRow().remove(selectedIndex);
                                selectedIndex=-1;
                                displayData();
                                if (customTable.getArrayCustomTableRow().size() == 0) {
                                    disableEditing();
                                } else {
                                    enableEditing();
                                }
                            }
                            // After a plain update the screen stays in edit mode.
                            setResult(RESULT_OK);
                            return;
                        }
                    }
                } catch (Exception e) {

                }
            }

            // A failed delete leaves its row an ordinary row again, so a later submit does not
            // delete it unasked.
            if (selectedIndex != -1) {
                customTable.getArrayCustomTableRow().get(selectedIndex).setStatus("update");
                selectedIndex = -1;
            }
            // Any non-200 outcome shows the raw response, or "null" if there was none, and returns
            // the screen to read-only.
            Snackbar.make(findViewById(android.R.id.content), String.valueOf(accelaApiResponse.apiResponse), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            disableEditing();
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
