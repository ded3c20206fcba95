/*
 * Builds a search form that collects record, address, date, inspector, status and record-type
 * filters and stores them in the shared searchParametersHashMap held by AppData. onCreate wires
 * the views in initializeActivityReferences and then calls displayData, which refills the fields
 * from that map, or seeds the inspector and record-type fields when the map is null. The picker
 * dialogs report back through one dismiss listener, which writes the choice into a field and, for
 * record types and statuses, also into the map. Pressing Search or picking the third tab copies
 * the fields into the map, sets RESULT_OK and closes the screen with a slide animation.
 */
package com.cytario.accelabox.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.GestureDetectorCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.ClearableEditTextWithDatePicker;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements the gesture listener so that a rightward fling anywhere outside the child views
 * closes the screen, and ActivityInterface for the initializeActivityReferences and displayData
 * pair called from onCreate.
 */
public class ActivitySearch extends MyAppCompatActivity implements GestureDetector.OnGestureListener, ActivityInterface {
    TabLayout tabLayout;
    LinearLayout linearlayoutStartDate;
    LinearLayout linearlayoutEndDate;
    LinearLayout linearlayoutInspector;
    RelativeLayout relativeLayoutContainer;
    TextView textViewRecordType;
    EditText editTextRecordID;
    EditText editTextName;
    EditText editTextStreetNumber;
    EditText editTextStreetName;
    EditText editTextStreetSuffix;
    EditText editTextCity;
    EditText editTextZipCode;
    EditText editTextParcelNumber;
    ClearableEditText editTextInspectorName;
    ClearableEditText editTextRecordStatus;
    LinearLayout linearLayoutRecordStatus;
    ClearableEditTextWithDatePicker clearableEditTextStartDate;
    ClearableEditTextWithDatePicker clearableEditTextEndDate;
    GestureDetectorCompat mDetector;
    AppCompatButton buttonSearch;
    AppCompatButton buttonClearSearch;
    /**
     * Shared by the default dates, the date picker and the saved values, so every date this screen
     * writes uses the yyyy-MM-dd pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Filled only by saveSearchParametersFromScreenToDevice, which inserts each new entry at index
     * 0, so the newest search comes first.
     */
    ArrayList<HashMap<String, Object>> savedSearchList;
    /**
     * Shown only while the street suffix field holds text; the suffix field's text watcher toggles
     * it.
     */
    AppCompatImageButton imageButtonCrossSuffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupActionBar();
        // Plays the slide-in animation for this screen; onBackPressed plays the matching exit
        // animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_in);
        // Orientation is left unspecified only when the device runs API level 26 (O); every other
        // level is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        applyFontOnCompleteView(R.id.relativeLayoutContainer);
        // The detector must exist before onTouchEvent runs, because that method forwards each
        // event to it.
        this.mDetector = new GestureDetectorCompat(this, this);
        // References must be assigned first, because displayData writes straight into these fields
        // and would fail on unset views.
        initializeActivityReferences();
        displayData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout asks for confirmation before acting; the toolbar home arrow goes through
        // onBackPressed so the exit animation plays.
        switch (item.getItemId()) {
            case R.id.logout:
                UsefulMethods.displayAlertWithListeners(getString(R.string.title_LogOut), getString(R.string.questionLogout),
                        getString(R.string.title_buttonYES), getString(R.string.title_buttonNO),
                        "", this, dialogLogOutClickListener);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the positive button acts: it finishes this task's activities with finishAffinity and
     * then opens the login screen. The negative button just closes the dialog.
     */
    DialogInterface.OnClickListener dialogLogOutClickListener = (dialog1, which) -> {
        Dialog dialog = Dialog.class.cast(dialog1);
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                finishAffinity();
                startActivity(new Intent(ActivitySearch.this, ActivityLogin.class));
                break;
        }
    };

