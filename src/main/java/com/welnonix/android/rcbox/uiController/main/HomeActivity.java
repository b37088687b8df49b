/*
 * Shows the home screen's list of candidates the user has viewed. Pages are fetched from the
 * server by offset into viewHistoryList, which the adapter renders below two header views. Pulling
 * up loads the next page, and an offset of 0 replaces the whole list. Each swipe menu either
 * collects or uncollects a candidate, or removes it from the history, through a POST; on success
 * the list is patched in place. Candidate events published elsewhere keep the list in sync. A
 * viewed candidate that is missing from the list sets shouldRefreshHistoryList, which makes
 * onResume reload from offset 0.
 */
package com.welnonix.android.rcbox.uiController.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.adapter.CandidateListAdapter;
import com.welnonix.android.rcbox.adapter.RCAdapter;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.bean.CandidateViewHistoryListBean;
import com.welnonix.android.rcbox.bean.RefreshUserRequestBean;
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
import com.welnonix.android.rcbox.uiController.candidate.CreateNewCandidateActivity;
import com.welnonix.android.rcbox.uiController.mine.AccountActivity;
import com.welnonix.android.rcbox.uiController.mine.CollectionAndNewCandidateListActivity;
import com.welnonix.android.rcbox.uiController.search.CandidateSearchActivity;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.other.LoadingView;
import com.handmark.pulltorefresh.library.AutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页，展示候选人浏览记录列表
 */
