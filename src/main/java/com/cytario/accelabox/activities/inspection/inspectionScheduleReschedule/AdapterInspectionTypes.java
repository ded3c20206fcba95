/*
 * Shows each inspection type's name and, when it has one, its last scheduled date. Rows are reused
 * through a ViewHolder kept in each row's tag.
 */
package com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.InspectionType;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;

public class AdapterInspectionTypes extends ArrayAdapter<InspectionType> {

    private ArrayList<InspectionType> arrayListInspectionTypes;
    public Context myContext;

    CustomFonts customFontsObject;

    /**
     * Keeps the same list passed to super, so getView indexes the same items the adapter counts.
     */
    public AdapterInspectionTypes(Context context, int textViewResourceId, ArrayList<InspectionType> arrayInspectionTypes) {
        super(context, textViewResourceId, arrayInspectionTypes);
        customFontsObject = CustomFonts.getCustomFonts(context);
        this.arrayListInspectionTypes = arrayInspectionTypes;
        this.myContext = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;
        View view;

        InspectionType inspectionType = arrayListInspectionTypes.get(pos);

        if (convertView == null) {
            view = vi.inflate(R.layout.row_inspectiontype, null);

            viewHolder = new ViewHolder();
            viewHolder.mainView = view.findViewById(R.id.mainView);
            viewHolder.textViewInspectionTye = view.findViewById(R.id.textViewInspectionType);
            viewHolder.textViewScheduledAt = view.findViewById(R.id.textViewScheduleAt);

            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both texts are cleared first, so a recycled row carries nothing over from its previous
        // type.
        viewHolder.textViewInspectionTye.setText("");

        viewHolder.textViewScheduledAt.setText("");

        try {
            viewHolder.textViewInspectionTye.setText(inspectionType.getValue());
            // The scheduled text appears only for a non-empty date, as in "(scheduled at X)". A
            // null date throws here, and the catch leaves only the name, which was already set.
            if (!inspectionType.getLastScheduledDate().equals("")){
                viewHolder.textViewScheduledAt.setText("(scheduled at "+inspectionType.getLastScheduledDate()+")");
            }
        } catch (Exception e) {
        }

        return view;
    }

    private static class ViewHolder {
        TextView textViewInspectionTye;
        TextView textViewScheduledAt;
        View mainView;
    }
}
