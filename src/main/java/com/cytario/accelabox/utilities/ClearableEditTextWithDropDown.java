/*
 * Text view whose value is chosen from a fixed list rather than typed. initialize stores the
 * options, the title and an optional callback, and sets the click listener. Each click builds a
 * fresh DialogStringSelection with the current text preselected, and only a dismissal through OK
 * writes the choice back and notifies the callback. It extends AppCompatTextView, so the view
 * walks in UsefulMethods reach it only where they test for this class by name.
 */
package com.cytario.accelabox.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytario.accelabox.activities.InterfaceTextChangeCallback;

import java.util.ArrayList;

/**
 * Read-only field filled from a list. After initialize, tapping it opens a single-choice
 * DialogStringSelection of the options, titled with the given title; the chosen value becomes the
 * text, and the callback, if any, gets onTextChanged(this, tag) where the tag is the int the
 * owner set with setTag (the row position in a list). The Context must be an AppCompatActivity.
 */
public class ClearableEditTextWithDropDown extends AppCompatTextView {
    private Context context;
    private ArrayList<String> arrayOptions;
    private String title;
    /**
     * Null when the three-argument initialize was used.
     */
    private InterfaceTextChangeCallback interfaceTextChangeCallback;

    public ClearableEditTextWithDropDown(Context context) {
        super(context);
    }

    public ClearableEditTextWithDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Context context, ArrayList<String> arrayOptions, String title) {
        initialize(context, arrayOptions, title, null);
    }

    public void initialize(Context context, ArrayList<String> arrayOptions, String title, InterfaceTextChangeCallback interfaceTextChangeCallback) {
        this.context = context;
        this.arrayOptions = arrayOptions;
        this.title = title;
        this.interfaceTextChangeCallback = interfaceTextChangeCallback;
        // Replaces any earlier click listener; the arrow in CustomFieldView reaches this listener
        // through performClick.
        setOnClickListener(v -> openSelectionDialog());
    }

    private void openSelectionDialog() {
        // The current value is preselected when the field is not empty.
        ArrayList<String> selectedItems = new ArrayList<>();
        if (getText().length() > 0) {
            selectedItems.add(getText().toString());
        }
        // The cast throws ClassCastException unless context is an AppCompatActivity.
        DialogStringSelection dialogStringSelection = new DialogStringSelection((AppCompatActivity) context, DialogStringSelection.DIALOG_TYPE_CHECKLIST_ITEM_STATUS);
        dialogStringSelection.setArrayValuesAll(arrayOptions);
        dialogStringSelection.setArraySelectedValues(selectedItems);
        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(title);
        // Runs on every dismissal, including back and outside taps; only OK writes anything.
        dialogStringSelection.setOnDismissListener(dialog -> {
            if (!dialogStringSelection.isOKPressed()) {
                return;
            }
            // Single selection, so only the first selected value is used.
            setText(dialogStringSelection.getArraySelectedValues().get(0));
            if (interfaceTextChangeCallback != null) {
                // The tag must hold an Integer whenever a callback is set, since it is unboxed to
                // int here.
                interfaceTextChangeCallback.onTextChanged(this, (int) getTag());
            }
        });
        dialogStringSelection.show();
    }
}
