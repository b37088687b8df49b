/*
 * Stand-in for the outside library "Android-PullToRefresh" (com.handmark.pulltorefresh.library, the
 * author's fork), written from this app's callers; only the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a refreshable view T. A drag down while T is at its top reveals a head
 * above it (the layout scrolls, T keeps its size). Released past the head's height it refreshes:
 * the head stays shown and the listener's onPullDownToRefresh is called, until onRefreshComplete.
 * Set to rebound, the pull only springs back. Pulling up only rebounds (every caller sets
 * setFootReboundInsteadLoad(true)); the list's automatic loader calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Sees every touch event given to the layout, before the layout and its children handle it.
     */
    public interface OnDispatchTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    private static final int PULL_NONE = 0, PULL_DOWN = 1;

    private final T mRefreshableView;
    /** Holds the refreshable view; subclasses add their empty views here too. */
    final FrameLayout mContentFrame;
    private final TextView mHeadView;
    private final int mTouchSlop, mRefreshHeight;

    private OnRefreshListener2<T> mOnRefreshListener;
    private OnDispatchTouchListener mOnDispatchTouchListener;
    private boolean mHeadReboundInsteadRefresh;
    private float mInitX, mInitY;
    private int mPullMode = PULL_NONE, mRefreshingMode = PULL_NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        // The head sits just above the layout (a negative margin); pulling scrolls it in.
        mHeadView = new TextView(context);
        mHeadView.setGravity(Gravity.CENTER);
        mHeadView.setTextColor(Color.GRAY);
        mHeadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams headParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight);
        headParams.topMargin = -mRefreshHeight;
        addView(mHeadView, headParams);

        mContentFrame = new FrameLayout(context);
        mRefreshableView = createRefreshableView(context);
        mContentFrame.addView(mRefreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Called once from the constructor, before the subclass's fields are set.
     */
    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        mOnDispatchTouchListener = listener;
    }

    /**
     * @param rebound true: pulling down only springs back, it never refreshes
     */
    public void setHeadReboundInsteadRefresh(boolean rebound) {
        mHeadReboundInsteadRefresh = rebound;
    }

    /**
     * @param rebound true (every caller): pulling up only springs back, which is all pulling up
     *                does here; the list's automatic loader loads instead
     */
    public void setFootReboundInsteadLoad(boolean rebound) {
    }

    boolean isRefreshingNow() {
        return mRefreshingMode != PULL_NONE;
    }

    /**
     * Ends a refresh started by a pull: the head goes away.
     */
    void endRefreshing() {
        mRefreshingMode = PULL_NONE;
        scrollTo(0, 0);
    }

    void callPullUpToRefresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitX = ev.getX();
            mInitY = ev.getY();
            mPullMode = PULL_NONE;
            return false;
        }
        return mPullMode != PULL_NONE || startPullIfNeeded(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. a plain empty view).
                mInitX = ev.getX();
                mInitY = ev.getY();
                mPullMode = PULL_NONE;
                return mRefreshingMode == PULL_NONE && isReadyForPullDown();
            case MotionEvent.ACTION_MOVE:
                if (mPullMode == PULL_NONE && !startPullIfNeeded(ev)) {
                    return true;
                }
                int distance = Math.max(0, (int) ((ev.getY() - mInitY) / 2));
                scrollTo(0, -distance);
                mHeadView.setText(mHeadReboundInsteadRefresh ? "" : distance >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishPull(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return true;
    }

    private boolean startPullIfNeeded(MotionEvent ev) {
        if (mRefreshingMode != PULL_NONE || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dy = ev.getY() - mInitY, dx = ev.getX() - mInitX;
        if (dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPullDown()) {
            mPullMode = PULL_DOWN;
            mInitY = ev.getY();
            return true;
        }
        return false;
    }

    private void finishPull(boolean released) {
        int mode = mPullMode;
        mPullMode = PULL_NONE;
        if (mode == PULL_NONE) {
            return;
        }
        if (released && !mHeadReboundInsteadRefresh && -getScrollY() >= mRefreshHeight && mOnRefreshListener != null) {
            mRefreshingMode = PULL_DOWN;
            scrollTo(0, -mRefreshHeight);
            mHeadView.setText("正在刷新…");
            mOnRefreshListener.onPullDownToRefresh(this);
        } else {
            scrollTo(0, 0);
        }
    }
}