    @Override
    public void initializeActivityReferences() {
        tabLayout = findViewById(R.id.tabLayout);
        // The listener is attached before displayData selects a saved tab, so restoring a
        // different tab runs onTabSelected. Selecting the tab that is already current goes to
        // onTabReselected, which does nothing.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        linearlayoutStartDate = findViewById(R.id.linearlayoutStartDate);
        linearlayoutEndDate = findViewById(R.id.linearlayoutEndDate);
        linearlayoutInspector = findViewById(R.id.linearlayoutInspector);
        textViewRecordType = findViewById(R.id.textViewRecordType);
        textViewRecordType.setOnClickListener(clickListener);
        editTextRecordID = findViewById(R.id.editTextRecordID);
        editTextRecordID.setText("");
        editTextName = findViewById(R.id.editTextName);
        editTextName.setText("");
        editTextStreetNumber = findViewById(R.id.editTextStreetNumber);
        editTextStreetNumber.setText("");
        editTextStreetName = findViewById(R.id.editTextStreetName);
        editTextStreetName.setText("");

        editTextStreetSuffix = findViewById(R.id.editTextStreetSuffix);
        // Cleared before the text watcher below is attached, because the watcher uses
        // imageButtonCrossSuffix, which stays unassigned until after the watcher is added.
        editTextStreetSuffix.setText("");
        // The touch listener returns true, which consumes the touch so the field is not edited by
        // typing; lifting the finger opens the street suffix picker instead.
        editTextStreetSuffix.setOnTouchListener(touchListener);
        editTextStreetSuffix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty suffix hides the clear button and any text shows it, so loading a saved
                // suffix later also reveals the button.
                if (editable.toString().length() == 0) {
                    imageButtonCrossSuffix.setVisibility(View.GONE);
                } else {
                    imageButtonCrossSuffix.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opening the picker on focus as well as on touch lets keyboard or focus navigation reach
        // the picker too.
        editTextStreetSuffix.setOnFocusChangeListener(focuschangeListener);

        imageButtonCrossSuffix = findViewById(R.id.imageButtonCrossSuffix);
        imageButtonCrossSuffix.setOnClickListener(clickListener);
        // Starts hidden because the suffix field was just cleared; the watcher shows it once text
        // arrives.
        imageButtonCrossSuffix.setVisibility(View.GONE);

        editTextZipCode = findViewById(R.id.editTextZipCode);
        editTextZipCode.setText("");
        editTextCity = findViewById(R.id.editTextCity);
        editTextCity.setText("");
        editTextParcelNumber = findViewById(R.id.editTextParcelNumber);
        editTextParcelNumber.setText("");
        clearableEditTextStartDate = findViewById(R.id.clearableEditTextStartDate);
        clearableEditTextStartDate.initialize(this, null, "yyyy-MM-dd", "Select Start Date");
        clearableEditTextStartDate.setText("");
        // The start date defaults to today. displayData overwrites it when a saved map exists.
        clearableEditTextStartDate.setText(dateFormat.format(Calendar.getInstance().getTime()));
        clearableEditTextEndDate = findViewById(R.id.clearableEditTextEndDate);
        clearableEditTextEndDate.initialize(this, null, "yyyy-MM-dd", "Select End Date");
        clearableEditTextEndDate.setText("");
        // The end date defaults to one day after today. Calendar.add rolls over month and year
        // ends, so on the last day of a month the end date becomes the first of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        clearableEditTextEndDate.setText(dateFormat.format(calendar.getTime()));
        buttonSearch = findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(clickListener);
        buttonClearSearch = findViewById(R.id.buttonClearSearch);
        buttonClearSearch.setOnClickListener(clickListener);
        editTextInspectorName = findViewById(R.id.editTextInspectorName);
        editTextInspectorName.setText("");
        // Tapping, focusing or using the dropdown arrow all lead to openSelectInspectorName, so
        // the name can come only from the staff list chosen in the dialog or from the saved map.
        editTextInspectorName.setOnClickListener(clickListener);
        editTextInspectorName.setOnFocusChangeListener(focuschangeListener);
        findViewById(R.id.dropDownArrowimageView).setOnClickListener(clickListener);

        TextView textViewVersion = findViewById(R.id.textViewVersion);
        textViewVersion.setText("Ver: 1.3");
        TextView textViewEnvironment = findViewById(R.id.textViewEnvironment);
        // Shows the environment currently set in AccelaAPIs.environment.
        textViewEnvironment.setText("Environment: " + AccelaAPIs.environment);

        relativeLayoutContainer = findViewById(R.id.relativeLayoutContainer);
        RelativeLayout inspectionCombobox = findViewById(R.id.inspectionCombobox);
        // The whole inspector row is tappable as well, not only the text field and arrow.
        inspectionCombobox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectInspectorName();
            }
        });

        editTextRecordStatus = findViewById(R.id.editTextRecordStatus);
        editTextRecordStatus.setOnClickListener(clickListener);
        // Shares the consuming touch listener with the suffix field, so lifting a finger on the
        // status field opens the status picker.
        editTextRecordStatus.setOnTouchListener(touchListener);

        linearLayoutRecordStatus = findViewById(R.id.linearLayoutRecordStatus);
        // The record status row starts hidden, and no code in this class makes it visible again.
        linearLayoutRecordStatus.setVisibility(View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The branches are separate if statements that compare view ids, so each id reaches
            // only its own branch.
            if (view.getId() == R.id.textViewRecordType) {
                openSelectRecordTypeDialog();
            }
            if (view.getId() == R.id.buttonSearch) {
                // Parameters are stored before setResult and onBackPressed so the map is complete
                // by the time this screen finishes.
                saveSearchParametersFromScreen();
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
            if (view.getId() == R.id.clearableEditTextStartDate) {
                showDatePicker(Calendar.getInstance(), clearableEditTextStartDate, dateFormat);
            }
            if (view.getId() == R.id.textViewEndDate) {
                showDatePicker(Calendar.getInstance(), clearableEditTextEndDate, dateFormat);
            }
            if (view.getId() == R.id.imageButtonCrossSuffix) {
                editTextStreetSuffix.setText("");
            }
            if (view.getId() == R.id.buttonClearSearch) {
                clearScreen();
            }
            if (view.getId() == R.id.editTextInspectorName || view.getId() == R.id.dropDownArrowimageView) {
                openSelectInspectorName();
            }
            if (view.getId() == R.id.editTextRecordStatus || view.getId() == R.id.dropDownArrowimageViewRecordStatus) {
                openSelectRecordStatusDialog();
            }
        }
    };

    /**
     * Opens the picker at the date held by myCalendar (callers pass the current time). On confirm
     * it writes the chosen date into that calendar and shows it in textView formatted with
     * sdfParam. DatePicker months are zero-based like Calendar's, so month index 0 becomes 01 in
     * the yyyy-MM-dd text.
     */
    private void showDatePicker(final Calendar myCalendar, final TextView textView, final SimpleDateFormat sdfParam) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(year, monthOfYear, dayOfMonth);
                textView.setText("" + sdfParam.format(myCalendar.getTime()));
            }
        };

        new DatePickerDialog(ActivitySearch.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //region Select Record Status
    public void openSelectRecordStatusDialog() {
        // Preselects the current status text if there is any, and offers every status from
        // AccelaConstants in single-selection mode. The choice is applied in
        // dialogDismistListener.
        DialogStringSelection stringSelection;
        ArrayList<String> arraySelectedString = new ArrayList<>();
        if (editTextRecordStatus.getText().toString() == null || editTextRecordStatus.getText().toString().isEmpty()) {
        } else {
            arraySelectedString.add(editTextRecordStatus.getText().toString());
        }
        stringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_RECORD_STATUS);
        stringSelection.setArrayValuesAll(AccelaConstants.getAllRecordStatuses());
        stringSelection.setArraySelectedValues(arraySelectedString);
        stringSelection.setSingleSelection(true);
        stringSelection.setShowAllNoneSwitch(false);
        stringSelection.setTitleDialog(getString(R.string.title_ssdselectRecordStatus));
        stringSelection.show();
        // Registering the listener right after show is enough, because dismissal comes only from a
        // later user action.
        stringSelection.setOnDismissListener(dialogDismistListener);
    }

    //endregion
    @Override
    public void displayData() {
        // All loading goes through loadSearchParametersOnScreen, which depends on the views
        // assigned in initializeActivityReferences.
        loadSearchParametersOnScreen();
    }

    //region Select Street Suffix
    public void openSelectStreetSuffixDialog() {
        // Single-choice picker over the street types from AccelaConstants, with the current suffix
        // preselected when the field is not empty. dialogDismistListener writes the first selected
        // value back into the field.
        DialogStringSelection stringSelection;
        ArrayList<String> arraySelectedString = new ArrayList<>();
        if (editTextStreetSuffix.getText().toString() == null || editTextStreetSuffix.getText().toString().isEmpty()) {
        } else {
            arraySelectedString.add(editTextStreetSuffix.getText().toString());
        }
        stringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_STREET_SUFFIX);
        stringSelection.setArrayValuesAll(AccelaConstants.getArrayStreetTypes());
        stringSelection.setArraySelectedValues(arraySelectedString);
        stringSelection.setSingleSelection(true);
        stringSelection.setShowAllNoneSwitch(false);
        stringSelection.setTitleDialog(getString(R.string.title_ssdselectSuffix));
        stringSelection.show();
        stringSelection.setOnDismissListener(dialogDismistListener);
    }

    //endregion
    //region Select Record Types
    public void openSelectRecordTypeDialog() {
        // Multi-select picker with an all/none switch. When the label is empty, or no record-type
        // list has been stored yet, every record type starts selected; otherwise the list stored
        // by the dismiss listener is restored. For example, after clearScreen removes
        // recordTypesArray, the picker opens with all types selected again.
        DialogStringSelection stringSelection;
        ArrayList<String> arraySelectedString = new ArrayList<>();
        if (textViewRecordType.getText().toString() == null || textViewRecordType.getText().toString().isEmpty()) {
            arraySelectedString.addAll(AccelaConstants.getAllRecordTypes());
        } else {
            if (AppData.getData().searchParametersHashMap.get("recordTypesArray") == null) {
                arraySelectedString.addAll(AccelaConstants.getAllRecordTypes());
            } else {
                // The unchecked cast relies on dialogDismistListener storing an ArrayList of
                // strings under this key.
                arraySelectedString.addAll((ArrayList<String>) AppData.getData().searchParametersHashMap.get("recordTypesArray"));
            }
        }
        stringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_RECORDTYPE);
        stringSelection.setArrayValuesAll(AccelaConstants.getAllRecordTypes());
        stringSelection.setArraySelectedValues(arraySelectedString);
        stringSelection.setSingleSelection(false);
        stringSelection.setShowAllNoneSwitch(true);
        stringSelection.setTitleDialog(getString(R.string.title_ssdselectRecordType));
        stringSelection.show();
        stringSelection.setOnDismissListener(dialogDismistListener);
    }

    //endregion
    //region Open Inspector Name Dialog
    public void openSelectInspectorName() {
        // Without a department staff list there is nothing to choose from, so the user gets an
        // alert and no dialog opens.
        if (AccelaConstants.getArrayDepartmentStaff() == null) {
            UsefulMethods.displayAlert("", getString(R.string.messageInspectorListNotAvailable), getString(R.string.title_buttonOK), ActivitySearch.this);
            return;
        }
        DialogStringSelection stringSelection;
        ArrayList<String> arraySelectedString = new ArrayList<>();
        if (editTextInspectorName.getText().toString() == null || editTextInspectorName.getText().toString().isEmpty()) {
        } else {
            arraySelectedString.add(editTextInspectorName.getText().toString());
        }
        stringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_INSPECTOR_NAME);
        ArrayList<String> inspectorNamesList = new ArrayList<>();
        // Names keep the staff list order. saveSearchParametersFromScreen later maps the chosen
        // full name back to a staff id through Common.getDepartmentStaffByFullName.
        for (int n = 0; n < AccelaConstants.getArrayDepartmentStaff().size(); n++) {
            inspectorNamesList.add(AccelaConstants.getArrayDepartmentStaff().get(n).getFullName());
        }
        stringSelection.setArrayValuesAll(inspectorNamesList);
        stringSelection.setArraySelectedValues(arraySelectedString);
        stringSelection.setSingleSelection(true);
        stringSelection.setShowAllNoneSwitch(false);
        stringSelection.setTitleDialog(getString(R.string.title_ssdselectInspector));
        stringSelection.show();
        stringSelection.setOnDismissListener(dialogDismistListener);
    }

    //endregion
    //region Open SIngle Selection Text Dialog
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast assumes that only DialogStringSelection instances register this listener,
            // which holds for the four open methods above.
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            // Closing the dialog any way other than OK leaves the fields and the map unchanged.
            if (!dialogStringSelection.isOKPressed()) return;
            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_STREET_SUFFIX) {
                // The suffix and inspector branches read element 0, so these single-selection
                // dialogs must return at least one value when OK is pressed.
                editTextStreetSuffix.setText(dialogStringSelection.getArraySelectedValues().get(0));
            }
            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_RECORDTYPE) {
                // Record types are the only choice that is stored in the map at once, both as the
                // display string and as the selected list, because saveSearchParametersFromScreen
                // does not write these two keys.
                textViewRecordType.setText(dialogStringSelection.getStringSelectValues());
                AppData.getData().searchParametersHashMap.put("recordTypesString", textViewRecordType.getText().toString().trim());
                ArrayList<String> selectedRecordTypes = dialogStringSelection.getArraySelectedValues();
                AppData.getData().searchParametersHashMap.put("recordTypesArray", selectedRecordTypes);
            }
            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_INSPECTOR_NAME) {
                editTextInspectorName.setText(dialogStringSelection.getArraySelectedValues().get(0));
            }
            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_RECORD_STATUS) {
                // Status is stored in the map as a string and a list, the same way as record
                // types. The list is saved under recordStatusesArray.
                editTextRecordStatus.setText(dialogStringSelection.getStringSelectValues());
                AppData.getData().searchParametersHashMap.put("recordStatusesString", editTextRecordStatus.getText().toString().trim());
                ArrayList<String> selectedRecordTypes = dialogStringSelection.getArraySelectedValues();
                AppData.getData().searchParametersHashMap.put("recordStatusesArray", selectedRecordTypes);
            }
        }
    };

    //endregion
    View.OnFocusChangeListener focuschangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Acts only when a view gains focus; losing focus is ignored.
            if (b) {
                if (view.getId() == R.id.editTextStreetSuffix) {
                    openSelectStreetSuffixDialog();
                }
                if (view.getId() == R.id.editTextInspectorName) {
                    openSelectInspectorName();
                }
            }
        }
    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The dialogs open only on ACTION_UP, so a single tap opens one dialog rather than one
            // for each event in the gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view.getId() == R.id.editTextStreetSuffix) {
                    openSelectStreetSuffixDialog();
                } else if (view.getId() == R.id.editTextRecordStatus) {
                    openSelectRecordStatusDialog();
                }
            }
            // Returning true consumes every touch on both fields, including moves and cancels.
            return true;
        }
    };

    //region Load Search Parameter On Screen
    private void loadSearchParametersOnScreen() {
        // A null map means no search has been saved in AppData yet. The inspector is then
        // prefilled with the logged-in user's name when known, the label lists all record types,
        // and the dates keep the defaults set in initializeActivityReferences.
        if (AppData.getData().searchParametersHashMap == null) {
            Staff staff = Common.getLoggedInUser();
            if (staff != null) {
                editTextInspectorName.setText(staff.getFullName());
            }
            textViewRecordType.setText(AccelaConstants.getAllRecordTypesString());
            return;
        }
        // Each field is copied from its key in the map. Every value is cast to String, so each key
        // read here must hold a String or be absent.
        textViewRecordType.setText((String) AppData.getData().searchParametersHashMap.get("recordTypesString"));
        editTextRecordID.setText((String) AppData.getData().searchParametersHashMap.get("recordID"));
        editTextName.setText((String) AppData.getData().searchParametersHashMap.get("name"));
        editTextStreetNumber.setText((String) AppData.getData().searchParametersHashMap.get("streetnumber"));
        editTextStreetName.setText((String) AppData.getData().searchParametersHashMap.get("streetname"));
        editTextStreetSuffix.setText((String) AppData.getData().searchParametersHashMap.get("streetsuffix"));
        editTextRecordStatus.setText((String) AppData.getData().searchParametersHashMap.get("recordStatusesString"));
        editTextZipCode.setText((String) AppData.getData().searchParametersHashMap.get("zipcode"));
        editTextCity.setText((String) AppData.getData().searchParametersHashMap.get("city"));
        editTextParcelNumber.setText((String) AppData.getData().searchParametersHashMap.get("parcel"));
        clearableEditTextStartDate.setText((String) AppData.getData().searchParametersHashMap.get("startdate"));
        clearableEditTextEndDate.setText((String) AppData.getData().searchParametersHashMap.get("enddate"));
        editTextInspectorName.setText((String) AppData.getData().searchParametersHashMap.get("inspectorName"));

        // If no inspector name was stored, the stored inspectorID text is shown instead.
        if (editTextInspectorName.getText().toString().equals("")) {
            editTextInspectorName.setText((String) AppData.getData().searchParametersHashMap.get("inspectorID"));
        }
        // A name that is only whitespace is reduced to an empty field.
        if (editTextInspectorName.getText().toString().trim().equals("")) {
            editTextInspectorName.setText("");
            editTextInspectorName.getText().clear();
        }
        // The clear icons are turned on explicitly because these date fields received their text
        // programmatically.
        if (!clearableEditTextEndDate.getText().toString().equals("")) {
            clearableEditTextEndDate.setClearIconVisible(true);
        }
        if (!clearableEditTextStartDate.getText().toString().equals("")) {
            clearableEditTextStartDate.setClearIconVisible(true);
        }
        // Only "inspections" restores tab 0. Any other stored type selects tab 1, so a saved
        // "tasks" search reopens on tab 1.
        if (AppData.getData().searchParametersHashMap.get("searchtype") == null) {
            // Do Nothing
        } else {
            if (AppData.getData().searchParametersHashMap.get("searchtype").equals("inspections")) {
                tabLayout.getTabAt(0).select();
            } else {
                tabLayout.getTabAt(1).select();
            }
        }
    }

    //endregion
    //region Save Search Parameter From Screen
    private void saveSearchParametersFromScreen() {
        // The map is created on first save and then reused, so keys this method does not write,
        // such as the record-type entries, keep their earlier values.
        if (AppData.getData().searchParametersHashMap == null) {
            AppData.getData().searchParametersHashMap = new HashMap<>();
        }
        try {
            AppData.getData().searchParametersHashMap.put("recordID", editTextRecordID.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("name", editTextName.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("streetnumber", editTextStreetNumber.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("streetname", editTextStreetName.getText().toString().trim());
            // The suffix is stored untrimmed, exactly as the picker put it into the field.
            AppData.getData().searchParametersHashMap.put("streetsuffix", editTextStreetSuffix.getText().toString());
            AppData.getData().searchParametersHashMap.put("zipcode", editTextZipCode.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("city", editTextCity.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("parcel", editTextParcelNumber.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("startdate", clearableEditTextStartDate.getText().toString().trim());
            AppData.getData().searchParametersHashMap.put("enddate", clearableEditTextEndDate.getText().toString().trim());
            // inspectorID starts as the logged-in user's id from AccelaAPIs.getUserID. A blank
            // name replaces it with an empty string, and a name that matches department staff
            // replaces it with that staff member's id. A name with no match keeps the logged-in
            // user's id.
            AppData.getData().searchParametersHashMap.put("inspectorID", AccelaAPIs.getUserID());
            AppData.getData().searchParametersHashMap.put("inspectorName", editTextInspectorName.getText().toString().trim());
            if (editTextInspectorName.getText().toString().trim().equals("")) {
                AppData.getData().searchParametersHashMap.put("inspectorID", "");
            } else {
                Staff staff = Common.getDepartmentStaffByFullName(editTextInspectorName.getText().toString().trim());
                if (staff != null) {
                    AppData.getData().searchParametersHashMap.put("inspectorID", staff.getId());
                }
            }
            // Statuses are stored as the trimmed field text. The status list was already stored
            // when the dialog closed.
            AppData.getData().searchParametersHashMap.put("recordStatusesString", editTextRecordStatus.getText().toString().trim());
            if (editTextRecordStatus.getText().toString().trim().equals("")) {
                AppData.getData().searchParametersHashMap.put("recordStatusesString", "");
            }
            // Tab 0 searches inspections, tab 1 records and tab 2 the user's workflow tasks.
            if (tabLayout.getSelectedTabPosition() == 0) {
                AppData.getData().searchParametersHashMap.put("searchtype", "inspections");
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                AppData.getData().searchParametersHashMap.put("searchtype", "records");
            } else {
                AppData.getData().searchParametersHashMap.put("searchtype", "tasks");
            }
        } catch (Exception e) {
            // Any exception stops the copy partway, leaving the map only partly updated, and is
            // only logged.
            Log.d("SaveSearchException", e.getMessage());
        }
    }

    //endregion
    //region Clear Screen
    private void clearScreen() {
        // Resets the form to empty fields and the all-record-types label. The dates become empty
        // rather than the today and tomorrow defaults.
        editTextInspectorName.setText("");
        textViewRecordType.setText(AccelaConstants.getAllRecordTypesString());
        // The map is updated only for record types, and removing recordTypesArray makes the next
        // record-type picker preselect every type. Other map entries are overwritten only by the
        // next save.
        if (AppData.getData().searchParametersHashMap != null) {
            AppData.getData().searchParametersHashMap.put("recordTypesString", textViewRecordType.getText().toString().trim());
            AppData.getData().searchParametersHashMap.remove("recordTypesArray");
        }
        editTextRecordID.setText("");
        editTextName.setText("");
        editTextStreetNumber.setText("");
        editTextStreetName.setText("");
        editTextStreetSuffix.setText("");
        editTextZipCode.setText("");
        editTextCity.setText("");
        editTextParcelNumber.setText("");
        clearableEditTextStartDate.setText("");
        clearableEditTextEndDate.setText("");
        editTextInspectorName.setText("");
        editTextRecordStatus.setText("");
    }

    /**
     * Builds a separate map with the same keys and the same inspector id rules as
     * saveSearchParametersFromScreen and inserts it at the front of savedSearchList. It does not
     * include record-type or status entries.
     */
    private void saveSearchParametersFromScreenToDevice() {
        try {
            if (savedSearchList == null) {
                savedSearchList = new ArrayList<>();
            }
            HashMap<String, Object> savedSearchHashMap = new HashMap<>();
            savedSearchHashMap.put("recordID", editTextRecordID.getText().toString().trim());
            savedSearchHashMap.put("name", editTextName.getText().toString().trim());
            savedSearchHashMap.put("streetnumber", editTextStreetNumber.getText().toString().trim());
            savedSearchHashMap.put("streetname", editTextStreetName.getText().toString().trim());
            savedSearchHashMap.put("streetsuffix", editTextStreetSuffix.getText().toString());
            savedSearchHashMap.put("zipcode", editTextZipCode.getText().toString().trim());
            savedSearchHashMap.put("city", editTextCity.getText().toString().trim());
            savedSearchHashMap.put("parcel", editTextParcelNumber.getText().toString().trim());
            savedSearchHashMap.put("startdate", clearableEditTextStartDate.getText().toString().trim());
            savedSearchHashMap.put("enddate", clearableEditTextEndDate.getText().toString().trim());
            savedSearchHashMap.put("inspectorID", AccelaAPIs.getUserID());
            savedSearchHashMap.put("inspectorName", editTextInspectorName.getText().toString().trim());
            if (editTextInspectorName.getText().toString().trim().equals("")) {
                savedSearchHashMap.put("inspectorID", "");
            } else {
                Staff staff = Common.getDepartmentStaffByFullName(editTextInspectorName.getText().toString().trim());
                if (staff != null) {
                    savedSearchHashMap.put("inspectorID", staff.getId());
                }
            }
            // Only tabs 0 and 1 set a search type here, so a search saved from any other tab has
            // no searchtype key.
            if (tabLayout.getSelectedTabPosition() == 0) {
                savedSearchHashMap.put("searchtype", "inspections");
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                savedSearchHashMap.put("searchtype", "records");
            }
            savedSearchList.add(0, savedSearchHashMap);
        } catch (Exception e) {
        }
    }

    //endregion
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // ********************* HIDE KEYBOARD *********************
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(ActivitySearch.this);
            }
            // Hiding the keyboard needs a window token, which is why a fresh View is used when
            // nothing has focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // ********************* HIDE KEYBOARD *********************
            if (tab.getPosition() == 0) {
                // The inspections tab shows the inspector and date rows, and clears the name field
                // and makes it read-only by removing its key listener.
                linearlayoutInspector.setVisibility(View.VISIBLE);
                editTextName.setText("");
                editTextName.setFocusable(false);
                editTextName.setFocusableInTouchMode(false);
                editTextName.setCursorVisible(false);
                editTextName.setKeyListener(null);
                linearlayoutEndDate.setVisibility(View.VISIBLE);
                linearlayoutStartDate.setVisibility(View.VISIBLE);
            }
            if (tab.getPosition() == 1) {
                linearlayoutInspector.setVisibility(View.GONE);
                // The records tab hides the inspector and date rows. Borrowing the key listener of
                // a fresh AppCompatEditText makes the name field editable again after tab 0 set
                // its listener to null.
                editTextName.setFocusable(true);
                editTextName.setFocusableInTouchMode(true);
                editTextName.setCursorVisible(true);
                AppCompatEditText dummyEdit = new AppCompatEditText(getApplicationContext());
                editTextName.setKeyListener(dummyEdit.getKeyListener());
                linearlayoutEndDate.setVisibility(View.GONE);
                linearlayoutStartDate.setVisibility(View.GONE);
            }
            // Picking the third tab shows the rows, then submits at once like Search, with
            // searchtype stored as "tasks".
            if (tab.getPosition() == 2) {
                linearlayoutInspector.setVisibility(View.VISIBLE);
                linearlayoutEndDate.setVisibility(View.VISIBLE);
                linearlayoutStartDate.setVisibility(View.VISIBLE);
                saveSearchParametersFromScreen();
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Asks for a name, stores it under savesearchname in the shared map, then on OK adds the form
     * to savedSearchList and closes with RESULT_OK. The input callback writes to
     * searchParametersHashMap, so the map must be non-null by then.
     */
    private void dialogSaveSearch() {
        new MaterialDialog.Builder(this)
                .title("Please Select")
                .input("Search Name", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        AppData.getData().searchParametersHashMap.put("savesearchname", input);
                    }
                })
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        saveSearchParametersFromScreenToDevice();
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    }
                })
                .negativeText("CANCEL")
                .show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so flings are recognised, and the return value
        // still comes from the default handling.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The exit animation is requested after super.onBackPressed, which finishes this screen,
        // so it replaces the default close transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_out, R.anim.trans_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back is routed through onBackPressed so the exit animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            // Returning true consumes the key, so the framework does not run a second back action
            // after onBackPressed.
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    // Gesture Detector
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // These gesture callbacks return false or do nothing; only onFling acts.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Compares horizontal start and end positions with a 50-pixel threshold. A fling from
        // x=100 to x=200 moves 100 pixels right and closes the screen. A leftward fling of the
        // same size does nothing.
        if (motionEvent.getX() - motionEvent1.getX() > 50) {
        } else if (motionEvent1.getX() - motionEvent.getX() > 50) {
            onBackPressed();
        }
        // Returns true for every fling, including those shorter than the threshold.
        return true;
    }
}
