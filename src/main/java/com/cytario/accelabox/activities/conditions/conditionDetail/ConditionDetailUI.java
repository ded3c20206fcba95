/*
 * Defines the fixed list of rows for the condition detail screen and the item type that describes
 * each row. Every call to getConditionDetailUI builds a new instance and stores it in a static
 * field. Each instance holds nine items in a set order, all showing detail text, with no arrow, no
 * round view and no icon. AdapterConditionDetail matches these titles, ignoring case, to pick a
 * condition field, so the titles here and the labels there must stay in step.
 */
package com.cytario.accelabox.activities.conditions.conditionDetail;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionDetailUI {

    /**
     * Holds the most recently built instance. It is overwritten on each getConditionDetailUI call
     * and is not read in this class.
     */
    private static ConditionDetailUI conditionDetail;
    /**
     * The initializer's list is replaced by initialize, which the constructor calls.
     */
    public ArrayList<ConditionDetailItem> arraylistConditionDetailItems = new ArrayList<ConditionDetailItem>();
    public Context context;

    ConditionDetailUI(Context ctx) {
        this.context = ctx;
        initialize();
    }

    /**
     * Does not reuse the stored instance, because each call returns a fresh one. Two callers
     * therefore get separate lists with equal content, and a change made to one list does not show
     * in the other.
     */
    public static ConditionDetailUI getConditionDetailUI(Context ctx) {
        return conditionDetail = new ConditionDetailUI(ctx);
    }

    /**
     * The order of these adds is the row order on screen. The last argument, -1, means no icon.
     */
    private void initialize() {
        arraylistConditionDetailItems = new ArrayList<ConditionDetailItem>();
        arraylistConditionDetailItems.add(new ConditionDetailItem("Condition Name", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Type", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Severity", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Status", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Applied By Department", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Applied By User", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Applied Date", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Short Comments", true, false, false, -1));
        arraylistConditionDetailItems.add(new ConditionDetailItem("Long Comments", true, false, false, -1));
    }

    /**
     * Scans the list in order, comparing titles without regard to case. It returns the first
     * match, or null when none matches; for example, "status" finds the Status item.
     */
    public ConditionDetailItem getConditionDetailItemByTitle(String title) {
        Iterator<ConditionDetailItem> iterator = arraylistConditionDetailItems.iterator();
        while (iterator.hasNext()) {
            ConditionDetailItem recordDetailItem = iterator.next();
            if (recordDetailItem.getTitle().equalsIgnoreCase(title))
                return recordDetailItem;
        }
        return null;
    }

    /**
     * A non-static inner class, so each item is tied to the ConditionDetailUI that built it. Its
     * constructor is package-private, so items can only be made within this package.
     */
    public class ConditionDetailItem {
        private boolean isDetail, isShowArrow, isShowRoundTextView;
        private String title;
        /**
         * Drawable resource id for the row icon, or -1 for none.
         */
        private int imageDrawablePath;

        ConditionDetailItem(String _title, boolean _isDetail, boolean _isShowArrow, boolean _isShowRoundTextView, int _imageDrawablePath) {
            this.title = _title;
            this.isDetail = _isDetail;
            this.isShowArrow = _isShowArrow;
            this.imageDrawablePath = _imageDrawablePath;
            this.isShowRoundTextView = _isShowRoundTextView;
        }

        public boolean isShowArrow() {
            return isShowArrow;
        }

        public void setShowArrow(boolean isShowArrow) {
            this.isShowArrow = isShowArrow;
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

        public void setDetail(boolean isDetail) {
            this.isDetail = isDetail;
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

        public void setShowRoundTextView(boolean showRoundTextView) {
            isShowRoundTextView = showRoundTextView;
        }
    }

}
