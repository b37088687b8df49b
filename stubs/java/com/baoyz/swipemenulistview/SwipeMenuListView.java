/*
 * Stand-in for the outside library "SwipeMenuListView" (com.baoyz.swipemenulistview, the author's fork),
 * written from this app's callers; only the members they use.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows open a menu when swiped left (swiped right, or a touch on another row,
 * closes it). Each data row is a horizontal LinearLayout: child 0 is the adapter's view, child 1
 * the menu, a LinearLayout with one TextView per menu item, GONE until the row is swiped open.
 * A click on a menu TextView calls OnMenuItemClickListener with the data position (header views
 * not counted), the row's menu and the item index; a false result closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return false closes the opened menu after the click, true keeps it open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int DRAG_NONE = 0, DRAG_SWIPE = 1, DRAG_VERTICAL = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDragMode = DRAG_NONE;
    private MenuRow mTouchRow, mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragMode = DRAG_NONE;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    closeOpenRow();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_NONE) {
                    float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                    if (Math.abs(dy) > mTouchSlop) {
                        mDragMode = DRAG_VERTICAL;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchRow != null) {
                        mDragMode = DRAG_SWIPE;
                        // The row and the list stop what they were doing (press, click, scroll).
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mDragMode == DRAG_SWIPE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragMode == DRAG_SWIPE) {
                    mDragMode = DRAG_NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Any leftward release past the touch slop opens the menu at once, with no
                        // sliding or animation; in the library the row follows the finger, opens
                        // only past half the menu's width or on a fling, and otherwise slides
                        // shut.
                        if (ev.getX() < mDownX) {
                            openRow(mTouchRow);
                        } else {
                            closeOpenRow();
                        }
                    }
                    return true;
                }
                mDragMode = DRAG_NONE;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openRow(MenuRow row) {
        if (row == null || row.mMenu.getMenuItems().isEmpty()) {
            return;
        }
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.showMenu(false);
        }
        row.showMenu(true);
        mOpenRow = row;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.showMenu(false);
            mOpenRow = null;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * One data row: the adapter's view beside the row's menu buttons.
     */
    private class MenuRow extends LinearLayout {
        final SwipeMenu mMenu = new SwipeMenu();
        final LinearLayout mMenuView;
        View mContentView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void bind(View contentView, int position) {
            if (contentView != mContentView) {
                if (mContentView != null) {
                    removeView(mContentView);
                }
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ViewGroup.LayoutParams old = contentView.getLayoutParams();
                int height = old != null && old.height >= 0 ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                addView(contentView, 0, new LinearLayout.LayoutParams(0, height, 1f));
                mContentView = contentView;
            }
            // A row shown again at another position starts closed.
            if (mMenu.getPosition() != position && mOpenRow == this) {
                closeOpenRow();
            }
            mMenu.setPosition(position);
            if (mMenuCreator != null) {
                mMenuCreator.onProvideMenu(mMenu);
            }
            List<SwipeMenuItem> items = mMenu.getMenuItems();
            while (mMenuView.getChildCount() > items.size()) {
                mMenuView.removeViewAt(mMenuView.getChildCount() - 1);
            }
            for (int i = 0; i < items.size(); i++) {
                TextView button;
                if (i < mMenuView.getChildCount()) {
                    button = (TextView) mMenuView.getChildAt(i);
                } else {
                    button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setPadding(dp(20), 0, dp(20), 0);
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keepOpen = mOnMenuItemClickListener != null
                                    && mOnMenuItemClickListener.onMenuItemClick(mMenu.getPosition(), mMenu, index);
                            if (!keepOpen && mOpenRow == MenuRow.this) {
                                closeOpenRow();
                            }
                        }
                    });
                    mMenuView.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                SwipeMenuItem item = items.get(i);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundColor(item.getBackgroundColor());
            }
        }

        void showMenu(boolean show) {
            // The menu is shown only by switching its visibility, so the content view, which takes
            // the rest of the width by weight, just gets narrower beside it; the library instead
            // scrolls the row sideways so the content slides out over the menu.
            mMenuView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Wraps the caller's adapter: its views go into MenuRows, all else is passed through.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContentView, parent);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            row.bind(content, position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
