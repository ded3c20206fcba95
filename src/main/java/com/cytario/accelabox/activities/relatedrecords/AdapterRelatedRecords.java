/*
 * Adapts the list of related record ID strings into list rows. Each getView looks up the Record
 * for its ID in AppData at bind time, so a refresh shows data fetched after the adapter was built.
 * Row views are created once and recycled through a ViewHolder stored in the row's tag. Every row
 * is cleared before binding, so an ID with no cached Record shows a blank row.
 */
package com.cytario.accelabox.activities.relatedrecords;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterRelatedRecords extends ArrayAdapter<String> {
    //Classes
    public Context myContext;

    //Arrays
    private ArrayList<String> arrayListRecordIDs;

    /**
     * Keeps its own reference to the list passed to the superclass; getView reads IDs from it by
     * position.
     */
    public AdapterRelatedRecords(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        myContext = context;
        arrayListRecordIDs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final String recordId=arrayListRecordIDs.get(position);
        // May be null when the ID has not been fetched yet; this decides whether any values are
        // bound.
        Record record = AppData.getAppDataMethods().getRecordByID(recordId);
        //Creating View Holders
        ViewHolder viewHolder = null;
        // A new row is inflated and given its fonts only when there is no recycled view, so font
        // setup runs once per row view.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.row_relatedrecord, null);

            viewHolder = new ViewHolder();
            //Views
            viewHolder.mainView = convertView.findViewById(R.id.mainView);
            viewHolder.textViewRecordCustomID=convertView.findViewById(R.id.textViewRecordCustomID);
            viewHolder.textViewName=convertView.findViewById(R.id.textViewName);
            viewHolder.textViewAddress=convertView.findViewById(R.id.textViewAddress);
            viewHolder.textViewRecordType=convertView.findViewById(R.id.textViewRecordType);
            viewHolder.textViewStatus=convertView.findViewById(R.id.textViewStatus);

            //Applying fonts
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView,CustomFonts.getCustomFonts(myContext).avenirLight);
            // Set after the font pass, so the record-type field ends up bold on top of the applied
            // font.
            viewHolder.textViewRecordType.setTypeface(null, Typeface.BOLD);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Setting values
        viewHolder.textViewRecordCustomID.setText("");
        viewHolder.textViewName.setText("");
        viewHolder.textViewAddress.setText("");
        viewHolder.textViewAddress.setVisibility(View.VISIBLE);
        viewHolder.textViewRecordType.setText("");
        viewHolder.textViewStatus.setText("");

        // With no cached record the row stays blank; once the record is fetched, a refresh fills
        // it in.
        if(record!=null) {
            // If any getter fails, the fields after it stay blank.
            try {
                viewHolder.textViewRecordCustomID.setText(record.getCustomId());
                viewHolder.textViewName.setText(record.getName());
                if (record.getPrimaryAddress()!=null) {
                    viewHolder.textViewAddress.setText(record.getPrimaryAddress().getFormattedAddress());
                }
                if (record.getStatus()!=null) {
                    viewHolder.textViewStatus.setText(record.getStatus().getValue());
                }
                if (record.getRecordType()!=null) {
                    viewHolder.textViewRecordType.setText(record.getRecordType().getValue());
                }
                // Called only after values are set, on the row's mainView, and only for rows with
                // a record.
                UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));
            }catch(Exception e){
            }
        }

        return convertView;
    }

    /**
     * Caches the row's view lookups in the tag, so a recycled row does not call findViewById
     * again.
     */
    private static class ViewHolder {
        //Views
        View mainView;
        TextView textViewRecordCustomID;
        TextView textViewName;
        TextView textViewAddress;
        TextView textViewRecordType;
        TextView textViewStatus;
    }
}
