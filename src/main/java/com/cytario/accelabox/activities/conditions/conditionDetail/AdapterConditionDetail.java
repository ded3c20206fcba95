/*
 * Turns each ConditionDetailUI.ConditionDetailItem into a row that shows a title and, beneath it,
 * the matching field of a single Condition. Rows are inflated once and then recycled through a
 * ViewHolder kept in the view tag. For each position, getView first resets the row. It then picks
 * the condition field by comparing the item title, ignoring case, against fixed labels. Last, it
 * applies the item's flags for detail, arrow, round view and icon. The labels must match the
 * titles created in ConditionDetailUI, because a title with no match gets an empty detail, which
 * is then hidden.
 */
package com.cytario.accelabox.activities.conditions.conditionDetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import com.cytario.accela.datastructures.Condition;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterConditionDetail extends ArrayAdapter<ConditionDetailUI.ConditionDetailItem> {
    /**
     * Layout resource id inflated for each new row.
     */
    int layoutRecourse;
    public Activity myActivity;
    /**
     * Condition whose fields fill the detail text. It is read on every getView, so a redraw shows
     * its current values.
     */
    Condition condition;
    /**
     * The same list object that is passed to the superclass, and positions index into it.
     */
    private ArrayList<ConditionDetailUI.ConditionDetailItem> arrayLisConditionDetail;

    public AdapterConditionDetail(Activity activity, int resource, ArrayList<ConditionDetailUI.ConditionDetailItem> arraylistConditionDetail, Condition condition) {
        super(activity, resource, arraylistConditionDetail);
        myActivity = activity;
        this.arrayLisConditionDetail = arraylistConditionDetail;
        layoutRecourse = resource;
        this.condition = condition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConditionDetailUI.ConditionDetailItem conditionDetailItem = arrayLisConditionDetail.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle. Fonts and the bold title
        // are applied here once, and the holder is stored in the tag so later calls skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRecourse, null);
            viewHolder = new AdapterConditionDetail.ViewHolder();
            viewHolder.mainView = convertView.findViewById(R.id.mainView);
            viewHolder.cardView = convertView.findViewById(R.id.cardView);
            viewHolder.title = convertView.findViewById(R.id.textViewTitle);
            viewHolder.detail = convertView.findViewById(R.id.textViewDetail);
            viewHolder.imageButtonIcon = convertView.findViewById(R.id.appCompactImageButton);
            viewHolder.imageViewArrow = convertView.findViewById(R.id.imageViewArrow);
            viewHolder.relativeLayoutRoundView = convertView.findViewById(R.id.relativeLayoutroundView);
            viewHolder.textViewOfRoundView = convertView.findViewById(R.id.roundTextView);
            viewHolder.progressBarOfRoundView = convertView.findViewById(R.id.roundProgress);
            CustomFonts.getCustomFonts(myActivity).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myActivity).avenirLight);
            viewHolder.title.setTypeface(viewHolder.title.getTypeface(), Typeface.BOLD);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterConditionDetail.ViewHolder) convertView.getTag();
        }

        // Recycled rows still hold the previous row's text and visibility, so they are cleared
        // before filling. A row that throws below keeps these blank values.
        viewHolder.title.setText("");
        viewHolder.detail.setText("");
        viewHolder.imageButtonIcon.setVisibility(View.GONE);
        viewHolder.imageViewArrow.setVisibility(View.GONE);
        viewHolder.textViewOfRoundView.setText("0");
        viewHolder.progressBarOfRoundView.setVisibility(View.GONE);

        try {

            viewHolder.title.setText(conditionDetailItem.getTitle());
            // Default colour for the detail text. Severity may replace it below, and resetting it
            // here stops a recycled Severity colour from showing on other rows.
            viewHolder.detail.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDull));

            // The label checks run in turn. The titles are distinct, so at most one check matches
            // and at most one field is written.
            if (conditionDetailItem.getTitle().equalsIgnoreCase("Condition Name"))
                viewHolder.detail.setText(condition.getName());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Type"))
                viewHolder.detail.setText(condition.getType().getText());

            // Severity is the only field checked for null before use. With no severity or no
            // severity text, the detail stays empty and is hidden below.
            if (conditionDetailItem.getTitle().equalsIgnoreCase("Severity")) {
                if (condition.getSeverity() != null && condition.getSeverity().getText() != null) {
                    viewHolder.detail.setText(condition.getSeverity().getText());
                    viewHolder.detail.setTextColor(condition.getConditionTextColor(getContext()));
                }
            }
            // For the other fields, a null sub-object makes getText throw. The catch at the end
            // absorbs it, leaving the row with whatever was set before the throw.
            if (conditionDetailItem.getTitle().equalsIgnoreCase("Status"))
                viewHolder.detail.setText(condition.getStatus().getText());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Applied By Department"))
                viewHolder.detail.setText(condition.getAppliedbyDepartment().getText());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Applied By User"))
                viewHolder.detail.setText(condition.getAppliedbyUser().getText());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Applied Date"))
                viewHolder.detail.setText(condition.getAppliedDate());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Short Comments"))
                viewHolder.detail.setText(condition.getShortComments());

            if (conditionDetailItem.getTitle().equalsIgnoreCase("Long Comments"))
                viewHolder.detail.setText(condition.getLongComments());

            if (!conditionDetailItem.isDetail()) {
                viewHolder.detail.setVisibility(View.GONE);
            } else {
                viewHolder.detail.setVisibility(View.VISIBLE);
            }
            // Empty or whitespace-only text hides the detail even when isDetail is true. For
            // example, a Short Comments value of "  " trims to length 0 and is hidden.
            if (viewHolder.detail.getText().toString().trim().length() == 0) {
                viewHolder.detail.setVisibility(View.GONE);
            }

            if (conditionDetailItem.isShowArrow()) {
                viewHolder.imageViewArrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewArrow.setVisibility(View.GONE);
            }
            if (conditionDetailItem.isShowRoundTextView()) {
                viewHolder.relativeLayoutRoundView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.relativeLayoutRoundView.setVisibility(View.GONE);
            }
            // -1 marks an item with no icon. Any other value is used as a drawable resource id.
            if (conditionDetailItem.getImageDrawablePath() == -1) {
                viewHolder.imageButtonIcon.setVisibility(View.GONE);
            } else {
                viewHolder.imageButtonIcon.setVisibility(View.VISIBLE);
                viewHolder.imageButtonIcon.setImageResource(conditionDetailItem.getImageDrawablePath());
            }
            // Runs last so it sees the final texts of this row.
            UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));
        } catch (Exception ex) {

        }
        return convertView;
    }

    /**
     * Holds the row's child views, which are found once at inflation and reused when the row is
     * recycled.
     */
    private static class ViewHolder {
        View mainView;
        CardView cardView;
        TextView title, detail;
        AppCompatImageButton imageButtonIcon;
        ImageView imageViewArrow;
        RelativeLayout relativeLayoutRoundView;
        TextView textViewOfRoundView;
        ProgressBar progressBarOfRoundView;
    }
}
