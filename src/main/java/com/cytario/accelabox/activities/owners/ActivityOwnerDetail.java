/*
 * Shows one owner's name and address read-only. The owner comes in through the static
 * Common.passingOwner slot, which the owners list fills just before starting this screen. onCreate
 * takes the owner, clears the slot, and hands the same object back through the non-configuration
 * instance, so a rotation reuses it instead of reading the now-empty slot. The order of setup
 * matters: views are bound, then filled by displayData, then locked by disableEditing, and each
 * step needs the one before it.
 */
package com.cytario.accelabox.activities.owners;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ScrollView;

import com.cytario.accela.datastructures.Owner;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;

public class ActivityOwnerDetail extends MyAppCompatActivity implements ActivityInterface {

    ClearableEditText editTextFullName, editTextAddressLine1, editTextCity, editTextPostalCode, editTextState;

    Handler mainThreadHandler = null;
    ProgressDialog progressDialog;

    private Owner owner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownerdetail);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        // This is non-null only when the activity is recreated after a configuration change. On a
        // first launch it is null, so the owner comes from the static slot.
        Owner retained = (Owner) getLastCustomNonConfigurationInstance();
        owner = retained != null ? retained : Common.passingOwner;
        // Clearing the slot means a later launch cannot pick up this owner by mistake. From here
        // on, the retained instance is the only way back to it.
        Common.passingOwner = null;
        // This needs both the view references and the owner set above. disableEditing runs after
        // it, so the text is in place before the fields are locked.
        displayData();
        disableEditing();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This hands the current owner to the next instance, which reads it back in onCreate
        // through getLastCustomNonConfigurationInstance.
        return owner;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow behaves like the back key. Returning true reports every menu item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public void disableEditing() {
        UsefulMethods.disableAllEditTextInView(findViewById(R.id.mainView));
        // Switches are searched from the switchPrimary view rather than from mainView.
        UsefulMethods.disableAllSwitchesinView(findViewById(R.id.switchPrimary));
    }

    @Override
    public void initializeActivityReferences() {
        editTextFullName = findViewById(R.id.editTextFullName);

        editTextAddressLine1 = findViewById(R.id.editTextAddressLine1);

        editTextCity = findViewById(R.id.editTextCity);

        editTextPostalCode = findViewById(R.id.editTextPostalCode);

        editTextState = findViewById(R.id.editTextState);

        ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void displayData() {
        editTextFullName.setText(owner.getFullName());
        editTextAddressLine1.setText(owner.getAddress().getAddressLine1());
        editTextCity.setText(owner.getAddress().getCity());
        editTextPostalCode.setText(owner.getAddress().getPostalCode());
        // displayData assumes the owner has an address and a state. A null at either point throws
        // a NullPointerException here.
        editTextState.setText(owner.getAddress().getState().getValue());
    }

    private boolean areFieldsValid() {

        return true;
    }
}
