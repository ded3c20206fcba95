/*
 * Shows a dialog that lists strings the user can search and pick from, in single or multiple
 * selection, and reports the choice as one space-separated string. The caller must supply the full
 * list, and any preselected values, through a constructor or setters before the dialog is shown,
 * because onCreate copies the full list into the filtered list and builds the adapter from it. The
 * adapter, the item click listener, the buttons and the search watcher all work on the same
 * selected and filtered lists. Each change is followed by notifyDataSetChanged so the rows redraw.
 * After dismissal the caller reads isOKPressed, getStringSelectValues and getArraySelectedValues.
 */
package com.cytario.accelabox.utilities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.adapters.AdapterStringSelection;

import java.util.ArrayList;

public class DialogStringSelection extends Dialog {

    /**
     * arrayValuesAll is the full source list, and arrayValuesFiltered is the visible subset that
     * the search rebuilds. arraySelectedValues holds the chosen strings and is handed to the
     * adapter by reference, so editing it here changes each row's checked state.
     */
    private ArrayList<String> arrayValuesAll, arraySelectedValues, arrayValuesFiltered;
    /**
     * Set when OK is pressed with nothing selected; a later Cancel then adds every value to the
     * selection before closing.
     */
    private boolean isAtleastOneSelectedConditionTrue = false;
    private boolean singleSelection, showAllNoneSwitch, isOKPressed = false;
    private String titleDialog, strSelectedValues;
    /**
     * Dialog type codes passed in by callers; onCreate compares the record-type code (2) to decide
     * whether the extra record-type buttons appear.
     */
    static public final int DIALOG_TYPE_STREET_SUFFIX = 1, DIALOG_TYPE_RECORDTYPE = 2,
            DIALOG_TYPE_INSPECTOR_NAME = 3, DIALOG_TYPE_STREET_DIRECTION = 4,
            DIALOG_TYPE_CONTACT_TYPE = 5, DIALOG_TYPE_TIMEACCOUNTING_GROUP = 6,
            DIALOG_TYPE_TIMEACCOUNTING_TYPE = 7, DIALOG_TYPE_RESULT_STATUS = 8,
            DIALOG_TYPE_CHECKLIST_ITEM_STATUS = 9, DIALOG_TYPE_RECORD_STATUS = 10, NONE = 5;
    private AdapterStringSelection adapterStringSelection;
    private int DIALOGTYPE;

