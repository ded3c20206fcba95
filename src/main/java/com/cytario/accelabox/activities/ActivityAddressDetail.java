/*
 * Shows one address of a record and lets the user edit it and send it to the server. The record
 * and address arrive through Common's static fields, or from the retained array after a
 * configuration change. Edits go into a clone, so the original stays in the record's list until
 * the server accepts the change. Submit copies the form into the clone and calls
 * updateRecordAddress with this activity as the callback. onTaskCompleted moves the reply to the
 * main thread, where a status of 200 swaps the clone in for the original, notifies observers
 * through AppNotifications and closes the screen.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Address;
import com.cytario.accela.datastructures.Direction;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.State;
import com.cytario.accela.datastructures.StreetSuffix;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAddressDetail extends MyAppCompatActivity implements ActivityInterface, AccelaTask {


    AppCompatImageButton appCompactImageButtonMap;
    SwitchCompat switchPrimary;
    ClearableEditText editTextStreetNumber;
    ClearableEditText editTextStreetDirection;
    ClearableEditText editTextStreetName;
    ClearableEditText editTextStreetSuffix;
    ClearableEditText editTextPostalCode;
    ClearableEditText editTextAddressLine2;
    ClearableEditText editTextCity;
    ClearableEditText editTextState;
    ClearableEditText editTextCounty;
    ClearableEditText editTextNeighborhood;
    AppCompatButton buttonSubmit;


    MenuItem menuItemEdit;

    /**
     * Created in onCreate. onTaskCompleted posts through it so replies are handled on the main
     * thread.
     */
    Handler mainThreadHandler = null;
    ProgressDialog progressDialog;

    /**
     * The owner of the address. Its address list and primary address are updated after a
     * successful save.
     */
    private Record record;
    /**
     * The address as it sits in the record's list. It is used to find and replace that entry on
     * success and to build the map link.
     */
    private Address address;
    /**
     * Working copy that the form, the switch and the dialogs write into; its payload is what gets
     * sent.
     */
    private Address addressClone;

    /**
     * Runs when a selection dialog closes. Nothing happens unless OK was pressed, and only the
     * first selected value is used, since both dialogs allow a single choice.
     */
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            if (!dialogStringSelection.isOKPressed())
                return;


            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_STREET_SUFFIX) {
                editTextStreetSuffix.setText(dialogStringSelection.getArraySelectedValues().get(0));
                // A suffix is written into the clone only if the clone already has one, while the
                // direction branch below creates one. Submit overwrites both from the text fields
                // in any case.
                if (addressClone.getStreetSuffix() != null) {
                    addressClone.getStreetSuffix().setText(editTextStreetSuffix.getText().toString());
                    addressClone.getStreetSuffix().setValue(editTextStreetSuffix.getText().toString());
                }
            }

            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_STREET_DIRECTION) {
                editTextStreetDirection.setText(dialogStringSelection.getArraySelectedValues().get(0));
                if (addressClone.getDirection() == null) addressClone.setDirection(new Direction());
                addressClone.getDirection().setText(editTextStreetDirection.getText().toString());
                addressClone.getDirection().setValue(editTextStreetDirection.getText().toString());
            }
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.editTextStreetDirection) {
                openSelectStreetDirectionDialog();
            } else if (v.getId() == R.id.editTextStreetSuffix) {
                openSelectStreetSuffixDialog();
            } else if (v.getId() == R.id.appCompactImageButtonMap) {

                try {
                    // Builds a geo URI from the original address's coordinates, with the formatted
                    // address as the query, and targets the Maps activity by class name. Example:
                    // latitude 40.5 and longitude -73.9 give geo:40.5,-73.9?q= followed by the
                    // encoded address. Any exception, such as a missing app or missing
                    // coordinates, is dropped without a message.
                    Uri gmmIntentUri = Uri.parse("geo:" + address.getLatlng().latitude + "," + address.getLatlng().longitude + "?q=" + Uri.encode(address.getFormattedAddress()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(mapIntent);
                } catch (Exception exception) {

                }
            } else if (v.getId() == R.id.buttonSubmit) {
                //only if updated fields are  valid , then we trigger the update
                if (!areFieldsValid()) {
                    return;
                }
                // Each text field is trimmed before it goes into the clone. The state further down
                // is copied as typed.
                addressClone.setStreetStart(editTextStreetNumber.getText().toString().trim());
                addressClone.setStreetName(editTextStreetName.getText().toString().trim());
                addressClone.setPostalCode(editTextPostalCode.getText().toString().trim());
                addressClone.setAddressLine2(editTextAddressLine2.getText().toString().trim());
                addressClone.setCity(editTextCity.getText().toString().trim());
                addressClone.setCounty(editTextCounty.getText().toString().trim());
                addressClone.setNeighborhood(editTextNeighborhood.getText().toString().trim());
                // Direction, suffix and state objects are created when absent, so the payload
                // carries the typed values even for an address that had none.
                if (addressClone.getDirection() == null) addressClone.setDirection(new Direction());
                Direction direction = addressClone.getDirection();
                direction.setText(editTextStreetDirection.getText().toString().trim());
                direction.setValue(editTextStreetDirection.getText().toString().trim());
                addressClone.setDirection(direction);
                if (addressClone.getStreetSuffix() == null)
                    addressClone.setStreetSuffix(new StreetSuffix());
                StreetSuffix streetSuffix = addressClone.getStreetSuffix();
                streetSuffix.setText(editTextStreetSuffix.getText().toString().trim());
                streetSuffix.setValue(editTextStreetSuffix.getText().toString().trim());
                addressClone.setStreetSuffix(streetSuffix);
                if (addressClone.getState() == null) addressClone.setState(new State());
                State state = addressClone.getState();
                state.setText(editTextState.getText().toString());
                state.setValue(editTextState.getText().toString());
                // Indeterminate and not cancelable. handleAccelaResponseOnMainThread dismisses it
                // when the reply arrives.
                progressDialog = ProgressDialog.show(ActivityAddressDetail.this, getResources().getString(R.string.messageUpdatingAddress), getResources().getString(R.string.messagePleaseWait), true, false);
                // The record and address ids come from the clone, and this activity receives the
                // reply in onTaskCompleted.
                AccelaAPIs.updateRecordAddress(addressClone.getRecordID().getId(), addressClone.getId(), addressClone.getPayLoad(), ActivityAddressDetail.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        mainThreadHandler = new Handler(getMainLooper());
        initializeActivityReferences();
        // After recreation the retained originals are used, because Common's fields were cleared
        // on the first creation. On a fresh start Common.passingAddress must be set; otherwise the
        // clone call on a null address throws NullPointerException.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        record = retained != null ? (Record) retained[0] : Common.passingRecord;
        address = retained != null ? (Address) retained[1] : Common.passingAddress;
        addressClone = (Address) address.clone(this);
        // Cleared so that a later screen does not pick up this record and address.
        Common.passingRecord = null;
        Common.passingAddress = null;
        displayData();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only the originals are kept, so the clone is rebuilt from the original each time the
        // activity is created.
        return new Object[]{record, address};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        // The screen starts read-only: the fields and switch are disabled and Submit is hidden
        // until Edit is chosen.
        disableEditing();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        // Every item is reported as handled, including items not matched here.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuItemEdit:
                enableEditing();
                break;
        }

        return true;
    }

    @Override
    public void initializeActivityReferences() {
        switchPrimary = findViewById(R.id.switchPrimary);
        switchPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes straight to the clone; nothing is sent until Submit.
                if (isChecked) addressClone.setPrimary(true);
                else addressClone.setPrimary(false);
            }
        });

        appCompactImageButtonMap = findViewById(R.id.appCompactImageButtonMap);
        appCompactImageButtonMap.setOnClickListener(clickListener);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);

        editTextStreetNumber = findViewById(R.id.editTextStreetNumber);
        editTextStreetDirection = findViewById(R.id.editTextStreetDirection);
        editTextStreetDirection.setOnClickListener(clickListener);
        editTextStreetName = findViewById(R.id.editTextStreetName);
        editTextStreetSuffix = findViewById(R.id.editTextStreetSuffix);
        editTextStreetSuffix.setOnClickListener(clickListener);
        editTextPostalCode = findViewById(R.id.editTextPostalCode);
        editTextAddressLine2 = findViewById(R.id.editTextAddressLine2);
        editTextCity = findViewById(R.id.editTextCity);
        editTextCounty = findViewById(R.id.editTextCounty);
        editTextState = findViewById(R.id.editTextState);
        editTextNeighborhood = findViewById(R.id.editTextNeighborhood);

        ScrollView mainView = findViewById(R.id.scrollView);

        // Starts the form scrolled to the top.
        mainView.smoothScrollTo(0, 0);
    }

    @Override
    public void displayData() {
        // Fills the form from the clone. Direction, suffix and state are shown by their value and
        // left blank when the object is absent.
        if (addressClone.isPrimary()) switchPrimary.setChecked(true);
        else switchPrimary.setChecked(false);
        editTextStreetNumber.setText(addressClone.getStreetStart());
        if (addressClone.getDirection() != null)
            editTextStreetDirection.setText(addressClone.getDirection().getValue());
        editTextStreetName.setText(addressClone.getStreetName());
        if (addressClone.getStreetSuffix() != null)
            editTextStreetSuffix.setText(addressClone.getStreetSuffix().getValue());
        editTextPostalCode.setText(addressClone.getPostalCode());
        editTextAddressLine2.setText(addressClone.getAddressLine2());
        editTextCity.setText(addressClone.getCity());
        editTextCounty.setText(addressClone.getCounty());
        if (addressClone.getState() != null)
            editTextState.setText(addressClone.getState().getValue());
        editTextNeighborhood.setText(addressClone.getNeighborhood());


    }

    public void disableEditing() {
        UsefulMethods.disableAllEditTextInView(findViewById(R.id.mainView));
        UsefulMethods.disableAllSwitchesinView(findViewById(R.id.switchPrimary));
        buttonSubmit.setVisibility(View.GONE);
    }

    public void enableEditing() {
        // The Edit item is hidden once editing starts, and disableEditing leaves it hidden.
        menuItemEdit.setVisible(false);
        UsefulMethods.enableAllEditTextInView(findViewById(R.id.mainView));
        UsefulMethods.enableAllSwitchesInView(findViewById(R.id.switchPrimary));
        editTextStreetName.requestFocus();
        buttonSubmit.setVisibility(View.VISIBLE);
    }

    public void openSelectStreetSuffixDialog() {
        //Open dialog with the current value preselected
        ArrayList<String> selectedItems = new ArrayList<String>();
        // The current text, if there is any, is passed as the preselected value.
        if (editTextStreetSuffix.getText().toString() != null && !editTextStreetSuffix.getText().toString().isEmpty())
            selectedItems.add(editTextStreetSuffix.getText().toString());
        DialogStringSelection dialogStringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_STREET_SUFFIX);
        dialogStringSelection.setArrayValuesAll(AccelaConstants.getArrayStreetTypes());
        dialogStringSelection.setArraySelectedValues(selectedItems);
        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(getString(R.string.title_ssdselectSuffix));
        dialogStringSelection.show();
        // Attached after show; it still fires, because it only reacts to the later dismiss.
        dialogStringSelection.setOnDismissListener(dialogDismistListener);
    }

    public void openSelectStreetDirectionDialog() {
        //Open dialog with the current value preselected
        ArrayList<String> selectedItems = new ArrayList<String>();
        if (editTextStreetDirection.getText().toString() != null && !editTextStreetDirection.getText().toString().isEmpty())
            selectedItems.add(editTextStreetDirection.getText().toString());
        DialogStringSelection dialogStringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_STREET_DIRECTION);
        dialogStringSelection.setArrayValuesAll(AccelaConstants.getArrayStreetDirections());
        dialogStringSelection.setArraySelectedValues(selectedItems);
        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(getString(R.string.title_ssdselectDirection));
        dialogStringSelection.show();
        dialogStringSelection.setOnDismissListener(dialogDismistListener);
    }

    private boolean areFieldsValid() {

        // Returns true for every input, so Submit always goes on to the request.
        return true;
    }


    private void sendNotification(HashMap<String, String> payLoad, String notificationTitle) {
        Intent intent = new Intent(notificationTitle);
        if (payLoad != null) {
            intent.putExtra("data", payLoad);
        }
        // Observers of the address-update live data receive the payload, which is null on the
        // success path.
        AppNotifications.getInstance().setAddressUpdateLiveData(payLoad);//By this, many observer in many views will be notified
    }

    //private methods
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        // Dismissed before any branch, so every reply closes the progress dialog, including
        // replies for other task ids.
        progressDialog.dismiss();
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_ADDRESS) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    if (accelaApiResponse.apiResponse.has("status")) {
                        // The status is compared as the string 200.
                        if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                            UsefulMethods.displayAlert("", getString(R.string.messageAddressUpdated), getString(R.string.title_buttonOK), this);
                            // The index is taken before removal so that a non-primary clone goes
                            // back to the same position. Example: with addresses [A, B, C] and B
                            // edited, the result is [A, B', C]. If B' is primary, the result is
                            // [B', A, C], with A and C no longer primary.
                            int i = record.getArrayAddresses().indexOf(address);
                            record.getArrayAddresses().remove(address); //remove old address: if new address is primary, we will add as first element later
                            if (addressClone.isPrimary()) {
                                for (int j = 0; j < record.getArrayAddresses().size(); j++) {
                                    if (record.getArrayAddresses().get(j).isPrimary())
                                        record.getArrayAddresses().get(j).setPrimary(false);
                                }
                                record.getArrayAddresses().add(0, addressClone);
                                record.setPrimaryAddress(addressClone);
                            } else {
                                record.getArrayAddresses().add(i, addressClone);
                            }
                            // Reports OK to the caller, sends the notification, then onBackPressed
                            // closes the screen.
                            setResult(RESULT_OK);
                            sendNotification(null, AppConstants.NotificationAddressUpdated);
                            onBackPressed();
                            disableEditing();
                            return;
                        } else {
                            // Any other status shows the reply's error message and returns, so the
                            // Snackbar below is skipped.
                            UsefulMethods.displayAlert(getString(R.string.messageAddressNotUpdated), accelaApiResponse.errorMessage, getString(R.string.title_buttonOK), this);
                            return;
                        }
                    }
                } catch (Exception ex) {

                }
            }
            // Reached when there is no response, the response has no status field or reading it
            // threw. Without a response its error message is shown.
            Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        final AccelaApiResponse finalAccelaApiResponse = accelaApiResponse;
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(finalAccelaApiResponse);
            }
        };
        mainThreadHandler.post(myRunnable);
    }
}
