/*
 * Builds one form section from field metadata and moves values both ways between per-field child
 * views and the form data object. Construction inflates the layout, sets the title from the
 * metadata's display text, and runs a build pass. That pass creates one child view per supported
 * field type, fills it, tags it with the field id and adds it to the field container. reset,
 * updateCustomFormFromUI and isAllRequiredFieldsValidate find those same views again by that tag,
 * so they depend on the build pass having run first. Every pass loops over the same metadata field
 * list and reads or writes the same form object.
 */
package com.cytario.accelabox.datastructures;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.accela.datastructures.CustomFieldMeta;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomFormField;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accelabox.R;

/**
 * Child field views are found by their id tag rather than by position, so each pass after the
 * first depends on field ids being unique.
 */
public class CustomFormView extends LinearLayout{
    /**
     * Field metadata whose list drives the loop of every pass and supplies each field's id, type,
     * label, required flag and dropdown options.
     */
    public CustomMeta customMeta;
    /**
     * Form data holding a stored value and a user-provided value per field id; the build pass
     * reads it and updateCustomFormFromUI writes back into this same object.
     */
    private CustomForm customForm;
    /**
     * Container that receives the tagged field views; it is public, so code outside this class can
     * reach the views too.
     */
    public LinearLayout linearLayoutCustomFromFields;
    /**
     * Kept for creating field views and for initialising the date and dropdown pickers during the
     * build pass.
     */
    private Context context;

    /**
     * CREATE builds, configures and adds new field views; RESET only rewrites values, plus
     * checkbox label and visibility, in views already added.
     */
    public enum ENUM_CREATE_RESET {
        CREATE,
        RESET
    }


    /**
     * Both data objects are stored before init runs, because init reads them to set the title and
     * build the fields.
     */
    public CustomFormView(Context context, CustomMeta customMeta, CustomForm
            customForm) {
        super(context);

        this.customMeta = customMeta;
        this.customForm = customForm;
        this.context = context;
        init(context);

    }

    private void init(Context context) {

        // Inflates the row layout into this view itself, so the title and field container below
        // are looked up among its children.
        inflate(getContext(), R.layout.row_customform, this);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        linearLayoutCustomFromFields = findViewById(R.id
                .linearLayoutCustomFromFields);

        textViewTitle.setText(customMeta.getDisplayText());
        // Builds the field views once; later passes reach them through their tags.
        createOrResetCustomForm(ENUM_CREATE_RESET.CREATE);
    }

    /**
     * Restores every supported field to the value held in the form data, discarding unsaved edits;
     * hints and input types from the build pass stay as they were.
     */
    public void reset(){
        createOrResetCustomForm(ENUM_CREATE_RESET.RESET);

    }

