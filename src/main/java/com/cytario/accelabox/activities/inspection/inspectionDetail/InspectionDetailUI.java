/*
 * Defines which rows an inspection detail list has and how each row is drawn. A new instance
 * builds a fixed list of six items in display order. Each item holds a title plus flags for detail
 * text, arrow, count bubble and icon, which AdapterInspectorDetail reads when it binds a row.
 * Items can be found by title, ignoring case.
 */
package com.cytario.accelabox.activities.inspection.inspectionDetail;

import android.content.Context;

import java.util.ArrayList;

public class InspectionDetailUI {

    public Context context;

    public ArrayList<InspectionDetailItem> arraylistInspectionDetailItems = new ArrayList<>();

    /**
     * Overwritten by every call to getInspectionDetailUI and never read back within this class.
     */
    private static InspectionDetailUI inspectionDetail;

    InspectionDetailUI(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Returns a fresh instance with a newly built list on each call, so changes made to the items
     * of an earlier instance are not carried over.
     */
    public static InspectionDetailUI getInspectionDetailUI(Context context) {
        inspectionDetail = new InspectionDetailUI(context);
        return inspectionDetail;
    }

    private void initialize() {

        arraylistInspectionDetailItems = new ArrayList<>();

        // Arguments are title, isDetail, isShowArrow, isShowRoundTextView and icon, where -1 means
        // no icon. Reports is the only row with an arrow and a count bubble and no detail text.
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Inspection Type", true, false, false, -1));
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Inspected By", true, false, false, -1));
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Result Status", true, false, false, -1));
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Inspected Date", true, false, false, -1));
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Resulted Comments", true, false, false, -1));
        arraylistInspectionDetailItems.add(new InspectionDetailItem("Reports", false, true, true, -1));

    }

    /**
     * Returns the first item whose title matches while ignoring case, so inspected by finds
     * Inspected By; returns null when nothing matches.
     */
    public InspectionDetailItem getInspectionDetailItemByTitle(String title) {

        for (InspectionDetailItem inspectionDetailItem : arraylistInspectionDetailItems) {
            if (inspectionDetailItem.getTitle().equalsIgnoreCase(title))
                return inspectionDetailItem;
        }

        return null;
    }

    /**
     * An inner class, so each item is tied to an InspectionDetailUI instance; all flags can be
     * changed later through the setters.
     */
    public class InspectionDetailItem {

        private boolean isShowArrow;
        /**
         * Holds a drawable resource ID that the adapter passes to setImageResource, or -1 for no
         * icon.
         */
        private int imageDrawablePath;

        /**
         * true if we want to show detail text view
         */
        private boolean isDetail;

        private boolean isShowRoundTextView;
        private String title;

        InspectionDetailItem(String title, boolean isDetail, boolean isShowArrow, boolean isShowRoundTextView, int imageDrawablePath) {
            this.title = title;
            this.isDetail = isDetail;
            this.isShowArrow = isShowArrow;
            this.imageDrawablePath = imageDrawablePath;
            this.isShowRoundTextView = isShowRoundTextView;
        }

        public boolean isShowArrow() {
            return isShowArrow;
        }

        public void setShowArrow(boolean showArrow) {
            isShowArrow = showArrow;
        }

        public int getImageDrawablePath() {
            return imageDrawablePath;
        }

        public void setImageDrawablePath(int imageDrawablePath) {
            this.imageDrawablePath = imageDrawablePath;
        }

        public boolean isDetail() {
            return isDetail;
        }

        public void setDetail(boolean detail) {
            isDetail = detail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isShowRoundTextView() {
            return isShowRoundTextView;
        }

        public void setShowRoundTextView(boolean isShowRoundTextView) {
            this.isShowRoundTextView = isShowRoundTextView;
        }
    }

}