    /**
     * Leaves the lists unset, so setArrayValuesAll must be called before show(); onCreate passes
     * arrayValuesAll to addAll, which throws on null. The no-title feature is requested here
     * because window features must be requested before onCreate sets the content view.
     */
    public DialogStringSelection(AppCompatActivity appCompatActivity, int DIALOGTYPE) {
        super(appCompatActivity);
        this.appCompatActivity = appCompatActivity;
        this.DIALOGTYPE = DIALOGTYPE;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The selected list is kept by reference, so the caller's list is changed in place as the user
     * picks.
     */
    public DialogStringSelection(AppCompatActivity appCompatActivity, ArrayList<String> arrayValuesAll, ArrayList<String> arraySelectedValues,
                                 boolean singleSelection, boolean showAllNoneSwitch, int DIALOGTYPE) {
        super(appCompatActivity);
        this.appCompatActivity = appCompatActivity;
        this.arraySelectedValues = arraySelectedValues;
        this.arrayValuesAll = arrayValuesAll;
        this.singleSelection = singleSelection;
        this.showAllNoneSwitch = showAllNoneSwitch;
        this.DIALOGTYPE = DIALOGTYPE;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String applicationName = AppSettings.getAppSettings().getAppName();
    }

    AppCompatActivity appCompatActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stringselection);
        initializeActivityReferences();
        // Clears any text that setArraySelectedValues built earlier, so the result string holds
        // only what OK or Cancel appends during this showing.
        strSelectedValues = "";
        if (titleDialog != null) textViewTitle.setText(titleDialog);
        // A null selection becomes an empty list, so the adapter and the click handlers can use it
        // without null checks.
        if (arraySelectedValues == null) arraySelectedValues = new ArrayList<>();
        if (!showAllNoneSwitch) {
            buttonNone.setVisibility(View.GONE);
            buttonAll.setVisibility(View.GONE);
        }
        // The extra Engineering and Building buttons appear only for the record-type dialog, and
        // only when the app name matches one fixed value, ignoring case.
        if (getDIALOGTYPE() == DIALOG_TYPE_RECORDTYPE && AppSettings.getAppSettings().getAppName().equalsIgnoreCase("peoria")) {
            linearlayoutRecordTypesButtonsForPeoria.setVisibility(View.VISIBLE);
        } else {
            linearlayoutRecordTypesButtonsForPeoria.setVisibility(View.GONE);
        }
        // Starts with every value visible. The search rebuilds this same list in place, so the
        // adapter keeps a valid reference.
        arrayValuesFiltered = new ArrayList<>();
        arrayValuesFiltered.addAll(arrayValuesAll);
        displayList();
    }

    TextView textViewTitle;
    ListView listView;
    /**
     * One listener serves every button; each branch compares the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.imageButtonCrossSearch) {
                // Clearing the text fires the search watcher, which restores the full list.
                editTextSearch.setText("");
            }

            // Selects only what the current search shows, not the whole list.
            if (v.getId() == R.id.buttonAll) {
                arraySelectedValues.clear();
                arraySelectedValues.addAll(arrayValuesFiltered);
                adapterStringSelection.notifyDataSetChanged();
            }

            if (v.getId() == R.id.buttonNone) {
                arraySelectedValues.clear();
                adapterStringSelection.notifyDataSetChanged();
            }

            if (v.getId() == R.id.buttonEngineering) {
                arraySelectedValues.clear();
                for (String str : arrayValuesFiltered) {
                    // Case-insensitive prefix test: "engineering permit" matches, while any string
                    // shorter than 11 characters never matches.
                    if (str.regionMatches(true, 0, "Engineering", 0, 11)) {
                        arraySelectedValues.add(str);
                    }
                }
                adapterStringSelection.notifyDataSetChanged();
            }

            if (v.getId() == R.id.buttonBuilding) {
                arraySelectedValues.clear();
                for (String str : arrayValuesFiltered) {
                    // Selects values that begin with either of two 8-letter words, ignoring case.
                    if (str.regionMatches(true, 0, "Building", 0, 8) || str.regionMatches(true, 0, "Planning", 0, 8)) {
                        arraySelectedValues.add(str);
                    }
                }
                adapterStringSelection.notifyDataSetChanged();
            }
            if (v.getId() == R.id.buttonOK) {
                // Set even when the empty-selection alert keeps the dialog open, so it only tells
                // that OK was pressed at some point.
                isOKPressed = true;
                if (arraySelectedValues.size() == 0) {
                    UsefulMethods.displayAlert("", appCompatActivity.getString(R.string.messageStringSelectionSelectOne), appCompatActivity.getString(R.string.title_buttonOK), appCompatActivity);
                    isAtleastOneSelectedConditionTrue = true;
                    return;
                }

                // Appends each value followed by a space, e.g. [A, B] gives "A B ".
                for (int i = 0; i < arraySelectedValues.size(); i++) {
                    strSelectedValues = strSelectedValues + arraySelectedValues.get(i) + " ";
                }
                dismiss();
            }
            if (v.getId() == R.id.buttonCancel) {
                // After an OK with nothing selected, Cancel adds every value to the selection and
                // builds the result string from the combined list.
                if (isAtleastOneSelectedConditionTrue) {
                    arraySelectedValues.addAll(arrayValuesAll);
                    for (int i = 0; i < arraySelectedValues.size(); i++) {
                        strSelectedValues = strSelectedValues + arraySelectedValues.get(i) + " ";
                    }
                }
                dismiss();
            }

        }
    };
    AppCompatButton buttonBuilding, buttonEngineering, buttonNone, buttonAll;
    AppCompatImageButton imageButtonCrossSearch;
    EditText editTextSearch;
    LinearLayout linearlayoutRecordTypesButtonsForPeoria;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it attaches the
     * shared listeners to each control.
     */
    private void initializeActivityReferences() {

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textViewTitle = findViewById(R.id.textViewTitleDialog);
        findViewById(R.id.buttonOK).setOnClickListener(clickListener);
        findViewById(R.id.buttonCancel).setOnClickListener(clickListener);
        buttonAll = findViewById(R.id.buttonAll);
        buttonAll.setOnClickListener(clickListener);
        buttonNone = findViewById(R.id.buttonNone);
        buttonNone.setOnClickListener(clickListener);
        buttonEngineering = findViewById(R.id.buttonEngineering);
        buttonEngineering.setOnClickListener(clickListener);
        buttonBuilding = findViewById(R.id.buttonBuilding);
        buttonBuilding.setOnClickListener(clickListener);
        imageButtonCrossSearch = findViewById(R.id.imageButtonCrossSearch);
        imageButtonCrossSearch.setOnClickListener(clickListener);
        editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(searchTextWatcher);
        linearlayoutRecordTypesButtonsForPeoria = findViewById(R.id.linearlayoutRecordTypesButtons);
        CustomFonts.getCustomFonts(getContext()).applyFontsOnCompleteView(findViewById(R.id.mainView), CustomFonts.getCustomFonts(getContext()).avenirBook);

    }

    private void displayList() {
        // The adapter receives both lists by reference, so the in-place edits made elsewhere show
        // up after notifyDataSetChanged.
        adapterStringSelection = new AdapterStringSelection(appCompatActivity, R.layout.rowstringselection, arrayValuesFiltered, arraySelectedValues);
        listView.setAdapter(adapterStringSelection);
        listView.setItemsCanFocus(true);
        adapterStringSelection.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes the filtered list, which is the list the adapter displays.
            String str = arrayValuesFiltered.get(position);
            // In multiple mode a second tap removes the value. In single mode every tap replaces
            // the selection with the tapped value.
            if (arraySelectedValues.contains(str) && !singleSelection) {
                arraySelectedValues.remove(str);
                adapterStringSelection.notifyDataSetChanged();
            } else {
                if (singleSelection) {
                    arraySelectedValues.clear();
                }
                arraySelectedValues.add(arrayValuesFiltered.get(position));
                adapterStringSelection.notifyDataSetChanged();
            }
        }
    };
    String textSearch = "";
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the text and filters again on every keystroke.
            textSearch = new StringBuilder(s).toString();
            filterDisplayData();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rebuilds the filtered list in place as a case-insensitive substring match against the full
     * list; searching "st" keeps "Main Street" and "STOP". Selected values that the filter hides
     * stay selected.
     */
    private void filterDisplayData() {
        arrayValuesFiltered.clear();
        if (textSearch.equals("")) {
            arrayValuesFiltered.addAll(arrayValuesAll);
            adapterStringSelection.notifyDataSetChanged();
            return;
        }
        String strsearch;
        for (int i = 0; i < arrayValuesAll.size(); i++) {
            strsearch = arrayValuesAll.get(i);
            if (strsearch.toUpperCase().contains(textSearch.toUpperCase())) {
                arrayValuesFiltered.add(arrayValuesAll.get(i));
            }
        }
        adapterStringSelection.notifyDataSetChanged();
    }

    /**
     * Space-separated selection that OK or Cancel appends to; it stays empty after onCreate if the
     * dialog closes another way.
     */
    public String getStringSelectValues() {
        return strSelectedValues;
    }

    public void setArrayValuesAll(ArrayList<String> arrayValuesAll) {
        this.arrayValuesAll = arrayValuesAll;
    }

    public ArrayList<String> getArraySelectedValues() {
        return arraySelectedValues;
    }

    /**
     * Treats null as an empty list and appends each value to the result string; onCreate resets
     * that string when the dialog is created.
     */
    public void setArraySelectedValues(ArrayList<String> arraySelectedValues) {
        this.arraySelectedValues = arraySelectedValues;
        if (arraySelectedValues == null)
            this.arraySelectedValues = new ArrayList<>();
        for (int i = 0; i < this.arraySelectedValues.size(); i++) {
            strSelectedValues = strSelectedValues + this.arraySelectedValues.get(i) + " ";
        }
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isShowAllNoneSwitch() {
        return showAllNoneSwitch;
    }

    public void setShowAllNoneSwitch(boolean showAllNoneSwitch) {
        this.showAllNoneSwitch = showAllNoneSwitch;
    }

    public String getTitleDialog() {
        return titleDialog;
    }

    public void setTitleDialog(String titleDialog) {
        this.titleDialog = titleDialog;
    }

    public boolean isOKPressed() {
        return isOKPressed;
    }

    public int getDIALOGTYPE() {
        return DIALOGTYPE;
    }
}
