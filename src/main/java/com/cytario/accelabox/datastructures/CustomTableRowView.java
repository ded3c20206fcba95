/*
 * Builds the UI for one custom table row from field metadata, with a title bar for the row id and
 * a delete button, and moves values both ways between the row's field views and its row data
 * object. Construction inflates the layout, hides the title bar when the row id is null or empty,
 * tags the delete button with the row id and runs a build pass. That pass adds one field view per
 * supported field, tagged with the field id. reset, updateCustomTableRowFromUI and
 * isAllRequiredFieldsValidate find those views again by tag, so they rely on the build pass.
 * Edited values are written back into the same row object rather than returned.
 */
package com.cytario.accelabox.datastructures;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cytario.accela.datastructures.CustomFieldMeta;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.CustomTableField;
import com.cytario.accela.datastructures.CustomTableRow;
import com.cytario.accelabox.R;

/**
 * Custom row for Custom Table in Custom Form View
 */
public class CustomTableRowView extends LinearLayout{

     /**
      * Column metadata; its list drives the loop of every pass and gives each field's id, type,
      * label, required flag and dropdown options.
      */
     public CustomMeta customMeta;
     /**
      * Row data holding stored and user-provided values per field id; the update pass writes back
      * into this same object.
      */
     private CustomTableRow customTableRow;
     /**
      * Container of the tagged field views, found under the container id that the shared layout
      * provides.
      */
     public LinearLayout linearLayoutCustomTableFields;
     private Context context;
     /**
      * Title bar showing the row id; init hides it when the row has no id.
      */
     public RelativeLayout relativeLayoutTitle;
     /**
      * Delete button tagged with the row id in init; no click listener is attached in this class.
      */
     public AppCompatImageButton imageButtonDelete;

     //Enum to represent the mode: Creation or Reset of custom Forms
     public enum ENUM_CREATE_RESET {
        CREATE,
        RESET
    }

    /**
     * Both data objects are stored before init runs, since init reads the row id and builds the
     * fields from them.
     */
    public CustomTableRowView(Context context, CustomMeta customMeta, CustomTableRow
            customTableRow) {
        super(context);

        this.customMeta = customMeta;
        this.customTableRow = customTableRow;
        this.context = context;
        init(context);

    }

    /**
     * Init function
     * @param context
     */
    private void init(Context context) {

        // Reuses the form's row layout, which is why the field container is looked up by the
        // form's container id.
        inflate(getContext(), R.layout.row_customform, this);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        imageButtonDelete = findViewById(R.id.imageButtonDelete);
        linearLayoutCustomTableFields = findViewById(R.id
                .linearLayoutCustomFromFields);
         relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);

         //If we didnt add ID, it will be empty
         //hide the label
        if (customTableRow.getId() == null||customTableRow.getId().equals("")){
            // GONE also removes the bar's space from the layout, not only its content.
            relativeLayoutTitle.setVisibility(View.GONE);
        }

        // With a null id the title text ends up empty, and the bar has been hidden above.
        textViewTitle.setText(customTableRow.getId());
        imageButtonDelete.setTag(customTableRow.getId());

