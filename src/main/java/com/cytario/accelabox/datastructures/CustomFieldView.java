/*
 * Builds one input row that holds every widget a custom field can need, each hidden, so the owner
 * reveals just the one that fits the field type instead of building views per type. The drop-down
 * and its arrow sit side by side in an inner horizontal row. The arrow forwards its clicks to the
 * drop-down, so both open the same selection dialog. The widgets are public fields that the owner
 * reads and configures directly.
 */
package com.cytario.accelabox.datastructures;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.ClearableEditTextWithDatePicker;
import com.cytario.accelabox.utilities.ClearableEditTextWithDropDown;

/**
 * One row of a custom form or table: holds a widget for every field type, all GONE. CustomFormView
 * and CustomTableRowView show the one that fits the field's type.
 */
public class CustomFieldView extends LinearLayout {
    public ClearableEditText clearableEditText;
    public EditText editText;
    public CheckBox checkBox;
    public ClearableEditTextWithDatePicker clearableEditTextWithDatePicker;
    public ClearableEditTextWithDropDown clearableEditTextWithDropDown;
    public ImageView imageViewForclearableEditTextWithDropDown;

    public CustomFieldView(Context context) {
        super(context);
        // Vertical, so whichever widget is made visible stacks with the others, which take no
        // space while GONE.
        setOrientation(VERTICAL);

        clearableEditText = new ClearableEditText(context, null);
        editText = new EditText(context);
        checkBox = new CheckBox(context);
        clearableEditTextWithDatePicker = new ClearableEditTextWithDatePicker(context, null);

        // The dropdown and its arrow share one row. The arrow keeps this id because the screens
        // recolour every arrow of a form by it.
        LinearLayout linearLayoutDropDown = new LinearLayout(context);
        clearableEditTextWithDropDown = new ClearableEditTextWithDropDown(context, null);
        imageViewForclearableEditTextWithDropDown = new ImageView(context);
        imageViewForclearableEditTextWithDropDown.setId(R.id.imageViewForclearableEditTextWithDropDown);
        imageViewForclearableEditTextWithDropDown.setImageResource(android.R.drawable.arrow_down_float);
        // performClick runs the drop-down's own click listener, which exists only after
        // ClearableEditTextWithDropDown.initialize; before that a tap on the arrow does nothing.
        imageViewForclearableEditTextWithDropDown.setOnClickListener(v -> clearableEditTextWithDropDown.performClick());
        // Width 0 with weight 1 lets the drop-down take all the width the arrow leaves over.
        linearLayoutDropDown.addView(clearableEditTextWithDropDown,
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        linearLayoutDropDown.addView(imageViewForclearableEditTextWithDropDown,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // Only the two children of the inner row are hidden; that row stays visible but has no
        // height while both are GONE, so showing a drop-down means making both the field and its
        // arrow visible.
        View[] views = {clearableEditText, editText, checkBox, clearableEditTextWithDatePicker,
                clearableEditTextWithDropDown, imageViewForclearableEditTextWithDropDown};
        for (View view : views) {
            view.setVisibility(GONE);
        }

        // The order of the addView calls is the top-to-bottom order of the widgets.
        addView(clearableEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(checkBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(clearableEditTextWithDatePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(linearLayoutDropDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
