/*
 * Renders each Record as a home-screen row. The row shows the custom id, name, primary address,
 * status, the first parcel's lot, the primary trust account's id and balance, an active-condition
 * button and the last inspection. Rows are recycled through a ViewHolder tag. Each bind resets
 * every field to a placeholder, overwrites it from whatever parts of the record are present, and
 * then passes the row to UsefulMethods.goneAllBlanksTextViewsInView. The condition button carries
 * its Record in its tag and sends clicks to the listener given to the constructor, so the listener
 * can read the record back from the clicked view.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Parcel;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

/**
 * <p>A class used to show a record list.</p>
 * Clicks on a record's condition button go to the listener given to the constructor.
 * @see Record
 */
public class AdapterRecords extends ArrayAdapter<Record> {

    public Context myContext;
    /**
     * Set on the condition button; the clicked button's tag holds the Record it belongs to.
     */
    private View.OnClickListener clickListenerAdapterRecord;
    private ArrayList<Record> arrayListRecords;


    public AdapterRecords(Context context, int textViewResourceId,
                        ArrayList<Record> arrayListRecords, View.OnClickListener clickListenerAdapterRecord) {
        super(context, textViewResourceId, arrayListRecords);

        myContext = context;
        this.clickListenerAdapterRecord = clickListenerAdapterRecord;
        this.arrayListRecords = arrayListRecords;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Record record = arrayListRecords.get(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.rowhomescreenrecord, null);

            holder = new ViewHolder();

            holder.mainView = convertView.findViewById(R.id.mainView);

            holder.textViewRecordCustomID = convertView.findViewById(R.id.textViewRecordCustomID);
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewAddress = convertView.findViewById(R.id.textViewAddress);
            holder.textViewAccountID = convertView.findViewById(R.id.textViewAccountID);
            holder.textViewLastInspectorName = convertView.findViewById(R.id.textViewLastInspectionDate);
            holder.textViewBalance = convertView.findViewById(R.id.textViewBalance);
            holder.textViewStatus = convertView.findViewById(R.id.textViewStatus);
            holder.buttonRecordCondition = convertView.findViewById(R.id.buttonRecordCondition);
            holder.textViewLotNumber = convertView.findViewById(R.id.textViewLotNumber);
            holder.textViewTitleLotNumber = convertView.findViewById(R.id.textViewTitleLotNumber);

            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            // These run after the font is applied, so getTypeface() returns that font and the four
            // views get its bold style.
            holder.textViewTitleLotNumber.setTypeface(holder.textViewTitleLotNumber.getTypeface(), Typeface.BOLD);
            holder.buttonRecordCondition.setTypeface(holder.buttonRecordCondition.getTypeface(), Typeface.BOLD);
            holder.textViewRecordCustomID.setTypeface(holder.textViewRecordCustomID.getTypeface(), Typeface.BOLD);
            holder.textViewLotNumber.setTypeface(holder.textViewLotNumber.getTypeface(), Typeface.BOLD);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are the defaults shown when the record lacks a value: "None" for last inspection,
        // "-" for account id, balance and lot, black balance text and a visible blank condition
        // button. They also overwrite values left on a recycled row.
        holder.textViewRecordCustomID.setText("");
        holder.textViewName.setText("");
        holder.textViewAddress.setText("");
        holder.textViewLastInspectorName.setText("None");
        holder.textViewAccountID.setText("-");
        holder.textViewBalance.setText("-");
        holder.textViewStatus.setText("");
        holder.textViewBalance.setTextColor(Color.parseColor("#000000"));
        holder.buttonRecordCondition.setText("");
        holder.buttonRecordCondition.setVisibility(View.VISIBLE);
        holder.textViewLotNumber.setText("-");

        try {
            // Even positions (0, 2, ...) get light grey and odd ones white. This is set on every
            // bind because a recycled row can move between even and odd positions.
            if (position % 2 == 0) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
            } else {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            }

            holder.textViewRecordCustomID.setText(record.getCustomId());
            holder.textViewName.setText(record.getName());

            if (record.getPrimaryAddress() != null) {
                holder.textViewAddress.setText(record.getPrimaryAddress().getFormattedAddress());
            }

            // Replaces the "None" default with blank, which stays unless a last inspection is
            // found below; "None" remains only if an exception is thrown before this line.
            holder.textViewLastInspectorName.setText("");

            if (record.getStatus() != null) {
                holder.textViewStatus.setText(record.getStatus().getText());
            }

            //Parcel lot number setup
            ArrayList<Parcel> arrayParcel = record.getArrayParcel();
            // Only the first parcel's lot is shown. The lot stays "-" when there are no parcels,
            // or when the first parcel or its lot is null; an empty lot string blanks the field.
            if (arrayParcel != null && arrayParcel.size() > 0 && arrayParcel.get(0) != null && arrayParcel.get(0).getLot() != null) {
                if (arrayParcel.get(0).getLot().equals("")) {
                    holder.textViewLotNumber.setText("");
                } else {
                    holder.textViewLotNumber.setText(arrayParcel.get(0).getLot());
                }
            }

            TrustAccount primaryTrustAccount = record.getPrimaryTrustAccount();
            if(primaryTrustAccount !=null) {
                holder.textViewAccountID.setText(primaryTrustAccount.getAccount());

                // Negative balances use accounting style in red, so -12.5 becomes "$(12.50)"; 12.5
                // becomes "$12.50" in black. String.format here uses the default locale.
                if (primaryTrustAccount.getBalance() < 0) {
                    holder.textViewBalance.setText(String.format("$(%.2f)", (primaryTrustAccount.getBalance() * -1)));
                    holder.textViewBalance.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    holder.textViewBalance.setText(String.format("$%.2f", (primaryTrustAccount.getBalance())));
                    holder.textViewBalance.setTextColor(Color.parseColor("#000000"));
                }
            }

            // The button gets its text and colour from the active condition's severity. The click
            // listener and the record tag are set only here, for records that have both a
            // condition and a severity.
            if(record.getActiveCondition()!=null && record.getActiveCondition().getSeverity()!=null) {
                holder.buttonRecordCondition.setText(record.getActiveCondition().getSeverity().getText());
                holder.buttonRecordCondition.setBackgroundColor(record.getActiveCondition().getConditionTextColor(getContext()));
                holder.buttonRecordCondition.setOnClickListener(clickListenerAdapterRecord);
                holder.buttonRecordCondition.setTag(record);
            }

            if (record.getLastInspection() != null) {
                // Example: inspector name N and completed year Y give "N, YEAR: Y".
                holder.textViewLastInspectorName.setText(String.format("%s, YEAR: %s", record.getLastInspection().getInspectorFullName(), record.getLastInspection().getCompletedDateYear()));
            }

            // Called after every value is set, so the helper sees the row's final texts.
            UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));


        } catch (Exception e) {
            // An exception stops binding part way, leaving later fields at their defaults; it is
            // logged under the tag RecordAdapterException.
            Log.d("RecordAdapterException", e.toString());

        }

        return convertView;
    }

    /**
     * Caches one row's child views; attached as the tag of each inflated row.
     */
    private static class ViewHolder {

        View mainView;
        TextView textViewRecordCustomID;
        TextView textViewName;
        TextView textViewAddress;
        TextView textViewBalance;
        TextView textViewLastInspectorName;
        TextView textViewAccountID;
        TextView textViewStatus;
        TextView buttonRecordCondition;
        TextView textViewLotNumber;
        TextView textViewTitleLotNumber;

    }
}