        //Create the form for the first time
        createOrResetCustomTableRow(ENUM_CREATE_RESET.CREATE);
    }


    /**
     * Restores each supported field to the value in the row data, dropping unsaved edits; hints,
     * input types and picker setup from the build pass remain.
     */
    public void reset(){
        createOrResetCustomTableRow(ENUM_CREATE_RESET.RESET);

    }

    /**
     * Creates or reset the UI of the custom table row
     * @param enum_CREATE_RESET
     */
    private void createOrResetCustomTableRow(final ENUM_CREATE_RESET
                                                 enum_CREATE_RESET){

        //Iterate through each field in table-field
        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++){

            CustomFieldView customFieldView = null;

            if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)) {

                customFieldView = new CustomFieldView(context);
            }else {
                // RESET finds the view added in CREATE by its field id tag; findViewWithTag
                // returns the first match, so repeated ids would share one view.
                customFieldView = linearLayoutCustomTableFields.findViewWithTag(
                        customMeta.getArrayFields().get(i).getId());
            }

            //Get the field from the Forms meta data
            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);

            //Get the value of the field from the table row
            CustomTableField customTableField = customTableRow.getCustomTableFieldbyId
                    (customFieldMeta.getId());

            //Text
            if (customFieldMeta.getFieldType()
                        .equals("Text")){

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){

                    customFieldView.clearableEditText.setVisibility(View.VISIBLE);

                    // A required field's hint gets a leading asterisk, e.g. label Width becomes
                    // *Width; every text-like type below repeats this.
                    if (customFieldMeta.isRequired()){
                        customFieldView.clearableEditText.setHint(("*" +
                                customFieldMeta.getText()));
                    }else {
                        customFieldView.clearableEditText.setHint
                                (customFieldMeta.getText());
                    }

                }
                // A user-provided value is shown unless it is null, the string "null" or empty;
                // otherwise the stored value is used, e.g. user "" and stored "7" shows 7.
                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ){

                    customFieldView.clearableEditText.setText
                            (customTableField.getUserProvidedValue());
                }else {
                    if (!customTableField.getValue().equals("null")){
                        customFieldView.clearableEditText.setText(customTableField
                                .getValue());
                    }else {
                        // A stored "null" shows as empty; setting it explicitly clears leftover
                        // typed text when resetting.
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
                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ){
                    customFieldView.clearableEditText.setText
                            (customTableField.getUserProvidedValue());
                }else {
                    if (!customTableField.getValue().equals("null")){
                        customFieldView.clearableEditText.setText(customTableField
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
                    // TextArea uses the editText child, which the update and validation passes
                    // also read for this type.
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

                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ){
                    customFieldView.editText.setText
                            (customTableField.getUserProvidedValue());
                }else {
                    if (!customTableField.getValue().equals("null")){
                        customFieldView.editText.setText(customTableField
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
                // unless it is null, "null" or empty; otherwise getValue() is used: "Y" checks
                // the box, anything else clears it.
                customFieldView.checkBox.setVisibility(View.VISIBLE);
                //Set text
                customFieldView.checkBox.setText
                        (customFieldMeta.getText());

                //Set value
                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ? customTableField.getUserProvidedValue().equals("Y")
                        : customTableField.getValue().equals("Y")){
                    // The ternary picks which value is compared with "Y": user "N" with stored "Y"
                    // leaves the box unchecked, while user "" with stored "Y" checks it.
                    customFieldView.checkBox.setChecked(true);
                }else {
                    customFieldView.checkBox.setChecked(false);
                }

            }

            //Date
            else if (customFieldMeta.getFieldType()
                    .equals("Date")){

                if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                    // The picker is set up once with the yyyy-MM-dd pattern and a title such as
                    // Select Due Date built from the label.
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

                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ){
                    // The date is shown as stored text, with no reformatting.
                    customFieldView.clearableEditTextWithDatePicker
                            .setText(customTableField.
                                    getUserProvidedValue());
                }else{
                    if (!customTableField.getValue().equals("null")){
                        customFieldView.clearableEditTextWithDatePicker
                                .setText(customTableField.getValue());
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

                    // A dropdown field shows both its image and its text box.
                    customFieldView.imageViewForclearableEditTextWithDropDown
                            .setVisibility(View.VISIBLE);

                    customFieldView.clearableEditTextWithDropDown.setVisibility(
                            View.VISIBLE);

                    // The box starts empty before its options are attached; the value step below
                    // then sets the shown text.
                    customFieldView.clearableEditTextWithDropDown.setText("");

                    // Choices come from the metadata's option list, and the dialog title is Select
                    // plus the label.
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

                //Get value
                if (customTableField.getUserProvidedValue()!= null &&
                        !(customTableField.getUserProvidedValue().equals("null")) &&
                        !(customTableField.getUserProvidedValue().equals(""))
                        ){
                    // The shown value is not checked against the option list.
                    customFieldView.clearableEditTextWithDropDown
                            .setText
                            (customTableField.getUserProvidedValue());
                }else {
                    if (!customTableField.getValue().equals("null")){
                        customFieldView.clearableEditTextWithDropDown.setText(
                                customTableField.getValue());
                    }else {
                        customFieldView.clearableEditTextWithDropDown.setText
                                ("");
                    }
                }

            }
            //Unsupported field types are not added
            else {
                // Skipping also bypasses tagging and adding below, so no view exists for this
                // field, and later passes match none of their branches for it.
                continue;
            }

            // Views are added only in CREATE mode and only after being filled; RESET reuses the
            // views already in the container.
            if (enum_CREATE_RESET.equals(ENUM_CREATE_RESET.CREATE)){
                customFieldView.setTag(customMeta.getArrayFields().get(i).getId());

                linearLayoutCustomTableFields.addView(customFieldView);
            }

        }

    }

    /**
     * For each field in the table, update the current values of the table
     */
    public void updateCustomTableRowFromUI() {
        // Writes each field's current view content into the row's field with the same id, so the
        // caller sees the changes through the row object passed to the constructor.
        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++) {
            CustomFieldView customFieldView = linearLayoutCustomTableFields.
                    findViewWithTag(
                            customMeta.getArrayFields().get(i).getId());

            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);

            if (customFieldMeta.getFieldType().equals("Text") || customFieldMeta.getFieldType()
                    .equals("Number")) {

                // Text and Number share one branch because both live in clearableEditText; numbers
                // are stored as typed text, not parsed.
                customTableRow.getCustomTableFieldbyId(customFieldMeta.getId())
                        .setUserProvidedValue
                                (customFieldView.clearableEditText.getText().toString());

            } else if (customFieldMeta.getFieldType()
                    .equals("TextArea")) {

                customFieldView.editText.getText().toString();

                customTableRow.getCustomTableFieldbyId(customFieldMeta.getId())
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
                customTableRow.getCustomTableFieldbyId(customFieldMeta.getId())
                        .setUserProvidedValue(selectedDate);
            }

            else if (customFieldMeta.getFieldType()
                            .equals("DropdownList")) {

                // The dropdown value is stored as the text currently in its box.
                customTableRow.getCustomTableFieldbyId(customFieldMeta.getId())
                        .setUserProvidedValue(customFieldView
                                .clearableEditTextWithDropDown.getText().toString());

            }else if (customFieldMeta.getFieldType()
                                   .equals("CheckBox")) {
                // Checkbox state becomes "Y" or "N", matching the "Y" test the build pass uses to
                // show it again.
                String checked = "";
                if (customFieldView.checkBox.isChecked()){
                    checked = "Y";
                }else {
                    checked = "N";
                }

                customTableRow.getCustomTableFieldbyId(customFieldMeta.getId())
                        .setUserProvidedValue(checked);
            }
        }
    }

    /**
     * Function to check if all the required fields are updated in the UI
     * @return           True: OK. False: Not OK
     */
    public boolean isAllRequiredFieldsValidate(){

        // Stops at the first required field whose shown text is blank after trimming; e.g. a
        // required Date field left empty fails. Checkboxes are never tested, and the row data is
        // not consulted.
        for  ( int i =0; i <customMeta.getArrayFields().size(); i ++) {

            CustomFieldView customFieldView = linearLayoutCustomTableFields.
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
        // Also reached when there are no fields or none is required.
        return true;
    }
}
