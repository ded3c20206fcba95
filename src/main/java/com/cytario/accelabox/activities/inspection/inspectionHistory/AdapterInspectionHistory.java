/*
 * Renders each inspection of a history list as a row showing the completed date parts, type,
 * status, inspector name and result comment, and wires the row's report and checklist buttons to a
 * listener supplied by the activity. The adapter keeps the caller's list object, so a row position
 * here indexes the same inspection in the caller's list. getView reuses recycled rows through a
 * ViewHolder, clears every text field, fills what the inspection provides, and then hides the text
 * views that are still blank.
 */
package com.cytario.accelabox.activities.inspection.inspectionHistory;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppSortingMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

/**
 * Rows for inspection history, ordered by completed date when the adapter is built. Each row's
 * report and checklist buttons get the shared click listener, tagged with the row position.
 */
public class AdapterInspectionHistory extends ArrayAdapter<Inspection> {

    public Context myContext;
    CustomFonts customFontsObject;
    private ArrayList<Inspection> arrayListInspections;
    private View.OnClickListener clickListener;

    public AdapterInspectionHistory(Context context, int textViewResourceId, ArrayList<Inspection> items, View.OnClickListener clickListener) {
        super(context, textViewResourceId, items);
        customFontsObject = CustomFonts.getCustomFonts(context);
        // The list is held by reference and not copied, so the activity's get(position) and this
        // adapter read the same element.
        this.arrayListInspections = items;
        // The sort runs on the list that was already handed to the superclass, so the row count is
        // unaffected and the rows are drawn in the sorted order.
        AppSortingMethods.sortInspectionsByCompletedDate(items, false);
        this.myContext = context;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Inspection inspection = arrayListInspections.get(position);
        Log.d("InspectionHistory", inspection.getId());
        if (rowView == null) {
            // Inflation and the view lookups happen only for new rows. Recycled rows take their
            // holder from the view's tag.
            rowView = inflater.inflate(R.layout.rowinspectionhistory, null);
            holder = new ViewHolder();
            holder.mainView = rowView.findViewById(R.id.mainView);
            holder.textViewDate = rowView.findViewById(R.id.textViewDate);
            holder.textViewDay = rowView.findViewById(R.id.textViewDay);
            holder.textViewMonth = rowView.findViewById(R.id.textViewMonth);
            holder.textViewYear = rowView.findViewById(R.id.textViewYear);
            holder.textViewRecordID = rowView.findViewById(R.id.textViewRecordID);
            holder.textViewType = rowView.findViewById(R.id.textViewType);
            holder.textViewStatus = rowView.findViewById(R.id.textViewStatus);
            holder.textViewName = rowView.findViewById(R.id.textViewName);
            holder.textViewComment = rowView.findViewById(R.id.textViewComment);
            holder.report = rowView.findViewById(R.id.report);
            holder.buttonChecklist = rowView.findViewById(R.id.buttonChecklist);
            // Fonts and click listeners are applied once, when the row is inflated; a reused row
            // keeps them.
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            holder.report.setOnClickListener(clickListener);
            holder.buttonChecklist.setOnClickListener(clickListener);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Recycled rows must point at the inspection currently shown.
        holder.report.setTag(position);
        holder.buttonChecklist.setTag(position);
        // All fields are cleared first so that a recycled row never shows text left over from
        // another inspection when a value is null or filling stops partway.
        holder.textViewDate.setText("");
        holder.textViewDay.setText("");
        holder.textViewMonth.setText("");
        holder.textViewYear.setText("");
        holder.textViewRecordID.setText("");
        holder.textViewType.setText("");
        holder.textViewStatus.setText("");
        holder.textViewName.setText("");
        holder.textViewComment.setText("");
        // Any exception, for example from a missing type or status, skips the remaining fields.
        // The error is logged, and the fields already filled stay as they are.
        try {
            // Alternating stripes: position 0 is light grey, 1 is white, 2 is light grey again.
            if (position % 2 == 0) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
            } else {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            }

            // The four date parts are filled only when a completed date exists; otherwise they
            // stay empty and are hidden below.
            if (inspection.getCompletedDate() != null) {
                holder.textViewDate.setText(inspection.getCompletedDateDate());
                holder.textViewDay.setText(inspection.getCompletedDateDay());
                holder.textViewMonth.setText(inspection.getCompletedDateMonth());
                holder.textViewYear.setText(inspection.getCompletedDateYear());
            }
            holder.textViewType.setText(inspection.getInspectionType().getValue());
            holder.textViewStatus.setText(inspection.getStatus().getValue());
            holder.textViewName.setText(inspection.getInspectorFullName());
            holder.textViewComment.setText(inspection.getResultComment());
            inspection.getRecord();
        } catch (Exception e) {
            Log.d("AdapterHistoryException", e.toString());
        }
        UsefulMethods.goneAllBlanksTextViewsInView(rowView.findViewById(R.id.mainView));
        return rowView;
    }

    /**
     * Caches the row's view lookups. report and buttonChecklist are TextViews that act as the
     * buttons whose tags the activity reads.
     */
    private static class ViewHolder {
        View mainView;
        TextView textViewDate, textViewDay, textViewMonth, textViewYear, textViewType, textViewRecordID, textViewComment, textViewStatus, textViewName, report, buttonChecklist;
    }
}
