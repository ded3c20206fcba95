/*
 * Lists strings as check boxes and checks a box when its string is in the selected list. Both
 * lists are kept by reference and getView only reads them, so changes the caller makes to the
 * selection show on the next bind. No listener is set on the check boxes, so tapping one does not
 * update the selected list.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.cytario.accelabox.R;

import java.util.ArrayList;

/**
 * <p>A class used to show a list of strings as check boxes.</p>
 * A check box is checked when its value is among the selected values.
 */
public class AdapterStringSelection extends ArrayAdapter<String> {

    private ArrayList<String> arrayValues;
    private ArrayList<String> arraySelectedValues;

    public AdapterStringSelection(Context context, int textViewResourceId,
                                  ArrayList<String> arrayListValues, ArrayList<String> arraySelectedValues) {
        super(context, textViewResourceId, arrayListValues);

        this.arrayValues = arrayListValues;
        // Only contains() is used on this list, so matching goes by equals() and duplicates make
        // no difference.
        this.arraySelectedValues = arraySelectedValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String value = arrayValues.get(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowstringselection, null);

            holder = new ViewHolder();

            holder.checkBox = convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Resets the recycled check box before it is bound to this row's value.
        holder.checkBox.setChecked(false);
        holder.checkBox.setText("");
        holder.checkBox.setText(value);

        // Example: with values [a, b] and selection [b], row 0 is unchecked and row 1 is checked.
        if(arraySelectedValues.contains(value)){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    private static class ViewHolder {

        CheckBox checkBox;
    }
}
