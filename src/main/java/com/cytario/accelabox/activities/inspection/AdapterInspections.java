/*
 * Binds inspections to list rows. Each row shows the inspection's schedule date parts, type,
 * status, address and inspector, plus details from its record when one is present: ID, applicant,
 * description, last inspection date, trust-account balance, active condition, priority and lot.
 * Rows are recycled through a ViewHolder kept in the row tag, and every field is reset to a
 * default before each bind. One click listener from the caller is shared by the delete button, the
 * schedule image and the condition button, and the caller tells them apart by view id and tag. Two
 * constructor flags decide whether the delete button and schedule image are visible.
 */
package com.cytario.accelabox.activities.inspection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Parcel;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterInspections extends ArrayAdapter<Inspection> {
    public Context myContext;
    /**
     * The same list that is passed to the ArrayAdapter super constructor, so the count and the
     * rows come from one source.
     */
    private ArrayList<Inspection> arrayListInspections;
    CustomFonts customFontsObject;
    /**
     * Public and read on every bind, so changing either one takes effect as rows are rebound.
     */
    public boolean isShowDeleteButton, isShowScheduleInspectionButton;
    private boolean selectMultiple;

    public boolean isSelectMultiple() {
        return selectMultiple;
    }

    public void setSelectMultiple(boolean selectMultiple) {
        this.selectMultiple = selectMultiple;
    }

    private View.OnClickListener clickListenerAdapterInspection;

    /**
     * The listener may be shared with other views. Callers identify which view fired through its
     * id and the tag set in getView.
     */
    public AdapterInspections(Context context, ArrayList<Inspection> arrayListInspections, View.OnClickListener clickListenerAdapterInspection, boolean isShowDeleteButton, boolean isShowScheduleInspectionButton){

        super(context, R.layout.rowhomescreeninspection, arrayListInspections );

        customFontsObject = CustomFonts.getCustomFonts(context);
        this.arrayListInspections = arrayListInspections;
        this.myContext = context;
        this.clickListenerAdapterInspection = clickListenerAdapterInspection;
        this.isShowDeleteButton = isShowDeleteButton;
        this.isShowScheduleInspectionButton = isShowScheduleInspectionButton;

    }
    /**
     * Returns a recycled or new row filled for the inspection at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;
        ViewHolder holder = null ;

        // Lookups, listeners, fonts and bold title styles run only when a row is first inflated.
        // Recycled rows reuse the holder stored in the row tag.
        if(row == null)
        {
            row = inflater.inflate(R.layout.rowhomescreeninspection, null);
            holder = new ViewHolder();

            holder.mainView = row.findViewById(R.id.mainView);
            holder.textViewDate = row.findViewById(R.id.textViewDate);
            holder.textViewDay = row.findViewById(R.id.textViewDay);
            holder.textViewMonth = row.findViewById(R.id.textViewMonth);
            holder.textViewYear = row.findViewById(R.id.textViewYear);
            holder.textViewRecordDescription = row.findViewById(R.id.textViewRecordDescription);
            holder.textViewInspectionStatus = row.findViewById(R.id.textViewInspectionStatus);
            holder.textViewRecordID = row.findViewById(R.id.textViewRecordID);//  1
            holder.textViewName = row.findViewById(R.id.textViewName); // Applicant name 2
            holder.textViewType = row.findViewById(R.id.textViewType); // Inspection Type 4
            holder.textViewAddress = row.findViewById(R.id.textViewAddress); // Address  5
            holder.textViewAccountID = row.findViewById(R.id.textViewAccountID);  //6
            holder.textViewBalance = row.findViewById(R.id.textViewBalance);
            holder.textViewlastInspectedDate = row.findViewById(R.id.textViewlastInspectedDate); // Last inspected 8
            holder.textViewInspectorName = row.findViewById(R.id.textViewInspectorName);
            holder.buttonRecordCondition = row.findViewById(R.id.buttonRecordCondition);
            holder.textViewLotNumber = row.findViewById(R.id.textViewLotNumber); // Lot 9
            holder.textViewInspectionPriority = row.findViewById(R.id.textViewInspectionPriority); // Priority 10


            holder.textViewInspectorName = row.findViewById(R.id.textViewInspectorName); // inspector 3


            holder.imageViewSelect = row.findViewById(R.id.imageViewSelect);

            holder.textViewTitleBalance = row.findViewById(R.id.textViewTitleBalance);
            holder.textViewTitleInspector = row.findViewById(R.id.textViewTitleInspector);
            holder.textViewTitleInspection = row.findViewById(R.id.textViewTitleInspection);
            holder.textViewTitleLotNumber = row.findViewById(R.id.textViewTitleLotNumber);
            holder.textViewTitlePriority = row.findViewById(R.id.textViewTitlePriority);
            holder.buttonDelete = row.findViewById(R.id.buttonDelete);
            holder.imageViewScheduleInspection = row.findViewById(R.id.imageViewScheduleInspection);
            // These two listeners are attached once per inflated row. Their tags are updated on
            // each bind so the caller sees the current row's data.
            holder.buttonDelete.setOnClickListener(clickListenerAdapterInspection);
            holder.imageViewScheduleInspection.setOnClickListener(clickListenerAdapterInspection);

            // Applies the light font to the whole row first. The setTypeface calls below then make
            // the chosen titles bold on top of that font.
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            holder.textViewTitleBalance.setTypeface(holder.textViewTitleBalance.getTypeface(),Typeface.BOLD );
            holder.textViewTitleInspector.setTypeface(holder.textViewTitleInspector.getTypeface(),Typeface.BOLD );
            holder.textViewTitleInspection.setTypeface(holder.textViewTitleInspection.getTypeface(),Typeface.BOLD );
            holder.textViewTitleLotNumber.setTypeface(holder.textViewTitleLotNumber.getTypeface(),Typeface.BOLD );
            holder.textViewRecordID.setTypeface(holder.textViewRecordID.getTypeface(),Typeface.BOLD );
            holder.textViewTitlePriority.setTypeface(holder.textViewTitlePriority.getTypeface(),Typeface.BOLD );

            holder.buttonRecordCondition.setTypeface(holder.buttonRecordCondition.getTypeface(),Typeface.BOLD );
            holder.textViewLotNumber.setTypeface(holder.textViewLotNumber.getTypeface(),Typeface.BOLD );

            row.setTag(holder);
        }else
        {
            holder = (ViewHolder)row.getTag();
        }

        // A recycled row still holds the last inspection's text. Resetting every field first means
        // a value missing on the current inspection shows its default instead of the old one. The
        // defaults are "-" for account, balance and lot, and "None" for last inspected.
        holder.textViewDate.setText(  "" );
        holder.textViewDay.setText(  "" );
        holder.textViewMonth.setText(  "" );
        holder.textViewYear.setText(  "" );
        holder.textViewInspectionStatus.setText(  "" );
        holder.textViewRecordID.setText(  "" );
        holder.textViewName.setText( "" );
        holder.textViewType.setText(  "" );
        holder.textViewAddress.setText(  "" );
        holder.textViewAccountID.setText(  "-" );
        holder.textViewBalance.setText(  "-" );
        holder.textViewlastInspectedDate.setText(  "None" );
        holder.imageViewSelect.setVisibility(View.INVISIBLE);
        holder.textViewLotNumber.setText("-");
        holder.textViewRecordDescription.setText(  "" );
        holder.textViewInspectionPriority.setText(  "" );
        holder.buttonRecordCondition.setText(  "" );
        holder.buttonRecordCondition.setBackgroundColor(myContext.getResources().getColor(R.color.colorTextBlack));
        // With no list, the row comes back showing only the defaults above.
        if (arrayListInspections == null) return row;

        Inspection inspection = this.arrayListInspections.get(position);

        // Any exception while filling is printed and the row is returned as far as it got. Fields
        // not yet reached keep the defaults.
        try {

            // Rows alternate colours: positions 0, 2, 4 get light grey and 1, 3, 5 get white.
            if (position % 2 == 0) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
            }
            else {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            }

            // The schedule image carries the record, which the scheduled-inspections screen casts
            // to Record when it is tapped.
            holder.imageViewScheduleInspection.setTag(inspection.getRecord());
            holder.textViewDate.setText(  inspection.getScheduleDateDate() );
            holder.textViewDay.setText(  inspection.getScheduleDateDay() );
            holder.textViewMonth.setText(  inspection.getScheduleDateMonth() );
            holder.textViewYear.setText(  inspection.getScheduleDateYear() );



            if (inspection.getAddress() != null) {
                holder.textViewAddress.setText(inspection.getAddress().getFormattedAddress());
            }

            holder.textViewType.setText(inspection.getInspectionType().getValue());

            holder.textViewBalance.setTextColor(Color.parseColor("#000000"));
            // Shown for inspections marked as selected and hidden for all others.
            if (inspection.isSelected() == true)
            {
                holder.imageViewSelect.setVisibility(View.VISIBLE);
            } else
            {
                holder.imageViewSelect.setVisibility(View.INVISIBLE);
            }


            // Without a record, the ID, name, description, balance, condition, priority and lot
            // keep their defaults.
            if (inspection.getRecord() != null) {
                // The ID comes from getRecordId(), not from getRecord().
                holder.textViewRecordID.setText(inspection.getRecordId().getCustomId());  //1
                holder.textViewName.setText(inspection.getRecord().getName());  // Applicant Name 2

                holder.textViewRecordDescription.setText(inspection.getRecord().getDescription());
                if (inspection.getRecord().getLastInspection() != null ) {
                    holder.textViewlastInspectedDate.setText(AppDateFormatMethods.getDisplayDateMMDDYYYY(inspection.getRecord().getLastInspection().getCompletedDate()));
                }
                TrustAccount trustAccount = inspection.getRecord().getPrimaryTrustAccount();
                if (trustAccount != null){
                    holder.textViewAccountID.setText(trustAccount.getAccount());
                    // Negative balances are shown as a positive number in brackets and red. A
                    // balance of -12.5 becomes "$(12.50)" in red, while 7 becomes "$7.00" in
                    // black. The format uses the default locale.
                    if (trustAccount.getBalance() < 0 )
                    {
                        holder.textViewBalance.setText(String.format("$(%.2f)", trustAccount.getBalance() *-1 ));
                        holder.textViewBalance.setTextColor(Color.parseColor("#FF0000"));
                    } else
                    {
                        holder.textViewBalance.setText(String.format("$%.2f", trustAccount.getBalance() ));
                        holder.textViewBalance.setTextColor(Color.parseColor("#000000"));
                    }
                }

                // The condition button is filled, coloured, tagged and given the listener only
                // when both the active condition and its severity exist.
                if (inspection.getRecord().getActiveCondition() != null && inspection.getRecord().getActiveCondition().getSeverity()!= null)
                {
                    String condition = inspection.getRecord().getActiveCondition().getSeverity().getText();
                    int myColor = inspection.getRecord().getActiveCondition().getConditionTextColor(getContext());
                    holder.buttonRecordCondition.setText(condition);
                    holder.buttonRecordCondition.setBackgroundColor(myColor);
                    holder.buttonRecordCondition.setOnClickListener(clickListenerAdapterInspection);
                    holder.buttonRecordCondition.setTag(inspection.getRecord());
                }
                else {
                    holder.buttonRecordCondition.setText("");
                }
                // The priority number is turned into text by string concatenation.
                holder.textViewInspectionPriority.setText(inspection.getPriority()+""); // Inspection Priority 10

                // 9
                // Finds the Lot number
                ArrayList<Parcel> arrayParcel  = inspection.getRecord().getArrayParcel();
                // Only the first parcel's lot is shown. An empty lot clears the "-" default, and a
                // null lot leaves it.
                if (arrayParcel != null && arrayParcel.size() > 0 && arrayParcel.get(0) != null && arrayParcel.get(0).getLot() != null){
                    if ( arrayParcel.get(0).getLot().equals(""))
                        holder.textViewLotNumber.setText("");
                    else
                        holder.textViewLotNumber.setText( arrayParcel.get(0).getLot());

                }


            }
            holder.textViewInspectionStatus.setText(inspection.getStatus().getText());

            holder.textViewInspectorName.setText(inspection.getInspectorFullName());
            // Runs after all text is set, so it sees this row's final values.
            UsefulMethods.goneAllBlanksTextViewsInView(row.findViewById(R.id.mainView));
            try {
                // The delete button's tag is the Inspection itself, unlike the schedule image and
                // condition button, which carry the Record.
                if (isShowDeleteButton) {
                    holder.buttonDelete.setVisibility(View.VISIBLE);
                    holder.buttonDelete.setTag(inspection);
                } else {
                    holder.buttonDelete.setVisibility(View.GONE);
                }

                if (!isShowScheduleInspectionButton) {
                    holder.imageViewScheduleInspection.setVisibility(View.GONE);
                }
            } catch (Exception exception ) {
                exception.printStackTrace();
            }
        } catch (Exception exception ) {
            exception.printStackTrace();
        }
        return row;

    }


    /**
     * Holds the row's child views so a recycled row skips repeated findViewById lookups. It is
     * stored in the row's tag.
     */
    private static class ViewHolder
    {
        View mainView;
        TextView textViewDate;
        TextView textViewDay;
        TextView textViewMonth;
        TextView textViewYear;
        TextView textViewRecordDescription;
        TextView textViewInspectionStatus;
        TextView textViewRecordID;
        TextView textViewName;
        TextView textViewType;
        TextView textViewLotNumber;
        TextView buttonRecordCondition;
        TextView textViewInspectionPriority;
        TextView textViewAddress;
        TextView textViewAccountID;
        TextView textViewBalance;
        TextView textViewlastInspectedDate;
        TextView textViewInspectorName;

        ImageView imageViewSelect;
        TextView textViewTitleBalance;
        TextView textViewTitleInspector;
        TextView textViewTitleInspection;
        TextView textViewTitleLotNumber;
        TextView textViewTitlePriority;
        Button buttonDelete;
        ImageView imageViewScheduleInspection;
    }
}
