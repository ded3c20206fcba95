/*
 * Builds the fixed, ordered list of row definitions for a record detail screen, each row given by
 * a title plus flags for detail text, arrow, count badge and an optional icon. The list is filled
 * once in the constructor, and its order is the display order. Callers get a fresh instance from
 * the static factory and can look up a row by title.
 */
package com.cytario.accelabox.activities.recordDetail;

import android.content.Context;

import com.cytario.accelabox.R;

import java.util.ArrayList;

public class RecordDetailUI {
    public Context context;
    /**
     * Overwritten with a new instance on every factory call; nothing here reads it back.
     */
    private static RecordDetailUI recordDetail;

    public ArrayList<RecordDetailItem> arraylistRecordDetailItems = new ArrayList<>();

    /**
     * Package-private, so code outside this package must go through getRecordDetailUI.
     */
    RecordDetailUI(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Creates a new instance on every call rather than reusing the stored one, so each caller gets
     * its own list and flag changes on one list do not affect another.
     */
    public static RecordDetailUI getRecordDetailUI(Context context) {
        recordDetail = new RecordDetailUI(context);
        return recordDetail;
    }

    /**
     * Replaces any existing list and adds rows in display order; the constructor flags are detail,
     * arrow, badge, then icon, and -1 means no icon. For example "Record ID" shows detail, has no
     * arrow or badge, and uses the record button drawable. Pairs of blank-title rows separate the
     * groups.
     */
    private void initialize() {
        arraylistRecordDetailItems = new ArrayList<>();
        arraylistRecordDetailItems.add(new RecordDetailItem("Record ID",true,false, false, R.drawable.ic_button_record));
        arraylistRecordDetailItems.add(new RecordDetailItem("Type",true,false, false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Status",true,false, false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Opened Date",true,false,false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Address",true,false,false, R.drawable.ic_button_route));
        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));

        arraylistRecordDetailItems.add(new RecordDetailItem ("INSPECTION HISTORY",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("REPORTS",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("FEES",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("SCHEDULED INSPECTIONS",false,true,true, -1));

        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));

        arraylistRecordDetailItems.add(new RecordDetailItem("Owners",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Contacts",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Conditions",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Trust Accounts",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Related Records",false,true,true, -1));

        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("",false,false,false, -1));

        arraylistRecordDetailItems.add(new RecordDetailItem("Custom Forms (ASI)",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Custom Tables (ASIT)",false,true,true, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Description",true,true,false, -1));
        arraylistRecordDetailItems.add(new RecordDetailItem("Notes",true,true,false, -1));
    }

    /**
     * Returns the first item whose title matches ignoring case, or null if none does; an empty
     * title returns the first blank spacer row.
     */
    public RecordDetailItem getRecordDetailItemByTitle(String title) {
        for(RecordDetailItem selectedRecordDetailItem : arraylistRecordDetailItems) {
            if(selectedRecordDetailItem.getTitle().equalsIgnoreCase(title))
                return selectedRecordDetailItem;
        }
        return null;
    }

    /**
     * Inner, non-static class, so each item can only be made through an enclosing RecordDetailUI
     * instance.
     */
    public class RecordDetailItem {

        private String title;
        private boolean isDetail, isShowArrow, isShowRoundTextView;
        /**
         * Holds a drawable resource id, or -1 when the row has no icon.
         */
        private int imageDrawablePath;

        /**
         * The icon id is the last parameter but is stored before the badge flag; the order of the
         * assignments has no effect.
         */
        RecordDetailItem(String title, boolean isDetail, boolean isShowArrow, boolean isShowRoundTextView, int imageResource) {
            this.title              = title;
            this.isDetail           = isDetail;
            this.isShowArrow        = isShowArrow;
            this.imageDrawablePath  = imageResource;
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

        /**
         * The adapter chooses its layout branch by title, so changing it moves the row into a
         * different branch or into none.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isShowRoundTextView() {
            return isShowRoundTextView;
        }

        public void setShowRoundTextView(boolean showRoundTextView) {
            isShowRoundTextView = showRoundTextView;
        }


    }

}
