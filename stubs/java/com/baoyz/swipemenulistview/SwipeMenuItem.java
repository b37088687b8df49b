/*
 * Stand-in for the outside library "SwipeMenuListView" (com.baoyz.swipemenulistview, the author's fork),
 * written from this app's callers; only the members they use.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * One button of a row's menu: a title with its size (sp) and colour on a background colour.
 * The values are read when the row's menu buttons are (re)built after the creator ran.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;
    private int mBackgroundColor;

    private SwipeMenuItem(Context context) {
        mContext = context;
    }

    /**
     * @param bgColorRes    colour resource of the button's background
     * @param titleSizeSp   title size in sp
     * @param titleRes      string resource of the title
     * @param titleColorRes colour resource of the title
     */
    public static SwipeMenuItem MakeMenuItem(Context context, int bgColorRes, int titleSizeSp, int titleRes, int titleColorRes) {
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setBackground(bgColorRes);
        item.mTitleSize = titleSizeSp;
        item.setTitle(titleRes);
        item.mTitleColor = context.getResources().getColor(titleColorRes);
        return item;
    }

    public void setTitle(int titleRes) {
        mTitle = mContext.getString(titleRes);
    }

    public void setBackground(int colorRes) {
        mBackgroundColor = mContext.getResources().getColor(colorRes);
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }
}
