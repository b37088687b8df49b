/*
 * Shows either the user's collected candidates or the candidates they created, chosen by the
 * "type" extra, in a pull-to-refresh list with swipe menus. getDataList pages through the server
 * by offset and fills the shared recordList; the adapter, the swipe actions, the event subscriber
 * and the title counter all read or change that list and totalCount. Removing or adding an item,
 * locally or because of an event, updates recordList, notifies the adapter and adjusts totalCount
 * before updateTitle redraws the count. The page subscribes to candidate events in
 * initWhenCallOnCreate and unsubscribes in onDestroy.
 */
package com.welnonix.android.rcbox.uiController.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.adapter.CandidateListAdapter;
import com.welnonix.android.rcbox.adapter.RCAdapter;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.bean.CandidateListRequestBean;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.eventsManager.CandidateEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.candidate.CandidateDetailActivity;
import com.welnonix.android.rcbox.uiController.candidate.CreateNewCandidateActivity;
import com.welnonix.android.rcbox.utils.DialogUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.other.LoadingView;
import com.handmark.pulltorefresh.library.AutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏列表/我的新建人选列表页面
 */
public class CollectionAndNewCandidateListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, SwipeMenuListView.OnMenuItemClickListener,
        RCAdapter.IAdapterEventsListener {
    /**
     * These values go in the "type" extra; any other value is treated like TYPE_NEW_CANDIDATE_LIST
     * wherever the code only tests for TYPE_COLLECTION_LIST.
     */
    public static final int TYPE_COLLECTION_LIST = 0;
    public static final int TYPE_NEW_CANDIDATE_LIST = 1;

    private PullToRefreshAutoAndSwipeListView pullToRefreshAutoAndSwipeListView;
    private AutoAndSwipeListView autoAndSwipeListView;

    private TextView textView_title;//页面的标题
    private CandidateListAdapter mCandidateListAdapter;
    private LoadingView mLoadingView;
    private int type;
    /**
     * This is the server's total for the list, not recordList.size(). It is adjusted by one
     * whenever a single item is added or removed locally.
     */
    private int totalCount;
    /**
     * When true, the next request sends offset 0 and the response replaces recordList. Only a
     * successful response clears this flag, so after a failed refresh the next load still starts
     * from offset 0.
     */
    private boolean isRefreshData = true;
    private ArrayList<CandidateBean> recordList = new ArrayList<>();

    /**
     * A plain object used only for identity: it tags the events this page posts, so the subscriber
     * can recognise them by reference.
     */
    private Object filterTag = new Object();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection_and_new_candidate;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
        // The key must match the one written in launch. Without the extra, the page shows the
        // collection list.
        type = intent.getIntExtra("type", TYPE_COLLECTION_LIST);
    }


    @Override
    protected void initWhenCallOnCreate() {
        textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText(type == TYPE_COLLECTION_LIST ? R.string.title_collection : R.string.title_my_new_candidate);

        findViewById(R.id.ibtn_left_click).setOnClickListener(this);

        pullToRefreshAutoAndSwipeListView = (PullToRefreshAutoAndSwipeListView) findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView);
        pullToRefreshAutoAndSwipeListView.setOnRefreshListener(this);
        pullToRefreshAutoAndSwipeListView.setFootReboundInsteadLoad(true);
        pullToRefreshAutoAndSwipeListView.setMinAutoCount(15);
        // The empty view is shown when recordList has no items.
        pullToRefreshAutoAndSwipeListView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view_no_result_default, null));
        autoAndSwipeListView = pullToRefreshAutoAndSwipeListView.getRefreshableView();
        View headView = new View(this);
        // This header has zero height, so it takes up no visible space above the list.
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        autoAndSwipeListView.addHeaderView(headView);
        autoAndSwipeListView.setMenuCreator(getSwipeMenuCreator());
        autoAndSwipeListView.setOnMenuItemClickListener(this);
        mCandidateListAdapter = new CandidateListAdapter(this, recordList);
        mCandidateListAdapter.setAdapterEventsListener(this);
        autoAndSwipeListView.setAutoFootView(null, null);
        autoAndSwipeListView.setAdapter(mCandidateListAdapter);

        // The loading view covers the first load, and its retry repeats getDataList until a
        // request succeeds.
        mLoadingView = LoadingView.findSelf(this, 0);
        mLoadingView.setRetryListener(new LoadingView.IRetryListener() {
            @Override
            public void onRetry() {
                mLoadingView.startLoading(null);
                getDataList();
            }
        });
        subscriberCandidateEvents(true);
        // The first load runs with isRefreshData still true, so it requests offset 0.
        getDataList();
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int stateBarHeight) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left_click:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super.onDestroy, so event callbacks stop reaching this page once it
        // is being torn down.
        subscriberCandidateEvents(false);
        super.onDestroy();
    }

    /**
     * 下拉刷新事件
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Setting the flag makes getDataList request from offset 0 and clear the list once the
        // response arrives.
        isRefreshData = true;
        getDataList();
    }

    /**
     * 上拉加载更多事件
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // This does not touch isRefreshData; it relies on the last success having cleared it. In
        // that case the offset is the current list size: with 15 items loaded, the request sends
        // offset 15.
        getDataList();
        if (type == TYPE_COLLECTION_LIST) {
            UMAgentBean.onEvent(this, Const.UMAgentId.COLLECTION_AGENT_LOAD_MORE_ID);//上拉刷新次数
        }
    }


    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onProvideMenu(SwipeMenu menu) {
                // The creator can be called again with a menu that already has items, so returning
                // here stops the buttons from being added twice.
                if (menu.getMenuItems() != null && !menu.getMenuItems().isEmpty()) {
                    return;
                }
                // The order of items here sets the index seen in onMenuItemClick. For new
                // candidates, 0 is edit and 1 is delete; for collections, 0 is uncollect and 1 is
                // remark.
                if (type == TYPE_NEW_CANDIDATE_LIST) {
                    SwipeMenuItem menuItem = SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.color_blue_3F8CFF, 16,
                            R.string.edit, R.color.color_white);//编辑
                    menu.addMenuItem(menuItem);
                    menuItem = SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.color_red_FE3824, 16,
                            R.string.delete, R.color.color_white);//删除
                    menu.addMenuItem(menuItem);
                } else {
                    SwipeMenuItem menuItem = SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.line_D3D3D3, 16,
                            R.string.un_collection, R.color.color_white);//取消收藏
                    menu.addMenuItem(menuItem);
                    SwipeMenuItem remarkItem = SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.color_blue_3F8CFF, 18,
                            R.string.remark, R.color.color_white);//备注
                    menu.addMenuItem(remarkItem);
                }
            }
        };
        return swipeMenuCreator;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Position is used directly as an index into recordList.
        final CandidateBean candidateBean = recordList.get(position);
        switch (index) {
            case 0:
                // Uncollecting first asks for confirmation, and cancelCollection runs only when
                // the confirm button is pressed. Editing opens the create page with the bean at
                // once.
                if (type == TYPE_COLLECTION_LIST) {
                    DialogUtil.doubleButtonShow(this, 0, R.string.confirm_unCollection, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelCollection(candidateBean);
                        }
                    }, null);
                } else {
                    CreateNewCandidateActivity.launch(this, candidateBean);
                    UMAgentBean.onEvent(this, Const.UMAgentId.NEW_CANDIDATE__LIST_AGENT_CLICK_TO_SUBMIT_EDIT);
                }
                break;
            case 1:
                if (type == TYPE_COLLECTION_LIST) {
                    // The extra true argument is passed only on the remark path; the plain detail
                    // launch in onAdapterEventsArrival leaves it out.
                    CandidateDetailActivity.launch(this, candidateBean.candidateSn, true);
                    UMAgentBean.onEvent(this, Const.UMAgentId.COLLECTION_AGENT_CLICK_REMARK_ID);
                } else {
                    deleteCreatedCandidate(candidateBean);
                }
                break;
        }
        // Returns false for both indexes, whether or not an action was taken.
        return false;
    }

    /**
     * 订阅人选事件
     *
     * @param isRegister 是否注册
     */
    private void subscriberCandidateEvents(boolean isRegister) {
        if (isRegister) {
            UIEventsObservable.getInstance().subscribeEvent(CandidateEventsSubscriber.class, this, new
                    CandidateEventsSubscriber() {
                        @Override
                        public boolean isFilterByTag(Object sendTag) {
                            // Returns true exactly when the event carries this page's own
                            // filterTag, which cancelCollection and deleteCreatedCandidate attach
                            // to the events they post.
                            return filterTag == sendTag;
                        }

                        @Override
                        public boolean onCandidateCollectionStatusChangedObserver(int eventId, CandidateBean candidateBean,
                                                                                  Object extra) {
                            if (candidateBean != null) {
                                CandidateBean candidateBeanTarget = null;
                                int size = recordList.size();
                                for (int itemPosition = 0; itemPosition < size; itemPosition++) {
                                    // Items are matched by candidateId, and only the first match
                                    // is updated. Only beCollect is copied, so the other fields of
                                    // the local item are left as they were.
                                    if (candidateBean.candidateId == recordList.get(itemPosition).candidateId) {//替换集合中的人选
                                        recordList.get(itemPosition).beCollect = candidateBean.beCollect;//仅替换收藏标识
                                        candidateBeanTarget = recordList.get(itemPosition);
                                        break;
                                    }
                                }
                                // Only the collection list adds or removes items here; the
                                // new-candidate list just keeps the updated beCollect flag.
                                // Example: item id 7 is in the list and arrives with beCollect 0,
                                // so it is removed and totalCount goes from 10 to 9. Id 8 is
                                // missing and arrives with beCollect 1, so it is inserted first
                                // and the count goes from 9 to 10.
                                if (type == TYPE_COLLECTION_LIST) {//移除集合中取消收藏的人选/增加集合中的收藏人选
                                    if (candidateBeanTarget != null && candidateBeanTarget.beCollect == 0) {//本地收藏与实际不符合
                                        recordList.remove(candidateBeanTarget);
                                        mCandidateListAdapter.notifyDataSetChanged();
                                        totalCount--;
                                        updateTitle();
                                    } else if (candidateBeanTarget == null && candidateBean.beCollect == 1) {//本地未收藏，实际收藏
                                        recordList.add(0, candidateBean);
                                        mCandidateListAdapter.notifyDataSetChanged();
                                        totalCount++;
                                        updateTitle();
                                    }
                                    return false;
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onNewCandidateModifiedObserver(int eventId, CandidateBean candidateBeanNew, Object extra) {
                            if (candidateBeanNew != null) {
                                int targetReplaceIndex = -1;
                                int size = recordList.size();
                                for (int i = 0; i < size; i++) {
                                    if (candidateBeanNew.candidateId == recordList.get(i).candidateId) {
                                        targetReplaceIndex = i;
                                        break;
                                    }
                                }
                                if (targetReplaceIndex != -1) {
                                    // Unlike the collection handler, this replaces the whole bean,
                                    // so every field the event carries reaches the list.
                                    recordList.set(targetReplaceIndex, candidateBeanNew);
                                }
                                // The adapter is notified even when no candidateId matched and
                                // nothing changed.
                                mCandidateListAdapter.notifyDataSetChanged();
                            }
                            return false;
                        }

                        @Override
                        public boolean onNewCandidateCreatedObserver(int eventId, CandidateBean candidateBeanNew, Object extra) {
                            // A new candidate is uncollected, so only the new-candidate list takes it.
                            if (candidateBeanNew != null && type != TYPE_COLLECTION_LIST) {
                                // New candidates go first, and totalCount grows by one.
                                recordList.add(0, candidateBeanNew);
                                totalCount++;
                                mCandidateListAdapter.notifyDataSetChanged();
                                updateTitle();
                            }
                            return false;
                        }
                    });
        } else {
            // Unsubscribing uses the same class and owner pair that was passed to subscribeEvent.
            UIEventsObservable.getInstance().stopSubscribeEvent(CandidateEventsSubscriber.class, this);
        }
    }

    /**
     * 启动收藏或新建简历页面
     *
     * @param type 0-收藏/1-新建
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, CollectionAndNewCandidateListActivity.class);
        // The extra is written under "type", the key that initDeliveredParameter reads.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    private void updateTitle() {
        // The count is formatted into a string resource, and the colour span runs from character
        // index 4 (collection) or 6 (new candidate) to the end of the text. The span starts at a
        // fixed index, so it depends on the length of the resource text before the count.
        SpannableStringBuilder ssb = new SpannableStringBuilder(mResources.getString(type == TYPE_COLLECTION_LIST ? R.string
                .title_collection_with_count : R.string.title_my_new_candidate_with_count, totalCount));
        ssb.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_color_orange_F98F33)), type == TYPE_COLLECTION_LIST ? 4 : 6
                , ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_title.setText(ssb);
    }

    /**
     * 根据类型获取列表数据
     */
    private void getDataList() {
        HashMap<String, String> param = new HashMap<>();
        // The offset is 0 on refresh and the current item count when loading more, so each page
        // follows on from the items already shown.
        param.put("offset", String.valueOf(isRefreshData ? 0 : recordList.size()));
        HttpRequestUtil.doHttpPost(type == TYPE_COLLECTION_LIST ? URLConst.URL_CANDIDATE_COLLECTION_LIST : URLConst
                        .URL_NEW_CREATE_CANDIDATE_LIST,
                param, CandidateListRequestBean.class, new INetworkCallBack<CandidateListRequestBean>() {
                    @Override
                    public void onSuccess(CandidateListRequestBean candidateListRequestBean) {
                        mLoadingView.finishLoading();
                        // The list is cleared only inside the success callback, so a refresh that
                        // fails leaves the old items on screen.
                        if (isRefreshData)
                            recordList.clear();
                        if (candidateListRequestBean.data != null && candidateListRequestBean.data.recordList != null && !candidateListRequestBean.data.recordList.isEmpty()) {
                            recordList.addAll(candidateListRequestBean.data.recordList);
                            // Passes 1 while more items remain on the server and 2 once the list
                            // has reached totalCount. For example, 15 loaded of 40 gives 1, and 40
                            // of 40 gives 2.
                            pullToRefreshAutoAndSwipeListView.onRefreshComplete(recordList.size() < candidateListRequestBean.data.totalCount ? 1 : 2);
                            // This statistics event is sent for both list types, although its id
                            // is named after the collection list.
                            if (recordList.size() >= candidateListRequestBean.data.totalCount) {//列表已加载全部数据时,统计一项数据
                                UMAgentBean.onEvent(CollectionAndNewCandidateListActivity.this, Const.UMAgentId.COLLECTION_AGENT_LOAD_ALL_ID);
                            }
                            // totalCount changes on a non-empty page, and drops to 0 when a
                            // refresh comes back empty.
                            totalCount = candidateListRequestBean.data.totalCount;
                        } else {
                            // An empty page during load-more keeps the old totalCount and only
                            // ends loading with state 2.
                            if (isRefreshData)
                                totalCount = 0;
                            pullToRefreshAutoAndSwipeListView.onRefreshComplete(2);
                        }
                        mCandidateListAdapter.notifyDataSetChanged();
                        updateTitle();
                        // Later loads page forward from the list size until a pull-down sets the
                        // flag again.
                        isRefreshData = false;
                    }

                    @Override
                    public void onFailed(Object object) {
                        // If the full-screen loading view is still showing, which is the case
                        // while the first load has not yet succeeded, the failure goes to its
                        // retry state. Otherwise the pull gesture is ended with state 4.
                        if (mLoadingView.isShown()) {
                            mLoadingView.loadingFailed(null);
                        } else {
                            pullToRefreshAutoAndSwipeListView.onRefreshComplete(4);
                        }
                        HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
                    }
                });
    }

    /**
     * 取消收藏人选
     */
    private void cancelCollection(final CandidateBean candidateBean) {
        if (candidateBean != null) {
            HashMap<String, String> param = new HashMap<>();
            // The server expects a JSON-style array of serial numbers, written out as a string by
            // hand. For serial S1 the value sent is ["S1"].
            param.put("candidateSns", "[\"" + candidateBean.candidateSn + "\"]");
            showProgress(true, null);
            HttpRequestUtil.doHttpPost(URLConst.URL_UN_COLLECTION_CANDIDATE, param, BaseHttpResultBean.class, new
                    INetworkCallBack<BaseHttpResultBean>() {
                        @Override
                        public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                            dismissProgress();
                            // beCollect is set before the event is posted, so other pages see the
                            // bean as uncollected. Because the value is already 0, the toast below
                            // always picks un_collection_success.
                            candidateBean.beCollect = 0;
                            // The bean is removed by reference, so this is the same object that
                            // onMenuItemClick read from recordList.
                            recordList.remove(candidateBean);
                            mCandidateListAdapter.notifyDataSetChanged();
                            totalCount--;
                            updateTitle();
                            ToastUtil.showToast(getApplicationContext(), candidateBean.beCollect == 0 ? R.string
                                    .un_collection_success : R.string.collection_success);
                            // Tagging the event with filterTag lets this page's own subscriber
                            // recognise it through isFilterByTag.
                            UIEventsObservable.getInstance().postEvent(CandidateEventsSubscriber.class,
                                    Const.ACTION_EVENT_COLLECTION_CANDIDATE_CHANGED, candidateBean, filterTag);
                            UMAgentBean.onEvent(CollectionAndNewCandidateListActivity.this, Const.UMAgentId.COLLECTION_AGENT_CLICK_UN_COLLECTION_ID);//点击取消收藏
                        }

                        @Override
                        public void onFailed(Object object) {
                            dismissProgress();
                            HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
                        }
                    });
        }
    }

    /**
     * 删除新建的人选
     */
    private void deleteCreatedCandidate(final CandidateBean candidateBean) {
        if (candidateBean != null) {
            HashMap<String, String> param = new HashMap<>();
            // Unlike uncollecting, deletion sends a single serial as a plain string, not an array.
            param.put("candidateSn", candidateBean.candidateSn);
            showProgress(true, null);
            HttpRequestUtil.doHttpPost(URLConst.URL_DELETE_CREATED_CANDIDATE, param, BaseHttpResultBean.class, new
                    INetworkCallBack<BaseHttpResultBean>() {
                        @Override
                        public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                            dismissProgress();
                            // The item leaves the list only after the server confirms success. On
                            // failure the list and count stay the same.
                            recordList.remove(candidateBean);
                            mCandidateListAdapter.notifyDataSetChanged();
                            totalCount--;
                            updateTitle();
                            ToastUtil.showToast(getApplicationContext(), R.string.delete_new_candidate_success);
                            UIEventsObservable.getInstance().postEvent(CandidateEventsSubscriber.class,
                                    Const.ACTION_EVENT_DELETED_CREATED_CANDIDATE, candidateBean, filterTag);
                            UMAgentBean.onEvent(CollectionAndNewCandidateListActivity.this, Const.UMAgentId.NEW_CANDIDATE_LIST_AGENT_CLICK_DELECT);//点击删除
                        }

                        @Override
                        public void onFailed(Object object) {
                            dismissProgress();
                            HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
                        }
                    });
        }
    }

    /**
     * item内部控件点击事件回调
     *
     * @param adapterEventId 触发的事件ID
     * @param position       第几个元素
     * @param v              触发点击事件的控件
     * @param input          item数据对象
     */
    @Override
    public void onAdapterEventsArrival(int adapterEventId, int position, View v, Object input) {
        switch (adapterEventId) {
            // Only adapter event 1010 is handled; it opens the detail page for the bean passed as
            // input, not for the one at position.
            case 1010:
                CandidateDetailActivity.launch(CollectionAndNewCandidateListActivity.this, ((CandidateBean) input).candidateSn);
                UMAgentBean.onEvent(this, type == TYPE_COLLECTION_LIST ? Const.UMAgentId.COLLECTION_AGENT_CLICK_TO_RESUME_DETAIL_ID : Const.UMAgentId.NEW_CANDIDATE_LIST_AGENT_CLICK_TO_DELECT);//查看简历次数
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return type == TYPE_COLLECTION_LIST ? "我的收藏列表页" : "我的新建简历列表页";
    }
}
