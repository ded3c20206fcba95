/*
 * Screen for adding contacts to one record, one at a time. The record comes either from the
 * instance kept across a configuration change or from the static Common.passingRecord hand-off.
 * The user picks a contact type in a single-choice dialog. If the types are not cached yet, they
 * are fetched first and the result callback opens the dialog. On submit, the form is copied into
 * contact and sent with addRecordContact. The response is posted to the main thread, and on a
 * "200" status the contact is added to the record and the user is asked whether to add another.
 */
package com.cytario.accelabox.activities.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Contact;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAddContact extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    /**
     * Created in onCreate before any request can be sent; onTaskCompleted posts through it so
     * response handling runs on the main looper whatever thread delivers the result.
     */
    Handler mainThreadHandler = null;
    AppCompatButton buttonAddContact;
    ClearableEditText editTextContactType;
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
    /**
     * The contact being built. After each successful add it is replaced by a fresh one that keeps
     * the previous type and primary flag.
     */
    private Contact contact = new Contact();
    /**
     * Its id is sent with the add request, and its contact list is updated in place when the
     * server accepts the contact.
     */
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcontact);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        // Runs when a contact-type fetch result is published, tied to this activity's lifecycle by
        // observe(this, ...). It dismisses the progress dialog opened by the type field's touch
        // handler. Any "message" other than "success" is shown in a snackbar before the type list
        // is checked.
        AppNotifications.getInstance().getContactsReceivedLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> result) {
                progressDialog.dismiss();
                String message = result.get("message");
                if (!message.equals("success")) {
                    Snackbar.make(findViewById(android.R.id.content), message,
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                // openSelectContactTypesDialog reads the size of the cached list, so a list still
                // null after the fetch ends in an alert instead.
                if (AccelaConstants.getArrayContactTypes() == null) {
                    // to do cater this case
                    UsefulMethods.displayAlert("", "No contact types found. ", getString(R.string.title_buttonOK), ActivityAddContact.this);
                } else {
                    openSelectContactTypesDialog();
                }
            }
        });

        // After a rotation the retained record wins; on first launch it comes from the static
        // hand-off field, which is cleared right after so the slot holds the record only during
        // the hand-off.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;
        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();

        displayData();
    }

    /**
     * Only the record survives a configuration change; the contact under construction and its type
     * choice do not.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return record;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the action bar shows no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        switchPrimary = findViewById(R.id.switchPrimary);
        // The switch writes straight into contact, so the flag is set before submit, while text
        // fields are copied only on click.
        switchPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contact.setPrimary(true);
                } else {
                    contact.setPrimary(false);
                }
            }
        });
        editTextContactType = findViewById(R.id.editTextContactType);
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
        buttonAddContact = findViewById(R.id.buttonAddContact);
        buttonAddContact.setOnClickListener(clickListener);

        ScrollView scrollview = findViewById(R.id.scrollView);
        scrollview.smoothScrollTo(0, 0);
        OnEditTextDonePressCloseKeyboardAndHideCursor(editTextEmail);

        // The type field acts as a picker: returning true consumes every touch, so it is never
        // edited by typing. On ACTION_UP, missing types trigger a fetch whose result reaches the
        // observer above; otherwise the dialog opens directly.
        editTextContactType.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (AccelaConstants.getArrayContactTypes() == null) {
                        // The dialog is indeterminate and not cancelable, so it stays until a
                        // result callback dismisses it.
                        progressDialog = ProgressDialog.show(ActivityAddContact.this, getResources().getString(R.string.messageFetchingContactTypes),
                                getResources().getString(R.string.messagePleaseWait), true, false);
                        AccelaAPIs.getContactTypes(AccelaConstants.MODULE);
                    } else {
                        openSelectContactTypesDialog();
                    }
                }
                return true;
            }
        });

        // Focus goes to the type field with its cursor hidden, so the field reads as a selector
        // rather than an input.
        editTextContactType.requestFocus();
        editTextContactType.setCursorVisible(false);
    }

    /**
     * Shared by the type fetch and the add request; each result callback dismisses whichever
     * dialog was shown last.
     */
    ProgressDialog progressDialog;
    /**
     * Same handling as the LiveData observer, but the result map is read from the "data"
     * serializable extra of a local broadcast. It only receives while registered through
     * setNotificationListeners.
     */
    private BroadcastReceiver receiverContactsReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressDialog.dismiss();
            HashMap<String, String> result = (HashMap<String, String>) intent.getSerializableExtra("data");
            String message = result.get("message");
            if (!message.equals("success")) {
                Snackbar.make(findViewById(android.R.id.content), message,
                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            if (AccelaConstants.getArrayContactTypes() == null) {
                // to do cater this case
                UsefulMethods.displayAlert("", "No contact types found. ", getString(R.string.title_buttonOK), ActivityAddContact.this);
            } else {
                openSelectContactTypesDialog();
            }
        }
    };

    /**
     * Listens for AppConstants.NotificationContactsReceived on the app-local broadcast manager;
     * each registration needs a matching removeNotificationListeners call.
     */
    private void setNotificationListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverContactsReceived,
                new IntentFilter(AppConstants.NotificationContactsReceived));

    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverContactsReceived);

    }

    @Override
    public void displayData() {
    }

    /**
     * Submit flow: validate, copy every text field into contact (blank fields become empty
     * strings), show a progress dialog, then send the add request with this activity as callback.
     * The outcome arrives later through onTaskCompleted.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonAddContact) {
                if (!areFieldsValid()) {
                    return;
                }

                contact.setOrganizationName(editTextOrgnaizationName.getText().toString());
                contact.setTitle(editTextTitle.getText().toString());
                contact.setFirstName(editTextFirstName.getText().toString());
                contact.setMiddleName(editTextMiddleName.getText().toString());
                contact.setLastName(editTextLastName.getText().toString());
                contact.setPhone1(editTextPhone1.getText().toString());
                contact.setPhone2(editTextPhone2.getText().toString());
                contact.setPhone3(editTextPhone3.getText().toString());
                contact.setFax(editTextFax.getText().toString());
                contact.setEmail(editTextEmail.getText().toString());

                progressDialog = ProgressDialog.show(ActivityAddContact.this, getResources().getString(R.string.messageAddingContact),
                        getResources().getString(R.string.messagePleaseWait), true, false);
                AccelaAPIs.addRecordContact(record.getId(), contact.getPayLoad(), ActivityAddContact.this);
            }
        }
    };

    /**
     * Only the text fields are cleared. The type field and primary switch keep their values,
     * matching the fresh contact that inherits type and primary after a successful add.
     */
    public void createNewContact() {
        editTextOrgnaizationName.setText("");
        editTextTitle.setText("");
        editTextFirstName.setText("");
        editTextMiddleName.setText("");
        editTextLastName.setText("");
        editTextPhone1.setText("");
        editTextPhone2.setText("");
        editTextPhone3.setText("");
        editTextFax.setText("");
        editTextEmail.setText("");

    }

    /**
     * The one rule is that a contact type has been chosen through the selection dialog's dismiss
     * listener.
     */
    private boolean areFieldsValid() {
        if (contact.getContactType() == null) {
            UsefulMethods.displayAlert("", getResources().getString(R.string.messageEnterContactType), getString(R.string.title_buttonOK), this);
            return false;
        }
        return true;
    }

    /**
     * Requires the cached contact-type list to be non-null. The current field text is preselected,
     * and the choices are the values of the cached types in list order. Single selection is
     * enforced, and the all/none switch is hidden.
     */
    public void openSelectContactTypesDialog() {
        ArrayList<String> arraySelectedContactTypeValues = new ArrayList<String>();
        // toString never returns null here, so the isEmpty test alone decides whether anything is
        // preselected.
        if(editTextContactType.getText().toString() != null && !editTextContactType.getText().toString().isEmpty()){
            arraySelectedContactTypeValues.add(editTextContactType.getText().toString());
        }

        DialogStringSelection dialogStringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_CONTACT_TYPE);
        ArrayList<String> arrayAllContactTypeValues = new ArrayList<String>();
        for (int i = 0; i < AccelaConstants.getArrayContactTypes().size(); i++) {
            arrayAllContactTypeValues.add(AccelaConstants.getArrayContactTypes().get(i).getValue());
        }
        dialogStringSelection.setArrayValuesAll(arrayAllContactTypeValues);
        dialogStringSelection.setArraySelectedValues(arraySelectedContactTypeValues);
        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(getString(R.string.title_ssdselectContactType));
        dialogStringSelection.show();
        dialogStringSelection.setOnDismissListener(dialogDismistListener);
    }

    /**
     * Dismissal without OK changes nothing. After OK on a contact-type dialog, the chosen value
     * fills the field and is mapped back to its type object, which is what areFieldsValid checks.
     */
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            if (!dialogStringSelection.isOKPressed()) {
                return;
            }

            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_CONTACT_TYPE) {
                // Taking index 0 relies on the dialog being single selection.
                editTextContactType.setText(dialogStringSelection.getArraySelectedValues().get(0));
                contact.setContactType(Common.getContactTypeByValue(dialogStringSelection.getArraySelectedValues().get(0)));
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Answers the "add more?" alert: Yes clears the form for another contact of the same record,
     * and No leaves the screen.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Dialog alertDialog = (Dialog) dialog;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                createNewContact();
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                onBackPressed();
            }
        }
    };

    /**
     * Only the add-contact task is handled. Success means the response has a "status" whose string
     * value is "200". Every other outcome falls through to the snackbar: a different status, no
     * status, a null response, or an exception swallowed by the catch.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_ADD_RECORD_CONTACT) {

            if (accelaApiResponse.apiResponse != null) {
                try {

                    if (accelaApiResponse.apiResponse.has("status")) {
                        if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                            // if contact is primary, make others primary false
                            if (contact.isPrimary() && record.getArrayContacts() != null) {
                                for (int i = 0; i < record.getArrayContacts().size(); i++) {
                                    record.getArrayContacts().get(i).setPrimary(false);
                                }
                            }
                            record.addContact(contact);
                            // The added object now belongs to the record, so a new Contact is
                            // started to keep later form edits from changing it. Type and primary
                            // carry over so the next contact starts with the same choices.
                            Contact addedContact = contact;
                            contact = new Contact();
                            contact.setContactType(addedContact.getContactType());
                            contact.setPrimary(addedContact.isPrimary());
                            setResult(RESULT_OK);
                            setResult(RESULT_OK);

                            // The alert's buttons are wired to dialogClickListener, which either
                            // clears the form or goes back.
                            UsefulMethods.displayAlertWithListeners(getString(R.string.messageContactAddedSuccessFully),
                                    getString(R.string.questionAddMoreContact), getString(R.string.title_buttonYES),
                                    getString(R.string.title_buttonNO), "", ActivityAddContact.this, dialogClickListener);

                            return;
                        }
                    }
                } catch (Exception e) {
                    // Do Nothing
                }
            }


            // Shows the response or error text for any unsuccessful add.
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(),
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();

        }
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        // The callback may arrive off the main thread, so all UI work is deferred to the main
        // looper through mainThreadHandler.
        Runnable runnable = new Runnable() {
            public void run() {
                // All your UI code goes here
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }

        };
        mainThreadHandler.post(runnable);
    }
}
