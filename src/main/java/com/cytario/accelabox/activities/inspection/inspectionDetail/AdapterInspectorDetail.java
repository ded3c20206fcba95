/*
 * Binds each row of an inspection detail list to values from one inspection and its record.
 * getView reuses rows through a ViewHolder kept in the view tag. It then clears the fields that an
 * earlier binding may have filled. Next it matches the item's title, ignoring case, against fixed
 * labels to choose what goes into the detail text, the count bubble and its progress spinner.
 * Last, the item's own flags decide which of the detail text, arrow, count bubble and icon are
 * shown. The inspection and record are read on every bind, so a redrawn list shows their current
 * values.
 */
package com.cytario.accelabox.activities.inspection.inspectionDetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterInspectorDetail extends ArrayAdapter<InspectionDetailUI.InspectionDetailItem> {

    /**
     * The inspection whose values fill the rows; the Record ID, Address and Balance branches reach
     * its record through it on every bind.
     */
    Inspection inspection;
    /**
     * Taken once from inspection.getRecord() in the constructor and read by most branches, so it
     * keeps pointing at the record object present at construction time.
     */
    Record record;
    /**
     * Used for fonts, the clipboard service and starting the map activity.
     */
    public Activity myActivity;
    int layoutRecourse;
    /**
     * The same list handed to the superclass; getView reads the item for each position from it
     * directly.
     */
    private ArrayList<InspectionDetailUI.InspectionDetailItem> arrayListDetails;

    /**
     * inspection must not be null, because its record is read here.
     */
    public AdapterInspectorDetail(Activity context, int layoutRecourse, ArrayList<InspectionDetailUI.InspectionDetailItem> arrayListDetails, Inspection inspection) {
        super(context, layoutRecourse, arrayListDetails);
        this.myActivity = context;
        this.arrayListDetails = arrayListDetails;
        this.layoutRecourse = layoutRecourse;
        this.inspection = inspection;
        this.record = inspection.getRecord();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A non-null convertView is a recycled row; otherwise a new row is inflated below.
        View view = convertView;
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final InspectionDetailUI.InspectionDetailItem inspectionDetailItem = arrayListDetails.get(position);

        final ViewHolder holder;

        // View lookups and font setup run only for newly inflated rows; recycled rows reuse the
        // holder stored in the tag and keep the fonts and bold title set here.
        if (convertView == null) {

            view = mInflater.inflate(layoutRecourse, null);

            holder = new ViewHolder();

            holder.mainView = view.findViewById(R.id.mainView);

            holder.cardView = view.findViewById(R.id.cardView);

            holder.title = view.findViewById(R.id.textViewTitle);

            holder.detail = view.findViewById(R.id.textViewDetail);

            holder.imageButtonIcon = view.findViewById(R.id.appCompactImageButton);

            holder.imageViewArrow = view.findViewById(R.id.imageViewArrow);

            holder.relativeLayoutRoundView = view.findViewById(R.id.relativeLayoutroundView);

            holder.textViewOfRoundView = view.findViewById(R.id.roundTextView);

            holder.progressBarOfRoundView = view.findViewById(R.id.roundProgress);

            CustomFonts.getCustomFonts(myActivity).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myActivity).avenirLight);

            // Keeps the typeface the title currently has and adds bold to it.
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Resets the values that the branches below set only conditionally, so a recycled row does
        // not show the previous item's title, detail, icon, arrow, count or spinner; a Conditions
        // row reused for Notes would otherwise keep its count and spinner.
        holder.title.setText("");
        holder.detail.setText("");
        holder.imageButtonIcon.setVisibility(View.GONE);
        holder.imageViewArrow.setVisibility(View.GONE);

        holder.textViewOfRoundView.setText("0");
        holder.progressBarOfRoundView.setVisibility(View.GONE);

        // An exception anywhere below is caught at the end, and the row is returned with whatever
        // was set before it.
        try {
            // Alternating stripes: positions 0, 2, 4 are light grey and 1, 3, 5 are white.
            if (position % 2 == 0)
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
            else
                holder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));

            holder.title.setText(inspectionDetailItem.getTitle());

            // Titles are compared with equalsIgnoreCase, so the item titled Inspected By matches
            // the Inspected by test below. Every test reads the item's title, not the text view,
            // so replacing the title text here does not change which later branch runs.
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Record ID")) {
                // The custom ID goes in the title slot; concatenating with "" turns a null ID into
                // the text null.
                holder.title.setText(inspection.getRecord().getCustomId()+"");
                holder.imageButtonIcon.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies, trimmed, whatever the title view shows at click time, which is the
                    // custom ID set above.
                    ClipData clip = ClipData.newPlainText("label", holder.title.getText().toString().trim());
                    clipboard.setPrimaryClip(clip);
                });
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Address")) {
                holder.detail.setText(record.getPrimaryAddress().getFormattedAddress());
                holder.imageButtonIcon.setOnClickListener(v -> {
                    try {
                        // Builds geo:lat,lng?q=address with the address URI-encoded, for example
                        // geo:40.7,-74.0?q=1%20Main%20St, and pins the intent to one named map
                        // activity; if resolving or starting it throws, the exception is caught
                        // and the click does nothing.
                        Uri gmmIntentUri = Uri.parse("geo:" + inspection.getRecord().getPrimaryAddress().getLatlng().latitude + "," + inspection.getRecord().getPrimaryAddress().getLatlng().longitude + "?q=" + Uri.encode(inspection.getRecord().getPrimaryAddress().getFormattedAddress()));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        myActivity.startActivity(mapIntent);
                    } catch (Exception ignored) {

                    }

                });

            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Conditions")) {

                // The count is set only when the list exists; otherwise the 0 from the reset
                // stays.
                if (record.getAllConditions() != null) {
                    holder.textViewOfRoundView.setText(record.getAllConditions().size() + "");
                    holder.detail.setText("");
                }
                // The spinner stays visible until the record reports that conditions are fetched;
                // the same pattern is used for the other record lists below.
                if (!record.isConditionsFetched())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Notes")) {
                holder.detail.setText(record.getShortNotes());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Description")) {
                holder.detail.setText(record.getDescription());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Result Status")) {
                holder.detail.setText(inspection.getStatus().getValue());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Status")) {
                holder.detail.setText(record.getStatus().getValue());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Owners")) {
                if (record.getArrayOwners() != null)
                    holder.textViewOfRoundView.setText(record.getArrayOwners().size() + "");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Contacts")) {
                if (record.getArrayContacts() != null)
                    holder.textViewOfRoundView.setText(record.getArrayContacts().size() + "");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Custom Forms (ASI)")) {
                if (record.getArrayCustomForms() != null)
                    holder.textViewOfRoundView.setText(record.getArrayCustomForms().size() + "");

                if (!record.isCustomFormsFetched())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Custom Tables (ASIT)")) {
                if (record.getArrayCustomTables() != null)
                    holder.textViewOfRoundView.setText(record.getArrayCustomTables().size() + "");

                if (!record.isCustomTablesFetched())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Inspection History")) {
                if (record.getInspectionHistory() != null)
                    holder.textViewOfRoundView.setText(record.getInspectionHistory().size() + "");

                if (!record.isFetchedInspectionHistory())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Reports")) {
                if (inspection.getArrayDocuments() != null)
                    holder.textViewOfRoundView.setText(inspection.getArrayDocuments().size() + "");
                // Unlike the record lists, Reports uses a positive is-fetching flag, so the
                // spinner shows only while a fetch is running, not until one has completed.
                if (inspection.isFetchingDocuments())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Trust Accounts")) {
                if (record.getAllTrustAccounts() != null)
                    holder.textViewOfRoundView.setText(record.getAllTrustAccounts().size() + "");
                if (!record.isTrustAccountsFetched())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Related Records")) {
                if (record.getAllRelatedRecords() != null)
                    holder.textViewOfRoundView.setText(record.getAllRelatedRecords().size() + "");
                if (!record.isRelatedRecordsFetched())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Scheduled Inspections")) {
                if (record.getScheduledInspections() != null)
                    holder.textViewOfRoundView.setText(record.getScheduledInspections().size() + "");
                if (!record.isFetchedScheduledInspections())
                    holder.progressBarOfRoundView.setVisibility(View.VISIBLE);
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Application Name")) {
                // A blank or whitespace-only name shows -; a null name throws here and ends the
                // binding through the outer catch.
                if (record.getName().trim().length() > 0)
                    holder.detail.setText(record.getName());
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Balance")) {
                TrustAccount trustAccount = inspection.getRecord().getPrimaryTrustAccount();
                if (trustAccount != null) {
                    // Negative balances use accounting style in red, so -12.5 becomes $(12.50);
                    // 12.5 becomes $12.50 in black.
                    if (trustAccount.getBalance() < 0) {
                        holder.detail.setText(String.format("$(%.2f)", (trustAccount.getBalance() * -1)));
                        holder.detail.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        holder.detail.setText(String.format("$%.2f", trustAccount.getBalance()));
                        holder.detail.setTextColor(Color.parseColor("#000000"));
                    }
                }
                // Covers a missing trust account: the reset left the detail empty, so it becomes
                // -.
                if (holder.detail.getText().toString().trim().length() == 0)
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Inspected Date")) {
                // Despite the row label, the schedule date is what is formatted and shown.
                if (inspection.getScheduleDate() != null)
                    holder.detail.setText(AppDateFormatMethods.getDisplayDateEEEDDMMMYYYY(inspection.getScheduleDate()));
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Inspected by")) {
                if (inspection.getInspectorFullName().trim().length() > 0)
                    holder.detail.setText(inspection.getInspectorFullName());
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Requestor Comments")) {
                holder.detail.setText("-");
                // Starts from - and overwrites it only with a non-blank comment, so null and
                // whitespace-only comments both show -.
                if (inspection.getRequestComment() != null && inspection.getRequestComment().trim().length() > 0)
                    holder.detail.setText(inspection.getRequestComment());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Resulted Comments")) {
                holder.detail.setText("-");
                if (inspection.getResultComment() != null && inspection.getResultComment().trim().length() > 0)
                    holder.detail.setText(inspection.getResultComment());
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Record Description")) {
                holder.textViewOfRoundView.setVisibility(View.GONE);
                if (record.getDescription().trim().length() > 0)
                    holder.detail.setText(record.getDescription());
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Inspection Status")) {
                if (inspection.getStatus().getText().trim().length() > 0)
                    holder.detail.setText(inspection.getStatus().getText());
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Inspection Type")) {
                if (inspection.getInspectionType().getValue().trim().length() > 0)
                    holder.detail.setText(inspection.getInspectionType().getValue());
                else
                    holder.detail.setText("-");
            }
            if (inspectionDetailItem.getTitle().equalsIgnoreCase("Requestor Contact")) {
                // Unlike the other branches this test does not trim, so a name made only of spaces
                // is shown as it is.
                if (inspection.getRequestorFullName().length() > 0)
                    holder.detail.setText(inspection.getRequestorFullName());
                else
                    holder.detail.setText("-");
            }
            // Visibility is decided only after all text is set: isDetail first turns the detail
            // on, then blank text turns it off again, so a detail row with nothing to show
            // collapses.
            if (!inspectionDetailItem.isDetail()) {
                holder.detail.setVisibility(View.GONE);
            } else holder.detail.setVisibility(View.VISIBLE);

            if (holder.detail.getText().toString().trim().length() == 0) {
                holder.detail.setVisibility(View.GONE);
            }

            if (!inspectionDetailItem.isShowArrow()) {
                holder.imageViewArrow.setVisibility(View.GONE);
            } else holder.imageViewArrow.setVisibility(View.VISIBLE);

            if (!inspectionDetailItem.isShowRoundTextView()) {
                holder.relativeLayoutRoundView.setVisibility(View.GONE);
            } else holder.relativeLayoutRoundView.setVisibility(View.VISIBLE);

            // -1 marks an item without an icon; any other value is used as a drawable resource ID.
            if (inspectionDetailItem.getImageDrawablePath() == -1) {
                holder.imageButtonIcon.setVisibility(View.GONE);
            } else {
                holder.imageButtonIcon.setVisibility(View.VISIBLE);
                holder.imageButtonIcon.setImageResource(inspectionDetailItem.getImageDrawablePath());
            }

            UsefulMethods.goneAllBlanksTextViewsInView(view.findViewById(R.id.mainView));

        } catch (Exception ignored) {
        }
        // Returned even when the binding above stopped part-way.
        return view;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById; one instance lives in
     * each row's tag.
     */
    private static class ViewHolder {

        View mainView;
        CardView cardView;
        TextView title;
        TextView detail;
        AppCompatImageButton imageButtonIcon;
        ImageView imageViewArrow;
        RelativeLayout relativeLayoutRoundView;
        /**
         * The count bubble's text, reset to 0 on each bind, and the spinner shown while the
         * counted data is still loading.
         */
        TextView textViewOfRoundView;
        ProgressBar progressBarOfRoundView;
    }

}