    /**
     * One loop serves both modes, so the value rules for each field type are identical when
     * building and when resetting; only the configuration steps are guarded by CREATE.
     */
    private void createOrResetCustomForm(final ENUM_CREATE_RESET
                                                 enum_CREATE_RESET){
        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++){
            CustomFieldView customFieldView = null;

            if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)) {

                customFieldView = new CustomFieldView(context);
            }else {
                // RESET finds the view added in CREATE by its field id tag; findViewWithTag
                // returns the first match, so duplicate ids would map two fields onto one view.
                customFieldView = linearLayoutCustomFromFields.findViewWithTag(
                        customMeta.getArrayFields().get(i).getId());
            }

            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);
            // Form data is matched by field id, not by position, so it need not list fields in the
            // metadata's order.
            CustomFormField customFormField = customForm.getCustomFormFieldByID
                    (customFieldMeta.getId());

            //Text
            if (customFieldMeta.getFieldType().equals("Text")){

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){

                    customFieldView.clearableEditText.setVisibility(View.VISIBLE);

                    // Required fields show an asterisk before the label, e.g. a label Address
                    // becomes the hint *Address; each text-like type below uses the same rule.
                    if (customFieldMeta.isRequired()){
                        customFieldView.clearableEditText.setHint(("*" +
                                customFieldMeta.getText()));
                    }else {
                        customFieldView.clearableEditText.setHint
                                (customFieldMeta.getText());
                    }

                }
                // A user-provided value wins unless it is null, the literal string "null" or
                // empty; otherwise the stored value is shown, e.g. user value "" with stored value
                // "12" shows 12. This precedence repeats for Number, TextArea, Date and
                // DropdownList.
                if (customFormField.getUserProvidedValue()!= null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                        !(customFormField.getUserProvidedValue().equals(""))
                ){

                    customFieldView.clearableEditText.setText
                            (customFormField.getUserProvidedValue());
                }else {
                    if (!customFormField.getValue().equals("null")){
                        customFieldView.clearableEditText.setText(customFormField
                                .getValue());
                    }else {
                        // A stored value of "null" is shown as an empty box; setting it explicitly
                        // matters in RESET mode, where the box may still hold earlier typed text.
                        customFieldView.clearableEditText.setText("");
                    }
                }
            }

            //Number
            else if (customFieldMeta.getFieldType()
                    .equals("Number")) {

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                    customFieldView.clearableEditText.setVisibility(
                            View.VISIBLE);
                    //To set keyboard as decimal in number type field
                    customFieldView.clearableEditText.setRawInputType(InputType.
                            TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditText.setHint
                                (("*" + customFieldMeta.getText()));
                    } else {
                        customFieldView.clearableEditText.setHint
                                (customFieldMeta.getText());
                    }
                }
                if (customFormField.getUserProvidedValue()!= null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                        !(customFormField.getUserProvidedValue().equals(""))
                        ){
                    customFieldView.clearableEditText.setText
                            (customFormField.getUserProvidedValue());
                }else {
                    if (!customFormField.getValue().equals("null")){
                        customFieldView.clearableEditText.setText(customFormField
                                .getValue());
                    }else {
                        customFieldView.clearableEditText.setText("");
                    }
                }

            }

            //TextArea
            else if (customFieldMeta.getFieldType()
                    .equals("TextArea")) {
                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                    // TextArea fields use the editText child instead of clearableEditText, and the
                    // update and validation passes read that same child.
                    customFieldView.editText.setVisibility(
                            View.VISIBLE);

                    if (customFieldMeta.isRequired()) {
                        customFieldView.editText.setHint
                                (("*" + customFieldMeta.getText()));
                    } else {
                        customFieldView.editText
                                .setHint(customFieldMeta.getText());
                    }
                }

                if (customFormField.getUserProvidedValue()!= null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                        !(customFormField.getUserProvidedValue().equals(""))
                        ){
                    customFieldView.editText.setText
                            (customFormField.getUserProvidedValue());
                }else {
                    if (!customFormField.getValue().equals("null")){
                        customFieldView.editText.setText(customFormField
                                .getValue());
                    }else {
                        customFieldView.editText.setText("");
                    }
                }

            }

            //CheckBox
            else if (customFieldMeta.getFieldType()
                        .equals("CheckBox")){
                // Label and visibility are reapplied in both modes. A user-provided value wins
                // unless it is null, the string "null" or empty; otherwise getValue() is used:
                // "Y" checks the box, any other value clears it.
                customFieldView.checkBox.setVisibility(View.VISIBLE);
                //Set text
                customFieldView.checkBox.setText
                        (customFieldMeta.getText());

                //Set value
                String checkBoxValue = customFormField.getUserProvidedValue() != null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                        !(customFormField.getUserProvidedValue().equals(""))
                        ? customFormField.getUserProvidedValue() : customFormField.getValue();
                // Only an exact "Y" checks the box; "N", "y" and an empty value all leave it
                // unchecked.
                if (checkBoxValue.equals("Y")){
                    customFieldView.checkBox.setChecked(true);
                }else {
                    customFieldView.checkBox.setChecked(false);
                }

            }

            //Date
            else if (customFieldMeta.getFieldType()
                    .equals("Date")){

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                    // In CREATE mode the picker gets the yyyy-MM-dd pattern and a title built from
                    // the label, e.g. a label Due Date gives Select Due Date.
                    customFieldView.clearableEditTextWithDatePicker.setVisibility
                            (View.VISIBLE);
                    //Initialize dialog
                    customFieldView.clearableEditTextWithDatePicker.initialize
                            (context, null,"yyyy-MM-dd",
                                            "Select "+customFieldMeta.getText());

                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditTextWithDatePicker.setHint
                                (("*" + customFieldMeta.getText()));
                    } else {
                        customFieldView.clearableEditTextWithDatePicker
                                .setHint(customFieldMeta.getText());
                    }
                }

                if (customFormField.getUserProvidedValue()!= null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                                !(customFormField.getUserProvidedValue().equals(""))
                        ){
                        // The date text is shown exactly as stored, without reformatting to the
                        // picker's pattern.
                        customFieldView.clearableEditTextWithDatePicker
                                .setText(customFormField.
                                        getUserProvidedValue());
                }else{
                    if (!customFormField.getValue().equals("null")){
                        customFieldView.clearableEditTextWithDatePicker
                                .setText(customFormField.getValue());
                    }else {
                        customFieldView.clearableEditTextWithDatePicker
                                .setText("");
                    }
                }

            }
            //Dropdown
            else if (customFieldMeta.getFieldType()
                    .equals("DropdownList")) {

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){

                    // A dropdown field shows both its image and its text box, and takes its
                    // choices from the metadata's option list.
                    customFieldView.imageViewForclearableEditTextWithDropDown
                            .setVisibility(View.VISIBLE);

                    customFieldView.clearableEditTextWithDropDown.setVisibility(
                            View.VISIBLE);

                    customFieldView.clearableEditTextWithDropDown
                            .initialize(this.context,customFieldMeta.getArrayOptionsStringList(),
                        "Select "+customFieldMeta.getText());

                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditTextWithDropDown.setHint
                                (("*" + customFieldMeta.getText()));
                    } else {
                        customFieldView.clearableEditTextWithDropDown
                                .setHint(customFieldMeta.getText());
                    }
                }

                if (customFormField.getUserProvidedValue()!= null &&
                        !(customFormField.getUserProvidedValue().equals("null")) &&
                        !(customFormField.getUserProvidedValue().equals(""))
                        ){
                    // The value is shown as text and is not checked against the option list here.
                    customFieldView.clearableEditTextWithDropDown
                            .setText
                            (customFormField.getUserProvidedValue());
                }else {
                    if (!customFormField.getValue().equals("null")){
                        customFieldView.clearableEditTextWithDropDown.setText(
                                customFormField.getValue());
                    }else {
                        customFieldView.clearableEditTextWithDropDown.setText
                                ("");
                    }
                }

            }
            //Unsupported field types are not added
            else {
                // Skipping also bypasses the tag-and-add step below, so in CREATE mode no view is
                // added for this field; the update and validation passes fall through all their
                // branches for it.
                continue;
            }

            // Views are added only after their values are set, and only in CREATE mode, since
            // RESET works on views already in the container.
            if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                customFieldView.setTag(customMeta.getArrayFields().get(i).getId());

                linearLayoutCustomFromFields.addView(customFieldView);
            }
        }
    }

    /**
     * Copies each supported field view's current text, or Y/N for checkboxes, into the
     * user-provided value of the matching form field, and returns the same form object. Stored
     * values are untouched, so a later reset shows these user values unless they are empty.
     */
    public CustomForm updateCustomFormFromUI() {

        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++) {
            CustomFieldView customFieldView = linearLayoutCustomFromFields.
                    findViewWithTag(
                            customMeta.getArrayFields().get(i).getId());
            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);

            if (customFieldMeta.getFieldType().equals("Text") || customFieldMeta.getFieldType()
                    .equals("Number")) {

                // Text and Number share one branch because both were rendered into
                // clearableEditText; numbers are stored as the typed text, not parsed.
                customForm.getCustomFormFieldByID(customFieldMeta.getId())
                        .setUserProvidedValue
                                (customFieldView.clearableEditText.getText().toString());

            } else if (customFieldMeta.getFieldType()
                    .equals("TextArea")) {

                customFieldView.editText.getText().toString();

                customForm.getCustomFormFieldByID(customFieldMeta.getId())
                        .setUserProvidedValue
                        (customFieldView.editText.getText().toString());

            }else if (customFieldMeta.getFieldType()
                    .equals("Date")){

                //Get the date in "yyyy-MM-dd" format.. This is same as what the
                // date picker returns
                String selectedDate =  customFieldView
                        .clearableEditTextWithDatePicker
                        .getText()
                        .toString();

                // A cleared date is stored as an empty string.
                customForm.getCustomFormFieldByID(customFieldMeta.getId())
                        .setUserProvidedValue(selectedDate);
            }

            else if (customFieldMeta.getFieldType()
                            .equals("DropdownList")) {

                // The dropdown value is stored as the text currently in its box.
                customForm.getCustomFormFieldByID(customFieldMeta.getId())
                        .setUserProvidedValue(customFieldView
                                .clearableEditTextWithDropDown.getText().toString());

            }else if (customFieldMeta.getFieldType()
                                   .equals("CheckBox")) {
                // Checkbox state is stored as "Y" or "N", the encoding the build pass tests for
                // when showing it again.
                String checked = "";
                if (customFieldView.checkBox.isChecked()){
                    checked = "Y";
                }else {
                    checked = "N";
                }

                customForm.getCustomFormFieldByID(customFieldMeta.getId())
                        .setUserProvidedValue(checked);
            }
        }
        return customForm;

    }

    /**
     * Returns false at the first required field whose shown text is blank after trimming; e.g. a
     * required Text field holding three spaces fails. Returns true if none is blank. Only what the
     * views show is checked, not the form data, and CheckBox fields are never tested.
     */
    public boolean isAllRequiredFieldsValidate(){

        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++) {

            CustomFieldView customFieldView = linearLayoutCustomFromFields.
                    findViewWithTag(
                            customMeta.getArrayFields().get(i).getId());

            //Get the field from the Forms meta data
            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);

            if (customFieldMeta.isRequired()){

                if (customFieldMeta.getFieldType()
                        .equals("Text") ||
                        customFieldMeta.getFieldType()
                        .equals("Number")) {

                    if (customFieldView.clearableEditText.getText().toString()
                            .trim().length() == 0) {
                        return false;

                    }

                }else if (customFieldMeta.getFieldType()
                        .equals("TextArea")){
                    if (customFieldView.editText.getText()
                        .toString().trim().length() == 0){
                        return false;
                    }
                }
                else if (customFieldMeta.getFieldType()
                    .equals("Date")){
                    if (customFieldView.clearableEditTextWithDatePicker.getText()
                            .toString().trim().length() == 0){
                        return false;
                    }
                }
                else if (customFieldMeta.getFieldType()
                        .equals("DropdownList")){
                    if (customFieldView.clearableEditTextWithDropDown.getText()
                            .toString().trim().length() == 0){
                        return false;
                    }
                }
            }
        }
        // Also reached when the metadata has no fields or none is required.
        return true;
    }
}
