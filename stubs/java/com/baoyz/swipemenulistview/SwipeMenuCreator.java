/*
 * Stand-in for the outside library "SwipeMenuListView" (com.baoyz.swipemenulistview, the author's fork),
 * written from this app's callers; only the members they use.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills a row's menu. Called each time a row is bound, with the row's menu: a new menu is empty,
 * a recycled one still holds the items added before (the callers check getMenuItems()).
 */
public interface SwipeMenuCreator {
    void onProvideMenu(SwipeMenu menu);
}
