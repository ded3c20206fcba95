/*
 * Shows one contact of a record and lets the user edit and resubmit it. The record and contact
 * come from the instance kept across a configuration change or from the static Common hand-off
 * fields. All edits go to contactClone, a clone of the contact, so the object held by the record
 * stays unchanged until the server accepts the update. The edit menu item unlocks the fields and
 * shows the submit button. Submit copies the form into the clone and sends an update keyed by the
 * clone's record id and contact id. On a "200" status the original is replaced by the clone at the
 * front of the record's list, and the screen returns RESULT_OK and goes back.
 */
package com.cytario.accelabox.activities.contacts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Contact;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

public class ActivityContactDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    Handler mainThreadHandler = null;
    AppCompatButton buttonSubmitContact;
    TextView textViewContactType;
    ClearableEditText editTextOrgnaizationName;
    ClearableEditText editTextTitle;
    ClearableEditText editTextFirstName;
    ClearableEditText editTextMiddleName;
    ClearableEditText editTextLastName;
    ClearableEditText editTextPhone1;
    ClearableEditText editTextPhone2;
    ClearableEditText editTextPhone3;
    ClearableEditText editTextFax;
    ClearableEditText editTextEmail;
    SwitchCompat switchPrimary;
    ProgressDialog progressDialog;
    /**
     * The instance held in the record's contact list, used to find and remove it after a
     * successful update.
     */
    private Contact contact;
    /**
     * Receives every edit and is the object sent to the server.
     */
    private Contact contactClone;
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactdetail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();

        // The retained array holds the record at index 0 and the contact at index 1, the same
        // order onRetainCustomNonConfigurationInstance builds. The clone is rebuilt from contact
        // on each creation, so clone changes that were never submitted do not survive a rotation.
        // A contact must have been handed over, since clone is called on it.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        record = retained != null ? (Record) retained[0] : Common.passingRecord;
        contact = retained != null ? (Contact) retained[1] : Common.passingContact;
        contactClone = (Contact) contact.clone(this);
        Common.passingRecord = null;
        Common.passingContact = null;

        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The element order must match the casts in onCreate.
        return new Object[]{record, contact};
    }

    MenuItem menuItemEdit;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        // Kept so enableEditing can hide the item once editing starts.
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menuItemEdit:
                enableEditing();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Locks every text field under mainView and the primary switch, and hides the submit button;
     * the edit menu item is not shown again here.
     */
    public void disableEditing() {
        View mainView = findViewById(R.id.mainView);
        UsefulMethods.disableAllEditTextInView(mainView);
        View viewSwitchPrimary = findViewById(R.id.switchPrimary);
        UsefulMethods.disableAllSwitchesinView(viewSwitchPrimary);
        buttonSubmitContact.setVisibility(View.GONE);
    }


    /**
     * Reverses disableEditing and also hides the edit item, so editing cannot be started twice.
     */
    public void enableEditing() {
        menuItemEdit.setVisible(false);
        View mainView = findViewById(R.id.mainView);
        UsefulMethods.enableAllEditTextInView(mainView);
        View viewSwitchPrimary = findViewById(R.id.switchPrimary);
        UsefulMethods.enableAllSwitchesInView(viewSwitchPrimary);
        editTextOrgnaizationName.requestFocus();
        buttonSubmitContact.setVisibility(View.VISIBLE);
    }

    @Override
    public void initializeActivityReferences() {
        switchPrimary = findViewById(R.id.switchPrimary);
        // Toggling changes only the clone. The setChecked calls in displayData fire this too,
        // writing the clone's own value back to it.
        switchPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contactClone.setPrimary(true);
                } else {
                    contactClone.setPrimary(false);
                }
            }
        });
        textViewContactType = findViewById(R.id.textViewContactType);
        editTextOrgnaizationName = findViewById(R.id.editTextOrgnaizationName);
        editTextTitle = findViewById(R.id.editTextTitle);
        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextMiddleName = findViewById(R.id.editTextMiddleName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextPhone1 = findViewById(R.id.editTextPhone1);
        editTextPhone2 = findViewById(R.id.editTextPhone2);
        editTextPhone3 = findViewById(R.id.editTextPhone3);
        editTextFax = findViewById(R.id.editTextFax);
        editTextEmail = findViewById(R.id.editTextEmail);
        buttonSubmitContact = findViewById(R.id.buttonSubmitContact);
        buttonSubmitContact.setOnClickListener(clickListener);

        ScrollView scrollview = findViewById(R.id.scrollView);
        scrollview.smoothScrollTo(0, 0);
    }

    /**
     * The contact type is shown in a read-only TextView and is never changed on this screen; the
     * text fields and switch are filled from the clone.
     */
    @Override
    public void displayData() {
        if (contactClone.getContactType() != null) {
            textViewContactType.setText(contactClone.getContactType().getValue());
        }
        if (contactClone.isPrimary()) {
            switchPrimary.setChecked(true);
        } else {
            switchPrimary.setChecked(false);
        }
        editTextOrgnaizationName.setText(contactClone.getOrganizationName());
        editTextTitle.setText(contactClone.getTitle());
        editTextFirstName.setText(contactClone.getFirstName());
        editTextLastName.setText(contactClone.getLastName());
        editTextMiddleName.setText(contactClone.getMiddleName());
        editTextPhone1.setText(contactClone.getPhone1());
        editTextPhone2.setText(contactClone.getPhone2());
        editTextPhone3.setText(contactClone.getPhone3());
        editTextFax.setText(contactClone.getFax());
        editTextEmail.setText(contactClone.getEmail());
    }

    /**
     * Copies every field into the clone, shows a non-cancelable progress dialog, and sends the
     * update using the clone's record id and contact id. The result arrives through
     * onTaskCompleted.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonSubmitContact) {
                if (!areFieldsValid()) {
                    return;
                }

                contactClone.setOrganizationName(editTextOrgnaizationName.getText().toString());
                contactClone.setTitle(editTextTitle.getText().toString());
                contactClone.setFirstName(editTextFirstName.getText().toString());
                contactClone.setMiddleName(editTextMiddleName.getText().toString());
                contactClone.setLastName(editTextLastName.getText().toString());
                contactClone.setPhone1(editTextPhone1.getText().toString());
                contactClone.setPhone2(editTextPhone2.getText().toString());
                contactClone.setPhone3(editTextPhone3.getText().toString());
                contactClone.setFax(editTextFax.getText().toString());
                contactClone.setEmail(editTextEmail.getText().toString());

                progressDialog = ProgressDialog.show(ActivityContactDetail.this, getResources().getString(R.string.messageUpdatingContact),
                        getResources().getString(R.string.messagePleaseWait), true, false);
                AccelaAPIs.updateRecordContact(contactClone.getRecordID().getId(), contactClone.getId(),
                        contactClone.getPayLoad(), ActivityContactDetail.this);
            }
        }
    };

    /**
     * Every submission passes; there are no field rules yet.
     */
    private boolean areFieldsValid() {
        return true;
    }

    /**
     * Only the update task is handled. On a "200" status the original is removed from the record's
     * list by the list's Contact equality. If the clone is primary, the remaining contacts lose
     * their primary flag. The clone is then inserted at index 0, moving the edited contact to the
     * front. A present but different status shows an alert with errorMessage. A missing status, a
     * null response or a swallowed exception reaches the snackbar.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_CONTACT) {

            if (accelaApiResponse.apiResponse != null) {
                try {

                    if (accelaApiResponse.apiResponse.has("status")) {
                        if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                            int index = record.getArrayContacts().indexOf(contact);
                            record.getArrayContacts().remove(contact);
                            // if contact is primary, make others primary false
                            if (contactClone.isPrimary()) {
                                for (int i = 0; i < record.getArrayContacts().size(); i++) {
                                    record.getArrayContacts().get(i).setPrimary(false);
                                }
                            }
                            record.getArrayContacts().add(0, contactClone);
                            // RESULT_OK is set before onBackPressed so the caller receives it when
                            // this screen closes.
                            setResult(RESULT_OK);
                            onBackPressed();
                            disableEditing();
                            return;
                        } else {
                            UsefulMethods.displayAlert(getString(R.string.messageContactNotUpdated), accelaApiResponse.errorMessage, getString(R.string.title_buttonOK), this);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Do Nothing
                }
            }


            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(),
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();

        }
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        // Posts the response to the main looper, since UI updates and dialog dismissal must run on
        // the main thread.
        Runnable runnable = new Runnable() {
            public void run() {
                // All your UI code goes here
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }

        };
        mainThreadHandler.post(runnable);
    }
}
