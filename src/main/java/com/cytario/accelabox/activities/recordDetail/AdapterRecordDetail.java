/*
 * Fills each row of a record detail list from one shared Record object, choosing what to show by
 * the row's title. getView inflates or recycles a row, caches its child views in a ViewHolder
 * stored as the view's tag, and resets the fields that later branches change. It then runs a
 * series of case-insensitive title checks that set background colour, title and detail text, count
 * badges and progress spinners, and click actions for the copy and map buttons. Last, the item's
 * flags decide whether the detail text, arrow, badge and icon button are visible.
 */
package com.cytario.accelabox.activities.recordDetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterRecordDetail extends ArrayAdapter<RecordDetailUI.RecordDetailItem> {

    /**
     * Used for fonts, the clipboard service and starting the map activity, so it must be a live
     * Activity rather than any Context.
     */
    public Activity     myActivity;
    /**
     * The one record that supplies data to every row; the adapter reads it on each getView, so
     * changes to its lists or fetched flags appear after the list is redrawn.
     */
    Record              record;

    /**
     * Same list passed to the superclass; items are read by position from here rather than through
     * getItem.
     */
    private ArrayList<RecordDetailUI.RecordDetailItem> arrayListRecordDetail;
    int layoutRecourse;

    public AdapterRecordDetail(Activity activity, int layoutResource, ArrayList<RecordDetailUI.RecordDetailItem> arrayListRecordDetail, Record obj) {
        super(activity, layoutResource, arrayListRecordDetail);
        this.myActivity             = activity;
        this.arrayListRecordDetail  = arrayListRecordDetail;
        this.layoutRecourse         = layoutResource;
        this.record                 = obj;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Builds one row for the given position, reusing convertView when the list supplies one.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RecordDetailUI.RecordDetailItem recordDetailItem = arrayListRecordDetail.get(position);
        ViewHolder holder;

        // Views are looked up and fonts applied only when a row is first inflated; recycled rows
        // already carry both and get their holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRecourse, null);

            holder = new ViewHolder();
            holder.mainView = convertView.findViewById(R.id.mainView);
            holder.cardView                     = convertView.findViewById(R.id.cardView);
            holder.title                        = convertView.findViewById(R.id.textViewTitle);
            holder.detail                       = convertView.findViewById(R.id.textViewDetail);
            holder.imageButtonIcon              = convertView.findViewById(R.id.appCompactImageButton);
            holder.imageViewArrow               = convertView.findViewById(R.id.imageViewArrow);
            holder.relativeLayoutRoundView      = convertView.findViewById(R.id.relativeLayoutroundView);
            holder.textViewOfRoundView          = convertView.findViewById(R.id.roundTextView);
            holder.progressBarOfRoundView       = convertView.findViewById(R.id.roundProgress);

            // Applies one font to every view under mainView, then bolds the title on top of it;
            // the bold call must come second or the font pass would replace it.
            CustomFonts.getCustomFonts(myActivity).
                    applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myActivity).avenirLight);
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still shows the previous item's text and visibility, and the title
        // branches below only set what they touch, so these fields are reset first; the badge
        // falls back to "0" when a record list is null.
        holder.title.setText("");
        holder.title.setVisibility(View.VISIBLE);
        holder.detail.setText("");
        holder.imageButtonIcon.setVisibility(View.GONE);
        holder.imageViewArrow.setVisibility(View.GONE);
        holder.textViewOfRoundView.setText("0");
        holder.progressBarOfRoundView.setVisibility(View.GONE);

        // Any exception thrown while filling the row, for example a null status or address on the
        // record, is printed and the row is returned as far as it got.
        try {
            holder.title.setText(recordDetailItem.getTitle());
            holder.detail.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDull));

            // Titles are matched ignoring case and must otherwise match exactly; a title that
            // matches no branch shows only its own text with the default styling.
            if(recordDetailItem.getTitle().equalsIgnoreCase("Record ID")){
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                // For this row the item title is replaced by the record's custom id, and the
                // record name goes into the detail line.
                holder.title.setText(record.getCustomId());
                holder.detail.setText(record.getName());
                // Copies whatever the title shows when clicked, which is the custom id set just
                // above, trimmed of surrounding spaces.
                holder.imageButtonIcon.setOnClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", holder.title.getText().toString().trim());
                    clipboard.setPrimaryClip(clip);
                });
            }

            // Blank-title rows act as spacers and get a white background.
            if(recordDetailItem.getTitle().equalsIgnoreCase("")){
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            }

            if(recordDetailItem.getTitle().equalsIgnoreCase("Address")){
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                holder.detail.setText(record.getPrimaryAddress().getFormattedAddress());
                // Builds a geo URI from the address coordinates with the encoded address as the
                // query, e.g. latitude 40.1 and longitude -75.2 give "geo:40.1,-75.2?q=" followed
                // by the address; the intent names one map activity class explicitly, and if
                // starting it fails the error is only printed.
                holder.imageButtonIcon.setOnClickListener(view -> {
                    try {
                        Uri navigation = Uri.parse("geo:" + record.getPrimaryAddress().getLatlng().latitude +","+
                                record.getPrimaryAddress().getLatlng().longitude+"?q="+
                                Uri.encode(record.getPrimaryAddress().getFormattedAddress()));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigation);
                        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        myActivity.startActivity(mapIntent);
                    } catch (Exception e) { e.printStackTrace(); }
                });
            }

            // Badge rows share one pattern: the count is the size of the matching record list when
            // it is not null, and the spinner shows while the matching fetched flag is still
            // false, so a row can show a count and a spinner together.
            if (recordDetailItem.getTitle().equalsIgnoreCase("Conditions")) {
                if (record.getAllConditions() != null) {
                    holder.textViewOfRoundView.setText(""+record.getAllConditions().size());
                    holder.detail.setText("");
                }
                if (!record.isConditionsFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Notes")){
                holder.detail.setText(record.getShortNotes());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Description")){
                holder.detail.setText(record.getDescription());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Opened Date")){
                holder.detail.setText(record.getOpenedDate());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Status")){
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                holder.detail.setText(record.getStatus().getValue());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Type")){
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                holder.detail.setText(record.getRecordType().getValue());
            }

            // Owners, Contacts and Fees have no fetched flag checked here, so they never show a
            // spinner.
            if (recordDetailItem.getTitle().equalsIgnoreCase("Owners")&& record.getArrayOwners() != null){
                holder.textViewOfRoundView.setText(""+record.getArrayOwners().size());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Contacts")&& record.getArrayContacts() != null){
                holder.textViewOfRoundView.setText(""+record.getArrayContacts().size());
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Custom Forms (ASI)")) {
                if (record.getArrayCustomForms() != null) {
                    holder.textViewOfRoundView.setText(""+record.getArrayCustomForms().size());
                }
                if (!record.isCustomFormsFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Custom Tables (ASIT)")) {
                if (record.getArrayCustomTables() != null) {
                    holder.textViewOfRoundView.setText(""+record.getArrayCustomTables().size());
                }
                if (!record.isCustomTablesFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("INSPECTION HISTORY")) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                if (record.getInspectionHistory() != null) {
                    holder.textViewOfRoundView.setText(""+record.getInspectionHistory().size());
                }
                if (!record.isFetchedInspectionHistory()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("REPORTS")) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                if (record.getArrayDocuments()!= null) {
                    // Formats with a fixed locale so the digits do not change with the device
                    // language.
                    holder.textViewOfRoundView.setText(String.format(Locale.US,"%d", record.getArrayDocuments().size()));
                }
                if (!record.isDocumentsFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("FEES")) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                if (record.getArrayFees()!= null) {
                    holder.textViewOfRoundView.setText(String.valueOf(record.getArrayFees().size()));
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Trust Accounts")) {
                if (record.getAllTrustAccounts()!= null) {
                    holder.textViewOfRoundView.setText(""+record.getAllTrustAccounts().size());
                }
                if (!record.isTrustAccountsFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Related Records")) {
                if (record.getAllRelatedRecords()!= null) {
                    holder.textViewOfRoundView.setText(""+record.getAllRelatedRecords().size());
                }
                if (!record.isRelatedRecordsFetched()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("SCHEDULED INSPECTIONS")) {
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
                // This row's detail text comes from a string resource instead of a record field.
                holder.detail.setText(getContext().getResources().getString(R.string.select_to_attach_documents));
                if (record.getScheduledInspections()!= null) {
                    holder.textViewOfRoundView.setText("" + record.getScheduledInspections().size());
                }
                if (!record.isFetchedScheduledInspections()) {
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
                }
            }

            // The rows from here to Work Description always show a dash as their detail text.
            if (recordDetailItem.getTitle().equalsIgnoreCase("Application Name")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Inspection Date")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Inspector")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Requestor Comments")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Record Description")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Inspectoin Status")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Inspectoin Type")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Requestor Contact")){
                holder.detail.setText("-");
            }

            if (recordDetailItem.getTitle().equalsIgnoreCase("Work Description")){
                holder.detail.setText("-");
            }

            // hide / show detail
            if (!recordDetailItem.isDetail())
                holder.detail.setVisibility(View.GONE);
            else
                holder.detail.setVisibility(View.VISIBLE);

            // Runs after the isDetail check, so an item marked to show detail is still hidden when
            // its text is empty or only spaces.
            if (holder.detail.getText().toString().trim().length()==0)
                holder.detail.setVisibility(View.GONE);

            // hide show image arrow
            if (!recordDetailItem.isShowArrow())
                holder.imageViewArrow.setVisibility(View.GONE);
            else
                holder.imageViewArrow.setVisibility(View.VISIBLE);


            //hide show Round view
            if (!recordDetailItem.isShowRoundTextView())
                holder.relativeLayoutRoundView.setVisibility(View.GONE);
            else
                holder.relativeLayoutRoundView.setVisibility(View.VISIBLE);


            // hide / show icon button
            if (recordDetailItem.getImageDrawablePath() == -1) {
                // -1 means the item has no icon, which also leaves the click listeners set above
                // unreachable for that row.
                holder.imageButtonIcon.setVisibility(View.GONE);
            }
            else {
                holder.imageButtonIcon.setVisibility(View.VISIBLE);
                // The stored value is used directly as a drawable resource id.
                holder.imageButtonIcon.setImageResource(recordDetailItem.getImageDrawablePath());
            }

            // Called after all text is set, so it sees the final values of every text view in the
            // row.
            UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));

        } catch (Exception e) {e.printStackTrace();}

        // Returned even when the try block failed, so the list always gets a view for the
        // position.
        return convertView;
    }


    /**
     * Holds the child views found once at inflate time, so recycled rows skip repeated
     * findViewById lookups.
     */
    private static class ViewHolder {
        View mainView;
        CardView cardView;
        TextView title;
        TextView detail;
        AppCompatImageButton    imageButtonIcon;
        ImageView               imageViewArrow;
        RelativeLayout          relativeLayoutRoundView;
        TextView                textViewOfRoundView;
        ProgressBar             progressBarOfRoundView;
    }

}
