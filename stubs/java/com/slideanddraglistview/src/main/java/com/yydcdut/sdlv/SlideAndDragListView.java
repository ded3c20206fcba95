// Stand-in for SlideAndDragListView: a ListView whose rows are dragged (long press, move, release) with callbacks.
package com.slideanddraglistview.src.main.java.com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    /**
     * The menus are stored but never shown, and rows cannot be swiped open, unlike the real list,
     * which reveals a row's menu on a horizontal swipe.
     */
    private List<Menu> menus = new ArrayList<>();
    private OnDragDropListener dragDropListener;

    private int downX;
    private int downY;
    private int pressedPosition = INVALID_POSITION;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (pressedPosition == INVALID_POSITION || dragDropListener == null) {
                return;
            }
            dragging = true;
            dragPosition = pressedPosition;
            // The list stops its own scrolling / click handling for this gesture.
            long now = android.os.SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            SlideAndDragListView.super.dispatchTouchEvent(cancel);
            cancel.recycle();
            dragDropListener.onDragViewStart(dragPosition);
        }
    };

    public SlideAndDragListView(Context context) {
        super(context);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenu(List<Menu> menuList) {
        menus = menuList == null ? new ArrayList<>() : new ArrayList<>(menuList);
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        this.dragDropListener = listener;
    }

    /** Adapter position of the row under (x, y), or INVALID_POSITION. */
    private int rowAt(int x, int y) {
        int p = pointToPosition(x, y);
        if (p == INVALID_POSITION) {
            return p;
        }
        p -= getHeaderViewsCount();
        ListAdapter a = getAdapter();
        int count = a == null ? 0 : a.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return (p < 0 || p >= count) ? INVALID_POSITION : p;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                pressedPosition = rowAt(x, y);
                removeCallbacks(startDrag);
                if (pressedPosition != INVALID_POSITION && dragDropListener != null) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // No floating copy of the row follows the finger here; the real list draws a
                    // drag image, while this one only reports each one-row step and refreshes the
                    // adapter.
                    moveTo(rowAt(x, y));
                    return true;
                }
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(rowAt(x, y));
                    }
                    dragging = false;
                    int drop = dragPosition;
                    dragPosition = INVALID_POSITION;
                    pressedPosition = INVALID_POSITION;
                    dragDropListener.onDragViewDown(drop);
                    refresh();
                    return true;
                }
                pressedPosition = INVALID_POSITION;
                break;
            default:
                if (dragging) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Moves the dragged row one row at a time until it sits at target, telling the listener of each step. */
    private void moveTo(int target) {
        if (target == INVALID_POSITION || target == dragPosition) {
            return;
        }
        while (dragPosition != target) {
            int next = dragPosition + (target > dragPosition ? 1 : -1);
            dragDropListener.onDragDropViewMoved(dragPosition, next);
            dragPosition = next;
        }
        refresh();
    }

    private void refresh() {
        ListAdapter a = getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        if (a instanceof BaseAdapter) {
            ((BaseAdapter) a).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
    }
}
