/*
 * Stand-in for the outside library "Android-PullToRefresh" (com.handmark.pulltorefresh.library, the
 * author's fork), written from this app's callers; only the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh layout around an AutoAndSwipeListView (see there for the automatic loading).
 */
public class PullToRefreshAutoAndSwipeListView extends PullToRefreshBase<AutoAndSwipeListView> {

    public PullToRefreshAutoAndSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshAutoAndSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AutoAndSwipeListView createRefreshableView(Context context) {
        AutoAndSwipeListView listView = new AutoAndSwipeListView(context);
        listView.mOwner = this;
        return listView;
    }

    /**
     * Ends the current refresh or load.
     *
     * @param state 1 more pages to load, 2 all loaded, 4 load failed
     */
    public void onRefreshComplete(int state) {
        endRefreshing();
        getRefreshableView().setAutoState(state);
    }

    /**
     * Rows the adapter must hold before reaching the list's end loads the next page.
     */
    public void setMinAutoCount(int minAutoCount) {
        getRefreshableView().mMinAutoCount = minAutoCount;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Shows emptyView over the list while the adapter is empty (the list is hidden then).
     */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() != mContentFrame) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            mContentFrame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    public void removeEmptyView(View emptyView) {
        mContentFrame.removeView(emptyView);
        if (getRefreshableView().getEmptyView() == emptyView) {
            getRefreshableView().setEmptyView(null);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        AutoAndSwipeListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        return listView.getVisibility() != VISIBLE || first == null
                || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }
}
