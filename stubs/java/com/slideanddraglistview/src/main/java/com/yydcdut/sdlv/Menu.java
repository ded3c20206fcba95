// Stand-in for SlideAndDragListView: a row's swipe menu (the app adds one with no items).
package com.slideanddraglistview.src.main.java.com.yydcdut.sdlv;

/**
 * Holds no items; the real Menu also receives MenuItems through addItem.
 */
public class Menu {
    private final boolean wannaOver;
    private final int menuViewType;

    public Menu(boolean wannaOver, int menuViewType) {
        this.wannaOver = wannaOver;
        this.menuViewType = menuViewType;
    }
}
