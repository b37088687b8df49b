/*
 * Stand-in for the outside library "SwipeMenuListView" (com.baoyz.swipemenulistview, the author's fork),
 * written from this app's callers; only the members they use.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row. It belongs to the row's view, so a recycled row brings its items
 * along; getPosition() is the data position (header views not counted) the row shows now.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mMenuItems = new ArrayList<SwipeMenuItem>();
    private int mPosition = -1;

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mMenuItems.get(index);
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }
}
