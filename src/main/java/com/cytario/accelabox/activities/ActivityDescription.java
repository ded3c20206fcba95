/*
 * Shows a record's description read-only and, once the edit menu item is chosen, lets the user
 * change it and send it to the Accela API. On first creation the record comes from
 * Common.passingRecord, which is then cleared; later recreations get it from the retained
 * non-configuration instance. The update button sends a JSON body holding the trimmed text through
 * AccelaAPIs.updateRecord, with this activity as the callback. onTaskCompleted posts the response
 * to a main-looper handler. The posted runnable shows the outcome, and on success stores the new
 * text in the record and closes the screen with RESULT_OK.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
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
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ActivityDescription extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    MenuItem menuItemEdit;
    EditText editText;
    AppCompatButton buttonUpdate;
    ProgressDialog progressDialog;
    private Record record;
    //UI handling
    Handler mainThreadHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // Created before the update button can be pressed, so a response always has a handler to
        // post to.
        mainThreadHandler = new Handler(getMainLooper());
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
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        // Fields start read-only each time the options menu is built; only the edit item enables
        // them.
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
        UsefulMethods.disableAllEditTextInView(findViewById(R.id.mainView));
        buttonUpdate.setVisibility(View.GONE);
    }

    public void enableEditing() {
        // The edit item hides itself once editing starts.
        menuItemEdit.setVisible(false);
        UsefulMethods.enableAllEditTextInView(findViewById(R.id.mainView));
        editText.requestFocus();
        buttonUpdate.setVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonUpdate) {
                if (!areFieldsValid()) {
                    return;
                }
                // Shows a progress dialog that cannot be cancelled.
                // handleAccelaResponseOnMainThread dismisses it first, whatever the response.
                progressDialog = ProgressDialog.show(ActivityDescription.this, getResources().getString(R.string.messageUpdatingDescription), getResources().getString(R.string.messagePleaseWait), true, false);
                JSONObject data = new JSONObject();
                try {
                    // The text is trimmed before sending, so "  New text " is sent as "New text".
                    data.put("description", editText.getText().toString().trim());
                } catch (Exception e) {
                }
                //Call API
                AccelaAPIs.updateRecord(record.getId(), data, AccelaConstants.TASK_ID_UPDATE_RECORD_DESCRIPTION, ActivityDescription.this);
            }
        }
    };

    //UI handling
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_DESCRIPTION) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    // Success means the string "200" in the status field. Any other value shows
                    // the response's errorMessage and leaves editing open.
                    if (accelaApiResponse.apiResponse.has("status")) {
                        //Success
                        if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                            UsefulMethods.displayAlert("", getString(R.string.messageDescriptionUpdated), getString(R.string.title_buttonOK), ActivityDescription.this);
                            record.setDescription(editText.getText().toString());
                            // The result is set before onBackPressed finishes the activity, so the
                            // caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            onBackPressed();
                            disableEditing();
                            return;
                        } else {
                            UsefulMethods.displayAlert(getString(R.string.messageDescriptionNotUpdated), accelaApiResponse.errorMessage, getString(R.string.title_buttonOK), ActivityDescription.this);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Reached when there is no response, it has no "status" field or reading it threw.
            // The raw response, or without one its error message, is then shown.
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    @Override
    public void initializeActivityReferences() {
        editText = findViewById(R.id.editText);
        buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(clickListener);
    }

    @Override
    public void displayData() {
        if (record.getDescription() != null) {
            editText.setText(record.getDescription());
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // Hands the response to the main looper so that dialog, alert and view work runs on the UI
        // thread, whichever thread calls onTaskCompleted.
        Runnable httpRequestMainThreadRunnable = () -> handleAccelaResponseOnMainThread(accelaApiResponse);
        mainThreadHandler.post(httpRequestMainThreadRunnable);
    }

    /**
     * checks if data fields are valid
     */
    private boolean areFieldsValid() {
        // Returns true for every input, so an empty description is still sent.
        return true;
    }
}
