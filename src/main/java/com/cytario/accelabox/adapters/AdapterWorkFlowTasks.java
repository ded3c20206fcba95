/*
 * Shows each WorkFlowTask as a row. The row holds the due date split into date, day, month and
 * year, and the custom id of its record. When the task carries a record, the row also shows that
 * record's address and name and the task description. Rows are recycled through a ViewHolder tag.
 * Eight text fields are blanked before each bind and then filled in order, and the row is then
 * passed to UsefulMethods.goneAllBlanksTextViewsInView.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.WorkFlowTask;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

/**
 * <p>A class used to show a work flow tasks list.</p>
 *
 * @see WorkFlowTask
 */
public class AdapterWorkFlowTasks extends ArrayAdapter<WorkFlowTask> {

    public Context myContext;
    private ArrayList<WorkFlowTask> arrayListWorkFlowTaks;

    public AdapterWorkFlowTasks(Context context, int textViewResourceId,
                                ArrayList<WorkFlowTask> arrayListWorkFlowTaks) {
        super(context, textViewResourceId, arrayListWorkFlowTaks);

        myContext = context;
        this.arrayListWorkFlowTaks = arrayListWorkFlowTaks;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WorkFlowTask workFlowTask = arrayListWorkFlowTaks.get(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.rowhomescreenworkflowtask, null);

            holder = new ViewHolder();

            holder.mainView = convertView.findViewById(R.id.mainView);
            holder.textViewDate = convertView.findViewById(R.id.textViewDate);
            holder.textViewDay = convertView.findViewById(R.id.textViewDay);
            holder.textViewMonth = convertView.findViewById(R.id.textViewMonth);
            holder.textViewYear = convertView.findViewById(R.id.textViewYear);
            holder.textViewRecordID = convertView.findViewById(R.id.textViewRecordID);
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewAddress = convertView.findViewById(R.id.textViewAddress);
            holder.textViewDescription = convertView.findViewById(R.id.textViewDescription);
            holder.textViewAccountID = convertView.findViewById(R.id.textViewAccountID);
            holder.textViewBalance = convertView.findViewById(R.id.textViewBalance);
            holder.textViewlastInspectedDate = convertView.findViewById(R.id.textViewlastInspectedDate);

            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Blanking first keeps a recycled row from showing an earlier task's values when this task
        // throws part way below.
        holder.textViewDate.setText("");
        holder.textViewDay.setText("");
        holder.textViewMonth.setText("");
        holder.textViewYear.setText("");
        holder.textViewRecordID.setText("");
        holder.textViewName.setText("");
        holder.textViewAddress.setText("");
        holder.textViewDescription.setText("");

        // The steps run in order and an exception skips the rest. For example, if getRecordId()
        // returns null, the date parts are set but the id, address, name and description stay
        // blank and the helper at the end is not called.
        try {
            holder.textViewDate.setText(workFlowTask.getDueDateDate());
            holder.textViewDay.setText(workFlowTask.getDueDateDay());
            holder.textViewMonth.setText(workFlowTask.getDueDateMonth());
            holder.textViewYear.setText(workFlowTask.getDueDateYear());
            holder.textViewRecordID.setText(workFlowTask.getRecordId().getCustomId());
            // If getPrimaryAddress() returns null, the exception also skips the name and
            // description.
            if(workFlowTask.getRecord()!=null) {

                holder.textViewAddress.setText(workFlowTask.getRecord().getPrimaryAddress().getFormattedAddress());
                holder.textViewName.setText(workFlowTask.getRecord().getName());
                holder.textViewDescription.setText(workFlowTask.getDescription());

            }
            // Called last so the helper sees the final texts; it is skipped when an earlier step
            // throws.
            UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));

        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Caches one row's child views; attached as the tag of each inflated row.
     */
    private static class ViewHolder {

        View mainView;
        TextView textViewDate;
        TextView textViewDay;
        TextView textViewMonth;
        TextView textViewYear;
        TextView textViewRecordID;
        TextView textViewName;
        TextView textViewAddress;
        TextView textViewDescription;
        TextView textViewAccountID;
        TextView textViewBalance;
        TextView textViewlastInspectedDate;


    }

}
