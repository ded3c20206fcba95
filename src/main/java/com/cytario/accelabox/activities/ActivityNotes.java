package com.cytario.accelabox.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;

import org.json.JSONObject;

/**
 * Shows a record's short notes and lets the user edit them and send them to the server, the same
 * way ActivityDescription does for the description. The record arrives through
 * Common.passingRecord, which is cleared afterwards.
 */
public class ActivityNotes extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    MenuItem menuItemEdit;
    EditText editText;
    AppCompatButton buttonUpdate;
    private Record record;
    Handler mainThreadHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        record = Common.passingRecord;
        Common.passingRecord = null;
        displayData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        disableEditing();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menuItemEdit) {
            enableEditing();
        }
        return true;
    }

    public void disableEditing() {
        menuItemEdit.setVisible(true);
        UsefulMethods.disableAllEditTextInView(findViewById(R.id.mainView));
        buttonUpdate.setVisibility(View.GONE);
    }

    public void enableEditing() {
        menuItemEdit.setVisible(false);
        UsefulMethods.enableAllEditTextInView(findViewById(R.id.mainView));
        editText.requestFocus();
        buttonUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void initializeActivityReferences() {
        editText = (EditText) findViewById(R.id.editText);
        editText.setHint(R.string.hint_notes);
        buttonUpdate = (AppCompatButton) findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(view -> {
            showProgressDialog(getString(R.string.messageUpdatingNotes), getString(R.string.messagePleaseWait));
            JSONObject data = new JSONObject();
            try {
                data.put("shortNotes", editText.getText().toString().trim());
            } catch (Exception e) {
            }
            AccelaAPIs.updateRecord(record.getId(), data, AccelaConstants.TASK_ID_UPDATE_RECORD_DESCRIPTION, ActivityNotes.this);
        });
    }

    @Override
    public void displayData() {
        editText.setText(record.getShortNotes());
    }

    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        hideProgressDialog();
        try {
            if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                record.setShortNotes(editText.getText().toString().trim());
                UsefulMethods.displayAlert("", getString(R.string.messageNotesUpdated), getString(R.string.title_buttonOK), ActivityNotes.this);
                setResult(RESULT_OK);
                disableEditing();
                return;
            }
        } catch (Exception e) {
        }
        UsefulMethods.displayAlert(getString(R.string.messageNotesNotUpdated), accelaApiResponse.errorMessage, getString(R.string.title_buttonOK), ActivityNotes.this);
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        mainThreadHandler.post(() -> handleAccelaResponseOnMainThread(accelaApiResponse));
    }
}
