/*
 * Keeps a per-user list of recent candidate search keywords, newest first and capped at seven, and
 * shows it in a ListView whose height is animated between zero and one fixed row height per entry.
 * History is loaded from local storage in a task posted to the list, which also installs the
 * adapter and collapses the list; destroy writes it back under the same user-specific key. addItem
 * and row taps keep the newest or chosen keyword at index 0, while delete buttons drop entries in
 * place. Show and hide requests are delayed and run through fresh animators, which the shared end
 * listener clears once they finish.
 */
package com.welnonix.android.rcbox.uiController.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.adapter.RCAdapter;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * desc :搜索记录面板
 */
public class SearchHistoryPane implements View.OnClickListener {
    /**
     * Upper bound enforced by addItem when a new keyword arrives; it is also the initial capacity
     * when no history is stored.
     */
    private int max_history_count_limit = 7;
    private ArrayList<String> searchList;
    private int itemHeight;//单条记录算上分割线的像素高度
    private int shadow_height;
    private HistoryAdapter mHistoryAdapter;
    private ListView listView_history;

    private ValueAnimator valueAnimator_show, valueAnimator_hide;
    private BaseActivity baseActivity;
    private ISearchHistorySelectedListener iSearchHistorySelectedListener;
    /**
     * Shared by both animators: each frame copies the animated value into the list's layout
     * height.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = listView_history.getLayoutParams();
            layoutParams.height = value;
            listView_history.setLayoutParams(layoutParams);
        }
    };
    private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears a field only if it still points at the finished animator, so a newer animator
            // stored meanwhile is kept. A null field lets realShowHide build a fresh one. Under
            // the Animator contract, cancel also ends up here.
            if (animation == valueAnimator_show)
                valueAnimator_show = null;
            else if (animation == valueAnimator_hide)
                valueAnimator_hide = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public SearchHistoryPane(BaseActivity activity, ListView listView, ISearchHistorySelectedListener iSearchHistorySelectedListener) {
        listView_history = listView;
        baseActivity = activity;
        // Fixed pixel height per row; getView forces each row to this height so the animated
        // target height matches the rows.
        itemHeight = ScreenUtil.dip2px(40);
        this.iSearchHistorySelectedListener = iSearchHistorySelectedListener;
        // Posted so that the history, adapter and zero height are applied after the list is laid
        // out. Until then searchList is null, and getCount guards against that.
        listView_history.post(new Runnable() {
            @Override
            public void run() {
                readHistory();
                mHistoryAdapter = new HistoryAdapter();
                listView_history.setAdapter(mHistoryAdapter);
                ViewGroup.LayoutParams layoutParams = listView_history.getLayoutParams();
                layoutParams.height = 0;
                listView_history.setLayoutParams(layoutParams);
            }
        });
    }

    private void addShadowFootView() {
        View shaowView = new View(listView_history.getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, shadow_height);
        shaowView.setLayoutParams(layoutParams);
        shaowView.setBackgroundResource(R.drawable.bottom_shadow);
        listView_history.addFooterView(shaowView);
    }

    @Override
    public void onClick(View v) {

    }

    public void readHistory() {
        // The key joins a fixed prefix with the current user's id, so each user has separate
        // history. The stored object is cast back to the ArrayList that saveHistory wrote.
        searchList = (ArrayList<String>) StorageUtil.readObjectFromLocal("candidate_search_key_history_id_" + RCBoxApplication.getApplication().getUserInfoData().id);
        if (searchList == null)
            searchList = new ArrayList<>(max_history_count_limit);
    }

    public void saveHistory() {
        StorageUtil.saveObjectToLocal(searchList, "candidate_search_key_history_id_" + RCBoxApplication.getApplication().getUserInfoData().id);
    }

    /**
     * An index of -1 means a new keyword: an equal entry is looked up and removed first to avoid
     * duplicates, and if none exists and the list is full, the oldest (last) entry is dropped. A
     * non-negative index removes that slot directly. Either way the item ends up at index 0; for
     * example, [a, b, c] with addItem(-1, "b") gives [b, a, c].
     */
    public void addItem(int index, String item) {
        if (item != null) {
            if (index == -1) {
                int search_result_history_size = searchList.size();
                for (int i = 0; i < search_result_history_size; i++) {//避免重复
                    if (item.equals(searchList.get(i))) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0)
                searchList.remove(index);
            // Runs only when no duplicate was removed, so seven entries plus a new "x" drop the
            // seventh and the list never exceeds max_history_count_limit.
            if (index == -1 && searchList.size() >= max_history_count_limit)
                searchList.remove(searchList.size() - 1);//进行一下最后关键字的删除
            searchList.add(0, item);
        }
    }

    /**
     * 延迟100ms后显示或隐藏搜索记录面板
     *
     * @param show
     */
    public void showOrHidePane(final boolean show) {
        // Each call posts its own task, so several quick calls run in order and the last one
        // decides the final state.
        listView_history.postDelayed(new Runnable() {
            @Override
            public void run() {
                realShowHide(show);
            }
        }, 100l);
    }

    /**
     * 实际的动画执行
     */
    private void realShowHide(boolean show) {
        if (show) {
            // A running show is left alone, while a running hide is cancelled so the list can grow
            // again.
            if (valueAnimator_show == null || !valueAnimator_show.isRunning()) {
                LogUtil.d("show  search history pane animator");
                if (valueAnimator_hide != null) {
                    valueAnimator_hide.cancel();
                }
                if (searchList.size() != 0) {
                    // The target height is one itemHeight per entry plus shadow_height. For
                    // example, 3 entries with 120 px rows give 360 + shadow_height. Nothing
                    // happens for an empty list.
                    valueAnimator_show = ValueAnimator.ofInt(0, itemHeight * searchList.size() + shadow_height);
                    valueAnimator_show.setDuration(200);
                    valueAnimator_show.addUpdateListener(animatorUpdateListener);
                    valueAnimator_show.addListener(listener);
                    valueAnimator_show.start();
                    UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_SHOW_HISTORY_ID);
                }
            }
        } else {
            // Skips hiding a list already at height 0. Starting from the current height lets a
            // hide take over smoothly from a half-finished show.
            if (listView_history.getHeight() != 0) {
                if (valueAnimator_hide == null || !valueAnimator_hide.isRunning()) {
                    LogUtil.d("hide  search history pane animator");
                    if (valueAnimator_show != null) {
                        valueAnimator_show.cancel();
                    }
                    // The list may have been emptied while open; it still shrinks to 0.
                    valueAnimator_hide = ValueAnimator.ofInt(listView_history.getHeight(), 0);
                    valueAnimator_hide.setDuration(200);
                    valueAnimator_hide.addUpdateListener(animatorUpdateListener);
                    valueAnimator_hide.addListener(listener);
                    valueAnimator_hide.start();
                    UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_HIDE_HISTORY_ID);
                }
            }
        }
    }

    /**
     * Cancelling before nulling stops further frames from resizing the list after teardown; the
     * history is then persisted.
     */
    public void destroy() {
        if (valueAnimator_show != null) {
            valueAnimator_show.cancel();
        }
        valueAnimator_show = null;
        if (valueAnimator_hide != null) {
            valueAnimator_hide.cancel();
        }
        valueAnimator_hide = null;
        saveHistory();
    }

    /**
     * The adapter itself handles both click paths: the delete icon and the whole row.
     */
    private class HistoryAdapter extends RCAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(listView_history.getContext()).inflate(R.layout.layout_search_history_item, null);
                // Forcing itemHeight keeps the row heights in line with the height realShowHide
                // animates to.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
                convertView.setLayoutParams(layoutParams);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
                viewHolder.imageView_del.setOnClickListener(this);
                convertView.setOnClickListener(this);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView_value.setText(searchList.get(pos));
            // The divider is hidden only on the last row.
            viewHolder.view_depart_line.setVisibility(pos == searchList.size() - 1 ? View.GONE : View.VISIBLE);
            // The position is stored on the delete icon and reused by the row click through the
            // holder, so it is refreshed on every bind of a recycled view.
            viewHolder.imageView_del.setTag(pos);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_del_history:
                    // Unboxing to int selects remove(int index) rather than remove(Object).
                    searchList.remove(((int) v.getTag()));
                    notifyDataSetChanged();
                    UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_DELETE_HISTORY_ITEM_ID);
                    break;
                default:
                    ViewHolder vh = (ViewHolder) v.getTag();
                    int pos = ((int) vh.imageView_del.getTag());
                    String item = searchList.get(pos);
                    //把选中的记录提到最高位
                    addItem(pos, item);
                    if (iSearchHistorySelectedListener != null)
                        iSearchHistorySelectedListener.onHistorySelected(item);
                    UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_HISTORY_ITEM_ID);
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; the holder is stored as the
     * row's tag.
     */
    private static class ViewHolder {
        View itemView;
        ImageView imageView_del;
        TextView textView_value;
        View view_depart_line;

        public ViewHolder(View v) {
            itemView = v;
            imageView_del = (ImageView) v.findViewById(R.id.iv_del_history);
            textView_value = (TextView) v.findViewById(R.id.tv_item_value);
            view_depart_line = v.findViewById(R.id.view_line);
        }
    }

    /**
     * Receives the tapped keyword after it has been moved to the top of the history.
     */
    public interface ISearchHistorySelectedListener {
        void onHistorySelected(String value);
    }
}
