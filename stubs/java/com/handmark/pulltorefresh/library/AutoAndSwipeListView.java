/*
 * Stand-in for the outside library "Android-PullToRefresh" (com.handmark.pulltorefresh.library, the
 * author's fork), written from this app's callers; only the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * A swipe-menu list that loads its next page by itself: when the last state given to
 * onRefreshComplete was 1 (more pages), the adapter holds at least minAutoCount rows and the
 * list's last row (its footer) comes into view, the owner's onPullUpToRefresh is called once; the
 * next onRefreshComplete sets the state again. A footer set by setAutoFootView shows the state:
 * the loading view while more pages may come, the loaded-all view after state 2, and after state 4
 * a "load failed" text whose click loads again.
 */
public class AutoAndSwipeListView extends SwipeMenuListView {

    static final int STATE_MORE = 1, STATE_ALL_LOADED = 2, STATE_LOADING = 3, STATE_FAILED = 4;

    /** Set by the PullToRefreshAutoAndSwipeListView that holds this list. */
    PullToRefreshBase<AutoAndSwipeListView> mOwner;
    int mMinAutoCount = 1;
    private int mState = STATE_MORE;
    private ListAdapter mDataAdapter;
    private OnScrollListener mOuterScrollListener;
    private FrameLayout mAutoFootContainer;
    private View mLoadingFootView, mLoadedAllFootView, mFailedFootView;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateAutoFootView();
        }

        @Override
        public void onInvalidated() {
            updateAutoFootView();
        }
    };

    public AutoAndSwipeListView(Context context) {
        this(context, null);
    }

    public AutoAndSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    autoLoadIfNeeded();
                }
            }
        });
    }

    /**
     * The listener is called alongside the list's own one, which does the automatic loading.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOuterScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mDataAdapter != null) {
            mDataAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mDataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        updateAutoFootView();
    }

    /**
     * Adds the automatic loading footer, once. Every caller passes (null, null): the plain default
     * footers "正在加载…" and "已全部加载".
     */
    public void setAutoFootView(View loadingView, View loadedAllView) {
        if (mAutoFootContainer != null) {
            return;
        }
        mAutoFootContainer = new FrameLayout(getContext());
        mAutoFootContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Selectable, so that setSelection(getCount() - 1) can scroll to the list's end.
        addFooterView(mAutoFootContainer, null, true);
        mLoadingFootView = makeFootText("正在加载…");
        mLoadedAllFootView = makeFootText("已全部加载");
        mFailedFootView = makeFootText("加载失败，点击重试");
        mFailedFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_FAILED) {
                    startAutoLoad();
                }
            }
        });
        for (View view : new View[]{mLoadingFootView, mLoadedAllFootView, mFailedFootView}) {
            mAutoFootContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updateAutoFootView();
    }

    /**
     * Rebinds one visible data row through the adapter's getView.
     *
     * @param childIndex position - getFirstVisiblePosition(), as the callers pass it; the header
     *                   views are added here to find the row's child
     * @param position   the data position (header views not counted)
     */
    public void refreshTargetView(int childIndex, int position) {
        ListAdapter adapter = getAdapter();
        View child = getChildAt(childIndex + getHeaderViewsCount());
        if (adapter == null || child == null || mDataAdapter == null || position < 0 || position >= mDataAdapter.getCount()) {
            return;
        }
        adapter.getView(position + getHeaderViewsCount(), child, this);
    }

    /**
     * State from onRefreshComplete: 1 more pages, 2 all loaded, 4 load failed.
     */
    void setAutoState(int state) {
        mState = state;
        updateAutoFootView();
    }

    private int getDataCount() {
        return mDataAdapter == null ? 0 : mDataAdapter.getCount();
    }

    private void autoLoadIfNeeded() {
        if (mState == STATE_MORE && getDataCount() > 0 && getDataCount() >= mMinAutoCount
                && mOwner != null && !mOwner.isRefreshingNow()) {
            startAutoLoad();
        }
    }

    private void startAutoLoad() {
        mState = STATE_LOADING;
        updateAutoFootView();
        if (mOwner != null) {
            mOwner.callPullUpToRefresh();
        }
    }

    private void updateAutoFootView() {
        if (mAutoFootContainer == null) {
            return;
        }
        int count = getDataCount();
        View shown = null;
        if (count > 0) {
            if (mState == STATE_LOADING || (mState == STATE_MORE && count >= mMinAutoCount)) {
                shown = mLoadingFootView;
            } else if (mState == STATE_ALL_LOADED) {
                shown = mLoadedAllFootView;
            } else if (mState == STATE_FAILED) {
                shown = mFailedFootView;
            }
        }
        mLoadingFootView.setVisibility(shown == mLoadingFootView ? VISIBLE : GONE);
        mLoadedAllFootView.setVisibility(shown == mLoadedAllFootView ? VISIBLE : GONE);
        mFailedFootView.setVisibility(shown == mFailedFootView ? VISIBLE : GONE);
    }

    private TextView makeFootText(String text) {
        TextView textView = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        return textView;
    }
}
