/*
 * Runs a résumé search screen: a keyword from the edit box plus optional advanced limits (company,
 * work-year range, school type, degree) are posted to the candidate search URL, and the paged
 * results fill a pull-to-refresh swipe list. Every trigger (keyboard search action, history pick,
 * advanced-pane pick, retry, pull-up) increments newest_search_request_id before calling doSearch,
 * and each reply is dropped unless it carries the newest id. isRefreshData decides whether a reply
 * replaces recordList from offset 0 or appends to it. Each row's swipe menu toggles collection or
 * opens remarks. The screen subscribes to candidate events in initWhenCallOnCreate and
 * unsubscribes in onDestroy, so changes made on other screens update matching rows.
 */
package com.welnonix.android.rcbox.uiController.search;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.candidate.CandidateDetailActivity;
import com.welnonix.android.rcbox.utils.KeyBoardHelper;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.other.ClearEditText;
import com.welnonix.android.rcbox.widget.other.LoadingView;
import com.handmark.pulltorefresh.library.AutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 简历搜索界面
 */
public class CandidateSearchActivity extends BaseActivity implements View.OnClickListener, SearchHistoryPane.ISearchHistorySelectedListener,
        CandidateAdvancedSearchPane.IAdvanceKeySelectedListener, SwipeMenuListView.OnMenuItemClickListener,
        PullToRefreshBase.OnRefreshListener2, RCAdapter.IAdapterEventsListener {

    /**
     * Pull-to-refresh wrapper whose refreshable view is the list below; it owns the empty view and
     * the end-of-refresh state set by doSearch's callbacks.
     */
    private PullToRefreshAutoAndSwipeListView pullToRefreshAutoAndSwipeListView;
    /**
     * Inner list that holds the result header, so its visible-position math must subtract
     * getHeaderViewsCount to reach recordList indexes.
     */
    private AutoAndSwipeListView autoAndSwipeListView;
    /**
     * Backing list shared with the adapter; swipe-menu and menu-click positions index straight
     * into it, and its size is the offset for the next page.
     */
    private ArrayList<CandidateBean> recordList = new ArrayList<>();
    private CandidateListAdapter mCandidateListAdapter;
    private ClearEditText editText_search_key;
    private LoadingView mLoadingView;
    private View view_no_search_result_hint;
    private View view_all_resume_hint;
    private SearchHistoryPane searchHistoryPane;
    /**
     * Incremented before each doSearch and captured by that request's callbacks, e.g. if request 3
     * is still pending when request 4 starts, the late reply to 3 no longer equals the field and
     * is ignored.
     */
    private int newest_search_request_id;
    /**
     * Only passed to the list as its minimum auto count; doSearch sends no page size to the
     * server.
     */
    private int pageSize = 20;
    /**
     * Set by the KeyBoardHelper callbacks; one of the three conditions showHistoryPane checks.
     */
    private boolean isKeyboardShown;
    private TextView textView_search_result_hint;
    /**
     * True makes the next doSearch request offset 0, show the full loading view and clear
     * recordList on success; false appends at offset recordList.size(). Only onPullUpToRefresh
     * sets it false.
     */
    private boolean isRefreshData = true;


    /**
     * Advanced limits; the numeric ones are -2 when unset and are always sent, while company is
     * omitted from the request when null or empty.
     */
    private int degree_id;
    private String company;
    private int school_id;
    private int work_startArea_year;
    private int work_endArea_year;
    private CandidateAdvancedSearchPane candidateAdvancedSearchPane;

    /**
     * Nothing is read from the launching intent; launch adds no extras.
     */
    @Override
    protected void initDeliveredParameter(Intent intent) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_candidate_search;
    }

    /**
     * The edit box is found before initEditText uses it, the all-résumé view is inflated before
     * its hint is filled, and the header is added before setAdapter because ListView on older
     * platform versions rejects headers added after an adapter.
     */
    @Override
    protected void initWhenCallOnCreate() {
        editText_search_key = (ClearEditText) findViewById(R.id.et_keyword);
        initEditText();
        findViewById(R.id.tv_right_click).setOnClickListener(this);
        pullToRefreshAutoAndSwipeListView = (PullToRefreshAutoAndSwipeListView) findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView);
        pullToRefreshAutoAndSwipeListView.setOnRefreshListener(this);
        pullToRefreshAutoAndSwipeListView.setHeadReboundInsteadRefresh(true);
        pullToRefreshAutoAndSwipeListView.setFootReboundInsteadLoad(true);
        pullToRefreshAutoAndSwipeListView.setMinAutoCount(pageSize);
        // Inflated with no parent and held until the first successful reply swaps it in as the
        // empty view; clicks on it go to onClick.
        view_no_search_result_hint = getLayoutInflater().inflate(R.layout.empty_view_candidate_no_search_result, null);
        view_no_search_result_hint.setOnClickListener(this);
        // Initial empty view showing the account's total résumé count, shown until any search
        // succeeds.
        view_all_resume_hint = getLayoutInflater().inflate(R.layout.empty_view_all_resume_count, null);
        updateAllResumeCountHint();
        pullToRefreshAutoAndSwipeListView.setEmptyView(view_all_resume_hint);

        autoAndSwipeListView = pullToRefreshAutoAndSwipeListView.getRefreshableView();
        // Header row that shows the result count; because it sits at list position 0, row
        // positions in the list are offset by one from recordList indexes.
        textView_search_result_hint = new TextView(this);
        textView_search_result_hint.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView_search_result_hint.setBackgroundColor(mResources.getColor(R.color.background_main));
        textView_search_result_hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView_search_result_hint.setGravity(Gravity.CENTER_HORIZONTAL);
        textView_search_result_hint.setPadding(0, ScreenUtil.dip2px(13), 0, 0);
        textView_search_result_hint.setTextColor(mResources.getColor(R.color.text_color_black_666666));
        autoAndSwipeListView.addHeaderView(textView_search_result_hint);
        autoAndSwipeListView.setMenuCreator(getSwipeMenuCreator());
        autoAndSwipeListView.setOnMenuItemClickListener(this);
        autoAndSwipeListView.setAutoFootView(null, null);
        mCandidateListAdapter = new CandidateListAdapter(this, recordList);
        mCandidateListAdapter.setAdapterEventsListener(this);
        autoAndSwipeListView.setAdapter(mCandidateListAdapter);

        // Puts every numeric limit at -2 so the first request carries no advanced limits.
        resetAdvanceSearchConditions();

        mLoadingView = LoadingView.findSelf(this, R.id.loading_view);
        // The screen opens without a spinner so the total-count empty view is visible before any
        // search.
        mLoadingView.finishLoading();
        mLoadingView.setRetryListener(new LoadingView.IRetryListener() {
            @Override
            public void onRetry() {
                // Retries with a fresh id but keeps the current keyword, limits and isRefreshData,
                // so a failed page load retries the same page.
                mLoadingView.startLoading(null);
                doSearch(++newest_search_request_id);
            }
        });

        searchHistoryPane = new SearchHistoryPane(this, (ListView) findViewById(R.id.history_list_container_parent), this);

        // Each keyboard change records the new state and then re-evaluates the history pane, so
        // the flag must be set first.
        KeyBoardHelper.addKeyBoardOpenOrClosedListener(this, new KeyBoardHelper.IKeyBoardListener() {
            @Override
            public void onKeyBoardOpen() {
                isKeyboardShown = true;
                showHistoryPane();
            }

            @Override
            public void onKeyBoardClosed() {
                isKeyboardShown = false;
                showHistoryPane();
            }
        });
        // Focus changes alone can also show or hide the history pane.
        editText_search_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showHistoryPane();
            }
        });
        candidateAdvancedSearchPane = new CandidateAdvancedSearchPane(this,findViewById(R.id.advance_search_pane), this);

        // Any touch-down on the list hides the keyboard and the advanced pane; the listener
        // returns nothing, so the touch still reaches the list.
        pullToRefreshAutoAndSwipeListView.setOnDispatchTouchListener(new PullToRefreshBase.OnDispatchTouchListener() {
            @Override
            public void onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                    candidateAdvancedSearchPane.hide();
                }
            }
        });
        // Registered here and removed in onDestroy with the same owner, this activity.
        subscriberCandidateEvents(true);
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {

    }

    /**
     * Returns false so keyboard hiding is left to the list's touch-down listener above.
     */
    @Override
    protected boolean isHideInputMethodAutoWhenTouchWindow() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached by taps on views with this id; only the advanced pane is hidden and no
            // search is sent.
            case R.id.fl_empty_view:
                candidateAdvancedSearchPane.hide();
                break;
            case R.id.tv_right_click:
                finish();
                break;
        }
    }

    private void initEditText() {
        editText_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean eventHandle = false;
                // Only the search action is consumed; other actions return false and keep the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    eventHandle = true;
                    String currentKeyword = editText_search_key.getText().toString().trim();
                    // An empty keyword still searches (the request simply has no sw parameter) but
                    // is not stored in history.
                    if (!TextUtils.isEmpty(currentKeyword)) {
                        searchHistoryPane.addItem(-1, currentKeyword);
                    }
                    // A typed search clears the advanced limits and restarts from the first page.
                    resetAdvanceSearchConditions();
                    isRefreshData = true;
                    searchHistoryPane.showOrHidePane(false);
                    candidateAdvancedSearchPane.hide();
                    doSearch(++newest_search_request_id);
                    // UMAgentBean event sent after the request is started.
                    UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_CLICK_DO_SEARCH_ID);
                }
                return eventHandle;
            }
        });
        editText_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit, so clearing the text while focused with the
                // keyboard open brings the history back.
                showHistoryPane();
            }
        });
    }

    /**
     * History is shown only when the text is empty, the keyboard is open and the field has focus;
     * any one failing hides it.
     */
    private void showHistoryPane() {
        if (editText_search_key.getText().length() == 0 && isKeyboardShown && editText_search_key.isFocused()) {
            searchHistoryPane.showOrHidePane(true);
        } else {
            searchHistoryPane.showOrHidePane(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Panes are released and the event subscription removed before the base class tears down.
        searchHistoryPane.destroy();
        candidateAdvancedSearchPane.destroy();
        subscriberCandidateEvents(false);
        super.onDestroy();
    }

    /**
     * Starts the screen from the given activity with no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, CandidateSearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * -2 marks a numeric limit as unset; the analytics checks in onAdvanceKeySelected compare
     * against it.
     */
    private void resetAdvanceSearchConditions() {
        degree_id = -2;
        company = null;
        school_id = -2;
        work_endArea_year = -2;
        work_startArea_year = -2;
    }

    /**
     * setText fires afterTextChanged, which hides the history pane because the text is no longer
     * empty; the limits are then reset and page one is requested.
     */
    @Override
    public void onHistorySelected(String history) {
        editText_search_key.setText(history);
        resetAdvanceSearchConditions();
        isRefreshData = true;
        hideSoftInput();
        doSearch(++newest_search_request_id);
    }

    @Override
    public void onAdvanceKeySelected(String company, int... limitArray) {

        this.company = company;
        work_startArea_year = limitArray[0];
        work_endArea_year = limitArray[1];
        school_id = limitArray[2];
        degree_id = limitArray[3];

        isRefreshData = true;

        LogUtil.d("workYears_startArea_year = " + work_startArea_year + "  workYears_endArea_year = " + work_endArea_year
                + " school_id  =" + school_id + " degree_id = " + degree_id + " company=" + company);
        doSearch(++newest_search_request_id);

        if (work_startArea_year != -2 || work_endArea_year != -2) {
            UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_YEARS_ID);
        }

        if (school_id != -2) {
            UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_SCHOOL_ID);
        }
        if (degree_id != -2) {
            UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_DEGREE_ID);
        }
        if (!TextUtils.isEmpty(company)) {
            UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_COMPANY_ID);
        }


    }

    /**
     * 更新搜索关键词搜索出来的结果数量提示信息
     *
     * @param resultCount
     */
    private void updateSearchResultHint(int resultCount) {
        // Formats the total into the string resource and colours the characters from index 3 up to
        // 7 before the end; e.g. a 20-character result colours indexes 3 to 12.
        String hintValue = mResources.getString(R.string.search_result_count_hint_value, String.valueOf(resultCount));
        SpannableStringBuilder sp = new SpannableStringBuilder(hintValue);
        sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_color_orange_F98F33)), 3, hintValue.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_search_result_hint.setText(sp);
    }

    /**
     * 更新所有简历数量提示信息
     */
    private void updateAllResumeCountHint() {
        // Same pattern for the account-wide candidate count from the user info, colouring from
        // index 5 up to 3 before the end.
        String hintValue = mResources.getString(R.string.total_candidate_result_count_hint_value, String.valueOf(mApplication.getUserInfoData().candidateCount));
        SpannableStringBuilder sp = new SpannableStringBuilder(hintValue);
        sp.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_color_orange_F98F33)), 5, hintValue.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView_all_resume_count = (TextView) view_all_resume_hint.findViewById(R.id.tv_all_resume_count);
        textView_all_resume_count.setText(sp);
    }

    /**
     * The creator runs per row: a menu that already has items only has its first item relabelled
     * and recoloured from that row's beCollect; an empty menu gets the collect toggle at index 0
     * and the remark item at index 1, the order onMenuItemClick relies on.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void onProvideMenu(SwipeMenu menu) {
                CandidateBean candidateBean = recordList.get(menu.getPosition());


                if (menu.getMenuItems() != null && !menu.getMenuItems().isEmpty()) {
                    SwipeMenuItem menuItem = menu.getMenuItem(0);
                    // beCollect of 1 means collected, so the item offers un-collection on a grey
                    // background; any other value offers collection in orange.
                    boolean isOpenCollect = candidateBean.beCollect == 1;
                    menuItem.setTitle(isOpenCollect ? R.string.un_collection : R.string.collection);
                    menuItem.setBackground(isOpenCollect ? R.color.line_D3D3D3 : R.color.main_color_orange_F98F33);
                } else {
                    // create "open" item
                    boolean isOpenCollect = candidateBean.beCollect == 1;
                    SwipeMenuItem openItem = SwipeMenuItem.MakeMenuItem(getApplicationContext(), isOpenCollect ? R.color.line_D3D3D3 : R.color.main_color_orange_F98F33, 16, isOpenCollect ? R.string.un_collection : R.string.collection, R.color.color_white);
                    // add to menu
                    menu.addMenuItem(openItem);
                    SwipeMenuItem openRemark = SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.color_blue_3F8CFF, 16, R.string.remark, R.color.color_white);
                    // add to menu
                    menu.addMenuItem(openRemark);
                }
            }
        };
        return creator;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 toggles collection for the row and index 1 opens the detail screen with the
        // extra true flag; the menu library treats a false return as letting the menu close.
        switch (index) {
            case 0:
                doOrCancelCollection(position, recordList.get(position));
                break;
            case 1://备注
                CandidateBean candidateBean = recordList.get(position);
                CandidateDetailActivity.launch(this, candidateBean.candidateSn, true);
                UMAgentBean.onEvent(this, Const.UMAgentId.SEARCH_AGENT_CLICK_REMARK_ID);
                break;
        }
        return false;
    }

    /**
     * Pull-down does nothing; new searches come only from the triggers that call doSearch.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefreshData = false;
        doSearch(++newest_search_request_id);
        UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_CLICK_LIST_LOAD_MORE_ID);

    }

    /**
     * Builds the request from current state, e.g. keyword "java", school 3, others unset, 40 rows
     * loaded and paging gives sw=java, schoolType=3, degree=-2, exprStart=-2, exprEnd=-2,
     * offset=40.
     */
    private void doSearch(final int search_request_id) {
        String currentKeyword = editText_search_key.getText().toString().trim();
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(currentKeyword)) {
            param.put("sw", currentKeyword);
        }
        param.put("schoolType", String.valueOf(school_id));
        param.put("degree", String.valueOf(degree_id));
        param.put("exprStart", String.valueOf(work_startArea_year));
        param.put("exprEnd", String.valueOf(work_endArea_year));
        param.put("offset", String.valueOf(isRefreshData ? 0 : recordList.size()));
        if (!TextUtils.isEmpty(company)) {
            param.put("company", company);
        }

        // Only first-page searches cover the screen with the loading view; onFailed uses that
        // view's visibility to tell the two cases apart.
        if (isRefreshData) {
            mLoadingView.startLoading(null);
        }

        HttpRequestUtil.doHttpPost(URLConst.URL_CANDIDATE_SEARCH_LIST, param, CandidateListRequestBean.class, new INetworkCallBack<CandidateListRequestBean>() {

            @Override
            public void onSuccess(CandidateListRequestBean candidateListRequestBean) {
                // Replies to superseded requests are dropped, so only the latest search can change
                // the list.
                if (search_request_id == newest_search_request_id) {

                    mLoadingView.finishLoading();
                    // Runs once: after the first successful reply the total-count view is replaced
                    // by the no-result view and the field is nulled so later replies skip this.
                    if (view_all_resume_hint != null) {
                        pullToRefreshAutoAndSwipeListView.removeEmptyView(view_all_resume_hint);
                        pullToRefreshAutoAndSwipeListView.setEmptyView(view_no_search_result_hint);
                        view_all_resume_hint = null;
                    }
                    // Old rows are cleared only when the new reply arrives, so they stay visible
                    // while a refresh is loading.
                    if (isRefreshData) {
                        recordList.clear();
                    }
                    if (candidateListRequestBean.data != null) {
                        if (candidateListRequestBean.data.recordList != null && !candidateListRequestBean.data.recordList.isEmpty()) {
                            recordList.addAll(candidateListRequestBean.data.recordList);
                        }
                        // Passes 2 once recordList reaches totalCount and 1 otherwise, e.g. 40 of
                        // 45 gives 1 and the next page of 5 gives 2.
                        pullToRefreshAutoAndSwipeListView.onRefreshComplete(recordList.size() >= candidateListRequestBean.data.totalCount ? 2 : 1);
                        updateSearchResultHint(candidateListRequestBean.data.totalCount);
                        mCandidateListAdapter.notifyDataSetChanged();
                        if (recordList.size() >= candidateListRequestBean.data.totalCount) {
                            UMAgentBean.onEvent(CandidateSearchActivity.this, Const.UMAgentId.SEARCH_AGENT_CLICK_LIST_LOAD_ALL_ID);
                        }
                    } else {
                        // With no data the list is still redrawn, so a first-page reply without
                        // data leaves it empty while the count header keeps its previous text.
                        pullToRefreshAutoAndSwipeListView.onRefreshComplete(1);
                        mCandidateListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // A first-page failure turns the loading view into its retry state; a paging
                // failure ends the pull state with 4 instead. Both show the HTTP error toast.
                if (search_request_id == newest_search_request_id) {
                    if (mLoadingView.isShown()) {
                        mLoadingView.loadingFailed(null);
                    } else {
                        pullToRefreshAutoAndSwipeListView.onRefreshComplete(4);
                    }
                    HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
                }
            }
        });
    }

    /**
     * Collecting posts candidateSn; un-collecting posts candidateSns as a one-element JSON array
     * string, e.g. sn A1 becomes ["A1"]; beCollect picks the endpoint.
     */
    private void doOrCancelCollection(final int itemPosition, final CandidateBean candidateBean) {
        if (candidateBean != null) {
            HashMap<String, String> param = new HashMap<>();
            if (candidateBean.beCollect == 0) {
                param.put("candidateSn", candidateBean.candidateSn);
            } else {
                param.put("candidateSns", "[\"" + candidateBean.candidateSn + "\"]");
            }
            // A progress dialog covers the call and is dismissed in both callbacks.
            showProgress(true, null);
            HttpRequestUtil.doHttpPost(candidateBean.beCollect == 0 ? URLConst.URL_COLLECTION_CANDIDATE : URLConst.URL_UN_COLLECTION_CANDIDATE, param, BaseHttpResultBean.class, new INetworkCallBack<BaseHttpResultBean>() {
                @Override
                public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                    dismissProgress();
                    // The local flag flips only after the server succeeds. A row is redrawn only
                    // when visible, e.g. with one header and list positions 3 to 10 visible,
                    // indexes 2 to 9 qualify.
                    candidateBean.beCollect = candidateBean.beCollect == 0 ? 1 : 0;
                    if (itemPosition >= autoAndSwipeListView.getFirstVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount() && itemPosition <= (autoAndSwipeListView.getLastVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount())) {
                        autoAndSwipeListView.refreshTargetView(itemPosition - autoAndSwipeListView.getFirstVisiblePosition(), itemPosition);
                    }
                    ToastUtil.showToast(getApplicationContext(), candidateBean.beCollect == 0 ? R.string.un_collection_success : R.string.collection_success);
                    // Posts the same bean object with filterTag; this activity's subscriber then
                    // finds its own instance in recordList and stops early.
                    UIEventsObservable.getInstance().postEvent(CandidateEventsSubscriber.class, Const.ACTION_EVENT_COLLECTION_CANDIDATE_CHANGED, candidateBean, filterTag);
                    // Read after the flip, so beCollect 1 here means the row was just collected.
                    UMAgentBean.onEvent(CandidateSearchActivity.this, candidateBean.beCollect==1?Const.UMAgentId.SEARCH_AGENT_CLICK_COLLECTION_ID:Const.UMAgentId.SEARCH_AGENT_CLICK_UN_COLLECTION_ID);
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
     * Identity token compared by reference in isFilterByTag and passed when posting collection
     * changes.
     */
    private Object filterTag = new Object();

    @Override
    public void onAdapterEventsArrival(int adapterEventId, int position, View v, Object input) {
        // Only adapter event 1010 is handled: it opens the detail screen for the bean passed as
        // input; other ids are ignored.
        switch (adapterEventId) {
            case 1010:
                CandidateBean candidateBean = (CandidateBean) input;
                CandidateDetailActivity.launch(CandidateSearchActivity.this, candidateBean.candidateSn);
                UMAgentBean.onEvent(CandidateSearchActivity.this,Const.UMAgentId.SEARCH_AGENT_CLICK_TO_RESUME_DETAIL_ID);
                break;
        }
    }

    /**
     * 订阅收藏事件和编辑事件
     *
     * @param isRegister
     */
    private void subscriberCandidateEvents(boolean isRegister) {
        if (isRegister) {
            // Subscription is keyed by this activity, the same key stopSubscribeEvent uses.
            UIEventsObservable.getInstance().subscribeEvent(CandidateEventsSubscriber.class, this, new CandidateEventsSubscriber() {
                @Override
                public boolean isFilterByTag(Object sendTag) {
                    // True only when the sender passed this activity's own filterTag object.
                    return filterTag == sendTag;
                }

                @Override
                public boolean onCandidateCollectionStatusChangedObserver(int eventId, CandidateBean candidateBean, Object extra) {
                    // Finds the first row with the same candidateId; if it is the very object that
                    // was posted, it already holds the new state and nothing is redrawn, otherwise
                    // its beCollect is copied and the row redrawn if visible. Every path returns
                    // false.
                    if (candidateBean == null) {
                        return  false;
                    }
                    int targetPosition = -1;
                    int count = recordList.size();
                    for (int i = 0; i < count; i++) {
                        CandidateBean candidateBeanItem = recordList.get(i);
                        if (candidateBean.candidateId != candidateBeanItem.candidateId) {
                            continue;
                        }
                        targetPosition = i;
                        if (candidateBean == candidateBeanItem) {
                            return false;
                        } else {
                            candidateBeanItem.beCollect = candidateBean.beCollect;
                        }
                        break;
                    }
                    if (targetPosition != -1) {
                        if (targetPosition >= autoAndSwipeListView.getFirstVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount() && targetPosition <= (autoAndSwipeListView.getLastVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount())) {
                            autoAndSwipeListView.refreshTargetView(targetPosition - autoAndSwipeListView.getFirstVisiblePosition(), targetPosition);
                        }
                    }
                    return false;
                }

                @Override
                public boolean onNewCandidateModifiedObserver(int eventId, CandidateBean candidateBean, Object extra) {
                    if (candidateBean == null) {
                        return  false;
                    }
                    // Replaces the first row with a matching candidateId by the posted bean
                    // itself, so the list then holds that instance, and redraws it if visible;
                    // every path returns false.
                    int targetPosition = -1;
                    int count = recordList.size();
                    for (int i = 0; i < count; i++) {
                        if (candidateBean.candidateId == recordList.get(i).candidateId) {
                            targetPosition = i;
                            recordList.set(targetPosition, candidateBean);
                            break;
                        }
                    }
                    if (targetPosition != -1) {
                        if (targetPosition >= autoAndSwipeListView.getFirstVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount() && targetPosition <= (autoAndSwipeListView.getLastVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount())) {
                            autoAndSwipeListView.refreshTargetView(targetPosition - autoAndSwipeListView.getFirstVisiblePosition(), targetPosition);
                        }
                    }
                    return false;
                }
            });
        } else {
            // Removes the subscription made at creation so no events reach this activity after it
            // is destroyed.
            UIEventsObservable.getInstance().stopSubscribeEvent(CandidateEventsSubscriber.class, this);
        }
    }

    @Override
    public String getPageTitle() {
        return "简历搜索页";
    }
}