public class HomeActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2,
		SwipeMenuListView.OnMenuItemClickListener,
		View.OnClickListener, RCAdapter.IAdapterEventsListener {

	/**
	 * Sized in initWhenCallOnCreate to the screen width and its scaled height; shown only while
	 * viewHistoryList is empty.
	 */
	private ImageView imageView_background;
	private PullToRefreshAutoAndSwipeListView pullToRefreshAutoAndSwipeListView;
	/**
	 * Inner list taken from the pull-to-refresh wrapper. Its two header views make list positions
	 * differ from data positions by getHeaderViewsCount().
	 */
	private AutoAndSwipeListView autoAndSwipeListView;

	/**
	 * The scrolling search area and the history title are list headers; the title is hidden while
	 * the list is empty.
	 */
	private View view_scroll_search_area, view_scan_history_title;

	/**
	 * Backing data shared by the adapter, the network callbacks and the event handlers. It is
	 * always mutated in place and then notifyDataSetChanged is called, because the adapter was
	 * built around this instance.
	 */
	private ArrayList<CandidateBean> viewHistoryList = new ArrayList<>();
	private CandidateListAdapter mCandidateListAdapter;

	private View rly_no_view_history;

	private LoadingView mLoadingView;

	private HomeSearchAreaManagerPane homeSearchAreaManagerPane;

	/**
	 * Passed only to setMinAutoCount; the history request itself carries just the offset.
	 */
	private int pageSize = 10;
	/**
	 * Start index of the next history request, read in the callback when the response arrives. It
	 * is 0 for a full reload, which clears the list first, or the current list size when
	 * appending.
	 */
	private int offset = 0;

	/**
	 * Set when a watched candidate is not in the list and cleared by onResume before reloading.
	 * While it is set, modification events are ignored because a reload is pending.
	 */
	private boolean shouldRefreshHistoryList;

	/**
	 * Created only when the guide has not been shown, after a 350 ms delay, so it can still be
	 * null in onDestroy.
	 */
	private HomeGuideHelper homeGuideHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected void initDeliveredParameter(Intent intent) {

	}

	@Override
	protected void initWhenCallOnCreate() {

		imageView_background = (ImageView) findViewById(R.id.iv_background_image);

		// 图片背景根据图片比例，调整到适合全屏的大小，背景图片不需要滚动
		ViewGroup.LayoutParams flp = imageView_background.getLayoutParams();
		// With inJustDecodeBounds only outWidth and outHeight are filled in; no bitmap memory is
		// allocated just to read the image size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, R.drawable.image_no_view_history, options);
		flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 图片根据宽度缩放到与屏幕一样宽，按同样比例，重新调整高度
		float rate = options.outWidth * 1.0f / ScreenUtil.screenWidth;

		// Example: a 1080x1920 image on a 720-pixel-wide screen gives rate 1.5, so the height
		// becomes 1920 / 1.5 = 1280.
		flp.height = (int) (options.outHeight / rate);
		imageView_background.setLayoutParams(flp);


		pullToRefreshAutoAndSwipeListView = (PullToRefreshAutoAndSwipeListView) findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView);

		pullToRefreshAutoAndSwipeListView.setOnRefreshListener(this);
		pullToRefreshAutoAndSwipeListView.setHeadReboundInsteadRefresh(true);
		pullToRefreshAutoAndSwipeListView.setFootReboundInsteadLoad(true);
		pullToRefreshAutoAndSwipeListView.setMinAutoCount(pageSize);

		// 列表为空时的View ----------------------------------------------------------------------------------------
		rly_no_view_history = getLayoutInflater().inflate(R.layout.layout_home_search, null);
		rly_no_view_history.findViewById(R.id.tv_down_search).setOnClickListener(this);
		pullToRefreshAutoAndSwipeListView.setEmptyView(rly_no_view_history);

		// 主要的展示列表
		autoAndSwipeListView = pullToRefreshAutoAndSwipeListView.getRefreshableView();

		autoAndSwipeListView.setMenuCreator(getSwipeMenuCreator());
		autoAndSwipeListView.setOnMenuItemClickListener(this);

		autoAndSwipeListView.setAutoFootView(null, null);

		// 列表头部的View ----------------------------------------------------------------------------------------
		view_scroll_search_area = LayoutInflater.from(this).inflate(R.layout.layout_home_search, autoAndSwipeListView, false);

		view_scan_history_title = LayoutInflater.from(this).inflate(R.layout.layout_home_search_history, autoAndSwipeListView, false);

		// 布局 ----------------------------------------------------------------------------------------
		findViewById(R.id.iv_person).setOnClickListener(this);
		findViewById(R.id.iv_collect).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);

		// 布局的搜索
		view_scroll_search_area.findViewById(R.id.tv_down_search).setOnClickListener(this);

		// 搜索栏
		homeSearchAreaManagerPane = new HomeSearchAreaManagerPane(this, findViewById(R.id.rl_bar), view_scroll_search_area);

		// 添加列表头部 ------------------------------------------------------------------------------------------------------------
		autoAndSwipeListView.addHeaderView(view_scroll_search_area);
		autoAndSwipeListView.addHeaderView(view_scan_history_title);

		// Adapter ----------------------------------------------------------------------------------------
		mCandidateListAdapter = new CandidateListAdapter(this, viewHistoryList);
		mCandidateListAdapter.setBottomLineVisible(false);
		mCandidateListAdapter.setAdapterEventsListener(this);
		autoAndSwipeListView.setAdapter(mCandidateListAdapter);

		// 滚动监听 ----------------------------------------------------------------------------------------
		pullToRefreshAutoAndSwipeListView.setOnScrollListener(homeSearchAreaManagerPane);

		// 新增
		final View create_new_candidate = findViewById(R.id.fab_button);
		create_new_candidate.setOnClickListener(this);

		// 加载控件 ----------------------------------------------------------------------------------------
		mLoadingView = LoadingView.findSelf(this, R.id.loading_view);
		// Retry restarts from offset 0 so the response replaces the list. With the loading view
		// visible, a failure shows the retry state again.
		mLoadingView.setRetryListener(new LoadingView.IRetryListener() {
			@Override
			public void onRetry() {
				mLoadingView.startLoading(null);
				offset = 0;
				getScanHistoryRecord();
			}
		});


		// 第一次显示指引
		boolean is_has_show_home_guide = SharedPreferencesUtil.getInstance().getBoolean(Const.IS_HOME_GUIDE_HAS_SHOWN);
		if (!is_has_show_home_guide) {

			// 显示引导箭头
			mLoadingView.postDelayed(new Runnable() {
				@Override
				public void run() {
					homeGuideHelper = new HomeGuideHelper(
							HomeActivity.this,
							(FrameLayout) getWindow().getDecorView(),
							findViewById(R.id.iv_person),
							findViewById(R.id.iv_collect),
							create_new_candidate,
							null);
				}
			}, 350);
		}

		// 订阅事件 ----------------------------------------------------------------------------------------
		subscriberCandidateEvents(true);

		// 网络请求 ----------------------------------------------------------------------------------------
		// 获取用户信息并保存
		refreshUserInfo();
		// 获取浏览记录
		getScanHistoryRecord();
	}

	@Override
	protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeightInLolipop) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the request so that events arriving during the reload can set
		// it again.
		if (shouldRefreshHistoryList) {
			shouldRefreshHistoryList = false;
			offset = 0;
			// 有被查看的候选人不在当前列表中，回到主页时重新拉取浏览记录
			getScanHistoryRecord();
		}
	}

	/**
	 * Left empty, so pulling down triggers no request here.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		// The next page starts at the current size: with 10 rows loaded, offset 10 is sent. Local
		// removals lower this value.
		offset = viewHistoryList.size();
		getScanHistoryRecord();

		UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_LIST_LOAD_MORE_ID);
	}

	/**
	 * 获取候选人列表 滑动菜单制造器
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void onProvideMenu(SwipeMenu menu) {

				// 候选人信息
				CandidateBean candidateBean = viewHistoryList.get(menu.getPosition());

				// 如果是第一次滑动
				if (menu.getMenuItems() == null || menu.getMenuItems().isEmpty()) {

					// 收藏/取消收藏
					menu.addMenuItem(SwipeMenuItem.MakeMenuItem(getApplicationContext(),
							candidateBean.beCollect == 1 ? R.color.line_D3D3D3 : R.color.main_color_orange_F98F33,
							16, candidateBean.beCollect == 1 ? R.string.un_collection : R.string.collection, R.color.color_white));

					// 移除浏览记录
					menu.addMenuItem(SwipeMenuItem.MakeMenuItem(getApplicationContext(), R.color.color_red_FE3824, 16, R.string.remove_out_scan, R.color.color_white));

				} else {
					SwipeMenuItem openItem = menu.getMenuItem(0);

					// 收藏/取消收藏
					openItem.setTitle(candidateBean.beCollect == 1 ? R.string.un_collection : R.string.collection);
					openItem.setBackground(candidateBean.beCollect == 1 ? R.color.line_D3D3D3 : R.color.main_color_orange_F98F33);
				}
			}
		};

		return swipeMenuCreator;
	}

	/**
	 * 滑动菜单的点击事件
	 *
	 * @param position 候选人列表的索引
	 * @param menu     菜单
	 * @param index    菜单中子菜单的索引
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The index matches the order in which the items were added in getSwipeMenuCreator.
		switch (index) {
			case 0:// 收藏
				doOrCancelCollection(position, viewHistoryList.get(position));
				break;

			case 1:// 移除
				deleteScanRecord(viewHistoryList.get(position));

				UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_REMOVE_RECORD_ID);
				break;
		}

		return false;
	}

	/**
	 * 收藏 or 取消收藏
	 *
	 * @param itemPosition  候选人列表项的位置
	 * @param candidateBean 候选人信息
	 */
	private void doOrCancelCollection(final int itemPosition, final CandidateBean candidateBean) {

		if (candidateBean != null) {

			HashMap<String, String> param = new HashMap<>();

			// 收藏
			if (candidateBean.beCollect == 0) {
				param.put("candidateSn", candidateBean.candidateSn);
			}
			// 取消收藏
			else {
				param.put("candidateSns", "[\"" + candidateBean.candidateSn + "\"]");
			}

			// 网络请求 ------------------------------------------------------------------------
			showProgress(true, null);
			HttpRequestUtil.doHttpPost(
					// 收藏 or 取消收藏
					candidateBean.beCollect == 0 ? URLConst.URL_COLLECTION_CANDIDATE : URLConst.URL_UN_COLLECTION_CANDIDATE,
					param,
					BaseHttpResultBean.class,
					new INetworkCallBack<BaseHttpResultBean>() {
						@Override
						public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
							// 关闭进度条
							dismissProgress();

							// 切换收藏状态
							candidateBean.beCollect = candidateBean.beCollect == 0 ? 1 : 0;

							// 刷新单个item
							if (itemPosition >= autoAndSwipeListView.getFirstVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount()
									&& itemPosition <= autoAndSwipeListView.getLastVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount()) {
								autoAndSwipeListView.refreshTargetView(
										itemPosition - autoAndSwipeListView.getFirstVisiblePosition(),
										itemPosition);
							}
							// The flag is read after the toggle, so 0 here means the candidate was
							// just uncollected.
							ToastUtil.showToast(getApplicationContext(), candidateBean.beCollect == 0 ?
									R.string.un_collection_success :
									R.string.collection_success);

							UMAgentBean.onEvent(HomeActivity.this,
									candidateBean.beCollect == 1 ?
											Const.UMAgentId.HOME_AGENT_CLICK_COLLECTION_ID :
											Const.UMAgentId.HOME_AGENT_CLICK_UN_COLLECTION_ID);
						}

						@Override
						public void onFailed(Object object) {
							// 关闭进度条
							dismissProgress();

							// 显示错误信息
							HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
						}
					}
			);
		}
	}

	/**
	 * 移除浏览记录
	 */
	private void deleteScanRecord(final CandidateBean candidateBean) {

		if (candidateBean != null) {

			// 传递参数 ------------------------------------------------------------------------
			HashMap<String, String> param = new HashMap<>();
			// Removal is keyed by candidateId, while collection uses candidateSn.
			param.put("candidateId", String.valueOf(candidateBean.candidateId));

			// 网络请求 ------------------------------------------------------------------------
			showProgress(true, null);
			HttpRequestUtil.doHttpPost(
					URLConst.URL_DELETE_CANDIDATE_VIEW_HISTORY,
					param,
					BaseHttpResultBean.class,
					new INetworkCallBack<BaseHttpResultBean>() {
						@Override
						public void onSuccess(BaseHttpResultBean baseHttpResultBean) {

							// 如果移除浏览记录成功
							if (baseHttpResultBean.code == 0) {
								// 关闭进度条
								dismissProgress();
								// 移除改浏览记录
								viewHistoryList.remove(candidateBean);
								// 数据集改变
								mCandidateListAdapter.notifyDataSetChanged();

								// 显示结果
								ToastUtil.showToast(getApplicationContext(), R.string.remove_out_scan_success);
							} else {
								// 关闭进度条
								dismissProgress();
								ToastUtil.showToast(getApplicationContext(), R.string.remove_out_scan_fail);
							}

							// 切换背景图片的显示状态(如果有浏览记录，背景图隐藏，没有浏览记录则显示背景图)
							imageView_background.setVisibility(viewHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
						}

						@Override
						public void onFailed(Object object) {
							// 关闭进度条
							dismissProgress();

							// 显示错误信息
							HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
						}
					}
			);
		}
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		// tv_down_search exists in both the header and the empty view, and both lead to search, as
		// tv_search does.
		switch (v.getId()) {

			case R.id.fab_button:
				// 新建
				CreateNewCandidateActivity.launch(this, null);

				UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_TO_CREATE_NEW_CANDIDATE_ID);
				break;

			case R.id.tv_down_search:
			case R.id.tv_search:
				// 搜索
				CandidateSearchActivity.launch(this);

				UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_SEARCH_EDIT_TEXT_ID);
				break;

			case R.id.iv_person:
				// 个人信息
				AccountActivity.launch(this);

				UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_TO_ACCOUNT_ID);
				break;

			case R.id.iv_collect:
				// 收藏 or 创建的候选人列表
				CollectionAndNewCandidateListActivity.launch(this, CollectionAndNewCandidateListActivity.TYPE_COLLECTION_LIST);

				UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_TO_COLLECTION_ID);
				break;

		}
	}

	/**
	 * Adapter按钮点击事件
	 */
	@Override
	public void onAdapterEventsArrival(int adapterEventId, int position, View v, Object input) {
		// 点击列表item
		CandidateDetailActivity.launch(this, ((CandidateBean)input).candidateSn);

		UMAgentBean.onEvent(this, Const.UMAgentId.HOME_AGENT_CLICK_TO_RESUME_DETAIL_ID);
	}

	/**
	 * 拉取浏览候选人的浏览记录
	 */
	private void getScanHistoryRecord() {

		// 传递参数 --------------------------------------------------------------------
		HashMap<String, String> param = new HashMap<>();
		// Only offset is sent; the page size is decided by the server.
		param.put("offset", String.valueOf(offset));

		// 网络请求 --------------------------------------------------------------------
		HttpRequestUtil.doHttpPost(
				URLConst.URL_CANDIDATE_VIEW_HISTORY,
				param,
				CandidateViewHistoryListBean.class,
				new INetworkCallBack<CandidateViewHistoryListBean>() {
					@Override
					public void onSuccess(CandidateViewHistoryListBean candidateViewHistoryListBean) {

						// 关闭加载动画
						mLoadingView.finishLoading();

						// 如果是刷新
						if (offset == 0) {
							viewHistoryList.clear();
						}

						// 添加数据
						if (candidateViewHistoryListBean.data != null && !candidateViewHistoryListBean.data.isEmpty()) {
							viewHistoryList.addAll(candidateViewHistoryListBean.data);

							// 刷新成功
							pullToRefreshAutoAndSwipeListView.onRefreshComplete(
									candidateViewHistoryListBean.data.size() > 6 ? 1 : 2);

						} else {
							// 没有数据拉取
							pullToRefreshAutoAndSwipeListView.onRefreshComplete(2);

							UMAgentBean.onEvent(HomeActivity.this, Const.UMAgentId.HOME_AGENT_LIST_LOAD_ALL_ID);
						}

						// 数据改变
						mCandidateListAdapter.notifyDataSetChanged();

						// 切换浏览记录title的显示状态
						view_scan_history_title.setVisibility(viewHistoryList.isEmpty() ? View.GONE : View.VISIBLE);

						// 切换背景图片的显示状态(如果有浏览记录，背景图隐藏，没有浏览记录则显示背景图)
						imageView_background.setVisibility(viewHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailed(Object object) {
						// A visible loading view marks the initial or retry load, which shows the
						// retry state. Otherwise the paging or reload attempt is completed with 4
						// and an HTTP error toast.
						if (mLoadingView.isShown()) {
							mLoadingView.loadingFailed(null);
							ToastUtil.showToast(getApplicationContext(), R.string.loading_failed);
						} else {
							// 刷新错误
							pullToRefreshAutoAndSwipeListView.onRefreshComplete(4);

							// 显示错误信息
							HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
						}
					}
				}
		);
	}

	/**
	 * 获取用户信息并保存
	 */
	private void refreshUserInfo() {
		// 请求头存在（已登录）时才请求
		if (mApplication != null && mApplication.getDefaultHeader() != null && !mApplication.getDefaultHeader().isEmpty()) {
			final INetworkCallBack<RefreshUserRequestBean> userInfoCallback = new INetworkCallBack<RefreshUserRequestBean>() {
				@Override
				public void onSuccess(RefreshUserRequestBean refreshUserRequestBean) {

					if (refreshUserRequestBean.data != null) {
						// User data is saved only when data is present; failures are ignored
						// without feedback.
						RCBoxApplication.getApplication().saveUserData(refreshUserRequestBean.data);
					}
				}

				@Override
				public void onFailed(Object object) {

				}
			};

			HttpRequestUtil.doHttpPost(URLConst.URL_GET_USER_PROFILE, null, RefreshUserRequestBean.class, userInfoCallback);
		}
	}

	/**
	 * 候选人信息改变通知
	 *
	 * @param isRegister true 订阅，false 取消订阅
	 */
	private void subscriberCandidateEvents(boolean isRegister) {

		if (isRegister) {

			UIEventsObservable.getInstance().subscribeEvent(CandidateEventsSubscriber.class, this, new CandidateEventsSubscriber() {
				/**
				 * 更改候选人的收藏状态
				 * @param eventId     事件id
				 * @param candidateBean 事件的目标候选人
				 * @param extra 事件广播需要携带的额外信息
				 * @return 返回true，事件拦截，执行此方法后不再执行后续的方法，返回false，事件继续传播给其他订阅者
				 */
				@Override
				public boolean onCandidateCollectionStatusChangedObserver(int eventId, CandidateBean candidateBean, Object extra) {
					LogUtil.d("HomeActivity onCandidateCollectionStatusChangedObserver");

					if (candidateBean != null) {
						// Linear search by candidateId; only the first match is updated and
						// redrawn if visible.
						int targetPosition = -1, size = viewHistoryList.size();
						for (int itemPosition = 0; itemPosition < size; itemPosition++) {

							if (candidateBean.candidateId == viewHistoryList.get(itemPosition).candidateId) {
								viewHistoryList.get(itemPosition).beCollect = candidateBean.beCollect;
								targetPosition = itemPosition;
								break;
							}
						}

						// 刷新单个item
						if (targetPosition != -1
								&& targetPosition >= autoAndSwipeListView.getFirstVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount()
								&& targetPosition <= autoAndSwipeListView.getLastVisiblePosition() - autoAndSwipeListView.getHeaderViewsCount()) {
							autoAndSwipeListView.refreshTargetView(
									targetPosition - autoAndSwipeListView.getFirstVisiblePosition(),
									targetPosition);
						}
					}

					return false;
				}

				/**
				 * 已经创建的候选人信息修改
				 * @param eventId     事件id
				 * @param candidateBean 事件的目标候选人
				 * @param extra 事件广播需要携带的额外信息
				 * @return 返回true，事件拦截，执行此方法后不再执行后续的方法，返回false，事件继续传播给其他订阅者
				 */
				@Override
				public boolean onNewCandidateModifiedObserver(int eventId, CandidateBean candidateBean, Object extra) {

					// Skipped while a reload is pending, since the reload will bring fresh data.
					if (candidateBean != null && !HomeActivity.this.shouldRefreshHistoryList) {
						// 查出这个候选人
						int targetPosition = -1, size = viewHistoryList.size();
						for (int itemPosition = 0; itemPosition < size; itemPosition++) {

							if (candidateBean.candidateId == viewHistoryList.get(itemPosition).candidateId) {
								targetPosition = itemPosition;
								break;
							}
						}

						// 如果在浏览记录中找到这个候选人，刷新item
						if (targetPosition != -1) {
							// Replaces the stored bean with the event's object rather than copying
							// its fields.
							viewHistoryList.set(targetPosition, candidateBean);

							mCandidateListAdapter.notifyDataSetChanged();
						}
					}

					return false;
				}

				/**
				 * 创建的候选人被删除
				 * @param eventId       事件id
				 * @param candidateBean 事件的目标候选人
				 * @param extra         事件广播需要携带的额外信息
				 * @return 返回true，事件拦截，执行此方法后不再执行后续的方法，返回false，事件继续传播给其他订阅者
				 */
				@Override
				public boolean onNewCandidateDeletedObserver(int eventId, CandidateBean candidateBean, Object extra) {
					if (candidateBean != null) {
						// 查出这个候选人
						int targetPosition = -1, size = viewHistoryList.size();
						for (int itemPosition = 0; itemPosition < size; itemPosition++) {

							if (candidateBean.candidateId == viewHistoryList.get(itemPosition).candidateId) {
								targetPosition = itemPosition;
								break;
							}
						}

						// 如果在浏览记录中找到这个候选人，移除item
						if (targetPosition != -1) {
							// Removes by index; the title and background visibility are not
							// updated in this handler.
							viewHistoryList.remove(targetPosition);

							mCandidateListAdapter.notifyDataSetChanged();
						}
					}

					return false;
				}

				/**
				 * 候选人被查看，如果不在列表的前端，提到列表的最前面
				 * @param eventId     事件id
				 * @param candidateBean 事件的目标候选人
				 * @param extra       事件广播需要携带的额外信息
				 * @return 返回true，事件拦截，执行此方法后不再执行后续的方法，返回false，事件继续传播给其他订阅者
				 */
				@Override
				public boolean onCandidateBeWatchedObserver(int eventId, CandidateBean candidateBean, Object extra) {
					if (candidateBean != null) {
						int size = viewHistoryList.size();
						for (int i = 0;i < size;i++) {
							if (candidateBean.candidateId == viewHistoryList.get(i).candidateId) {
								// Moves the match to the front; for example, a match at index 3 is
								// removed and reinserted at 0, and rows 0 to 2 shift down by one.
								if (i != 0) {
									CandidateBean c = viewHistoryList.remove(i);
									viewHistoryList.add(0, c);
									mCandidateListAdapter.notifyDataSetChanged();
								}
								// Returning here skips the refresh flag, because the candidate was
								// already in the list.
								return false;
							}
						}

						// 如果之前没有，刷新整个列表
						LogUtil.d("reset shouldRefreshHistoryList tag");
						// Not found locally, so the whole list is reloaded from offset 0 on the
						// next onResume.
						shouldRefreshHistoryList = true;
					}

					return false;
				}
			});
		} else {
			UIEventsObservable.getInstance().stopSubscribeEvent(CandidateEventsSubscriber.class, this);
		}
	}

	/**
	 * 上次点击返回键的时间，用于两次返回退出
	 */
	private long LAST_CLICK_BACK_TIME_RECORD;

	public static void launch(Activity activity) {

		Intent intent = new Intent(activity, HomeActivity.class);
		activity.startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// Example: presses at t and t+1500 ms exit; a press at t+2500 ms shows the toast again and
		// resets the timestamp.
		if (System.currentTimeMillis() - LAST_CLICK_BACK_TIME_RECORD < 2000) {
			super.onBackPressed();
		} else {
			LAST_CLICK_BACK_TIME_RECORD = System.currentTimeMillis();
			ToastUtil.showToast(getApplicationContext(), R.string.click_again_quit);
		}
	}

	@Override
	protected void onDestroy() {

		// Null unless the delayed guide was created.
		if (homeGuideHelper != null)
			homeGuideHelper.destroyAnimation();

		// Unsubscribes before super.onDestroy so no further candidate events reach this activity's
		// list.
		subscriberCandidateEvents(false);

		super.onDestroy();
	}

	@Override
	public String getPageTitle() {
		return "主页(浏览记录页)";
	}
}
