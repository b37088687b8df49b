/*
 * Shows one candidate's details and lets the user act on them. The data comes by POST from the
 * detail endpoint, or from the history-detail endpoint when a historyId is passed. Each successful
 * load or matching candidate event stores the result in candidateBean and redraws every view
 * through updateViewsData. User actions post to the server and then update local beans and views.
 * These cover collecting, remarks, calling, SMS, email, copying, opening the resume and opening
 * history entries as further instances of this activity. When candidateParent is set, collect and
 * remark changes go to that parent bean and not to the shown history bean. Events go out through
 * UIEventsObservable tagged with filterTag. The event subscription and the download observer are
 * registered during creation and removed in onDestroy.
 */
package com.welnonix.android.rcbox.uiController.candidate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.bean.CandidateDetailBean;
import com.welnonix.android.rcbox.bean.OnLineResumeLinkRequestBean;
import com.welnonix.android.rcbox.bean.ResumeTextRequestBean;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.eventsManager.CandidateEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.network.fileload.DownLoadTool;
import com.welnonix.android.rcbox.network.fileload.FileLoadSubscriber;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.permission.PermissionsManager;
import com.welnonix.android.rcbox.permission.PermissionsResultAction;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.publicUse.BrowserActivity;
import com.welnonix.android.rcbox.utils.AppUtils;
import com.welnonix.android.rcbox.utils.DateUtil;
import com.welnonix.android.rcbox.utils.DialogUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.dialog.ListDialog;
import com.welnonix.android.rcbox.widget.dialog.RemarkDialog;
import com.welnonix.android.rcbox.widget.other.LoadingView;
import com.welnonix.android.rcbox.widget.other.WatchLinesTextView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

public class CandidateDetailActivity extends BaseActivity implements View.OnClickListener, FileLoadSubscriber, View.OnLongClickListener {


	/**
	 * Hint banner; it starts hidden once the user has closed it, and ClosePrompting shrinks it to
	 * zero height.
	 */
	private RelativeLayout rly_prompting;

	private ImageView iv_prompting_close;

	private LinearLayout lly_online_resume;

	private TextView tv_online_resume_name;

	private TextView tv_candidate_name, tv_candidate_city, tv_candidate_sex, tv_candidate_work_time, tv_candidate_education, tv_candidate_last_company,
			tv_candidate_job;

	private TextView tv_contact_phone, tv_contact_email;

	/**
	 * URL of the HTML resume download this screen started; the download callbacks act only on
	 * events whose URL equals it.
	 */
	private String load_resume_source_file_url;

	/**
	 * Kept so a second close click cannot start another animation while one runs, and so onDestroy
	 * can cancel it.
	 */
	private ValueAnimator valueAnimator_ClosePrompting;

	private LinearLayout lly_collect;

	private TextView tv_collection;

	private LinearLayout lly_call_phone;

	private WatchLinesTextView watchLinesTextView_remark_content;

	private TextView tv_edit_remark, tv_collapse;

	private TextView tv_add_new_remark;

	private LoadingView mLoadingView;

	/**
	 * top title
	 */
	private TextView tv_title;

	/**
	 * Candidate data from the last successful load or matching event; null until then, so click
	 * handlers check it before use.
	 */
	private CandidateBean candidateBean;

	/**
	 * Icons for the remark toggle; their bounds are set once on load because setCompoundDrawables
	 * draws nothing without bounds.
	 */
	private Drawable drawable_expend, drawable_collapse;

	/**
	 * Request key for the detail call; replaced by the parent's candidateSn when a parent bean is
	 * delivered.
	 */
	private String candidateSn;

	/**
	 * Null for the current candidate; non-null switches getCandidateData to the history-detail
	 * endpoint.
	 */
	private String historyId;

	/**
	 * When true, the remark dialog opens by itself after a successful load.
	 */
	private boolean isRequireEditRemark;

	/**
	 * The non-history candidate this history page was opened from; it receives collect and remark
	 * changes and suppresses the history list.
	 */
	private CandidateBean candidateParent;

	/**
	 * Remarks longer than this many lines are shown collapsed with a toggle.
	 */
	private int DEFAULT_REMARK_LINES = 6;

	/**
	 * Identity token attached to every event this screen posts; the subscriber compares incoming
	 * tags against it with ==.
	 */
	private Object filterTag = new Object();

	/**
	 * Opens the current candidate with no history entry, no parent and no automatic remark dialog.
	 */
	public static void launch(Activity activity, String candidateSn) {
		launch(activity, candidateSn, false);
	}

	/**
	 * Each argument travels as an intent extra that initDeliveredParameter reads back;
	 * candidateParent must be Serializable to fit in the intent.
	 */
	public static void launch(Activity activity, String candidateSn, String historyId, CandidateBean candidateParent, boolean isRequideEditRemark) {
		Intent intent = new Intent(activity, CandidateDetailActivity.class);
		intent.putExtra("candidateSn", candidateSn);
		intent.putExtra("historyId", historyId);
		intent.putExtra("isRequireEditRemark", isRequideEditRemark);
		intent.putExtra("candidateParent", candidateParent);
		activity.startActivity(intent);
	}

	public static void launch(Activity activity, String candidateSn, boolean isRequideEditRemark) {
		launch(activity, candidateSn, null, null, isRequideEditRemark);
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_candidate_detail;
	}

	/**
	 * Reads the launch extras; a delivered parent overrides the passed candidateSn, so a history
	 * page always requests with the parent's key.
	 */
	@Override protected void initDeliveredParameter(Intent intent) {
		//获取传过来的数据
		this.candidateSn = intent.getStringExtra("candidateSn");
		this.historyId = intent.getStringExtra("historyId");//null or historyId
		this.isRequireEditRemark = intent.getBooleanExtra("isRequireEditRemark", false);
		this.candidateParent = (CandidateBean) intent.getSerializableExtra("candidateParent");
		if (this.candidateParent != null) {
			this.candidateSn = candidateParent.candidateSn;
		}

		drawable_collapse = mResources.getDrawable(R.drawable.icon_collapse);
		drawable_collapse.setBounds(0, 0, drawable_collapse.getMinimumWidth(), drawable_collapse.getIntrinsicHeight());
		drawable_expend = mResources.getDrawable(R.drawable.icon_expend_arrow);
		drawable_expend.setBounds(0, 0, drawable_expend.getMinimumWidth(), drawable_expend.getIntrinsicHeight());
	}

	/**
	 * Views and listeners are bound before getCandidateData runs, because its success callback
	 * writes into them.
	 */
	@Override protected void initWhenCallOnCreate() {
		tv_title = findViewById(R.id.tv_title);
		//返回键
		findViewById(R.id.tv_left_click).setOnClickListener(this);

		//推荐理由提示头布局
		iv_prompting_close = findViewById(R.id.iv_prompting_close);

		rly_prompting = findViewById(R.id.rly_prompting);
		//判断推荐理由提示是否关闭过
		if (SharedPreferencesUtil.getInstance().getBoolean(Const.IS_RESUME_DETAIL_WARN_HINT_CLOSED)) {
			rly_prompting.setVisibility(View.GONE);
		}

		//候选人姓名职位
		tv_candidate_name = findViewById(R.id.tv_candidate_name);
		tv_candidate_job = findViewById(R.id.tv_candidate_job);
		//基本信息
		tv_candidate_city = findViewById(R.id.tv_candidate_city);
		tv_candidate_sex = findViewById(R.id.tv_candidate_sex);
		tv_candidate_work_time = findViewById(R.id.tv_candidate_wordtime);
		tv_candidate_education = findViewById(R.id.tv_candidate_education);
		tv_candidate_last_company = findViewById(R.id.tv_candidate_last_company);
		// 手机 邮箱
		tv_contact_phone = findViewById(R.id.tv_contact_phone);
		tv_contact_email = findViewById(R.id.tv_contact_email);
		// Long presses on the phone and email fields open action menus through onLongClick.
		tv_contact_phone.setOnLongClickListener(this);
		tv_contact_email.setOnLongClickListener(this);

		watchLinesTextView_remark_content = findViewById(R.id.tv_remark_content);
		tv_edit_remark = findViewById(R.id.tv_edit_remark);
		tv_add_new_remark = findViewById(R.id.tv_add_new_remark);
		tv_collapse = findViewById(R.id.tv_collapse);

		tv_add_new_remark.setOnClickListener(this);
		tv_edit_remark.setOnClickListener(this);
		tv_collapse.setOnClickListener(this);

		watchLinesTextView_remark_content.setIPreDrawController(new WatchLinesTextView.IPreDrawController() {
			// Returns false after switching the remark view into expanded or collapsed mode, and
			// true only when no switch was needed. For example, 9 original lines with no pending
			// expand collapses to 6 lines with an end ellipsis and the toggle reads see-all. 4
			// original lines with no pending collapse expands and restores the collapse label.
			@Override public boolean couldDrawNow(int originalLines) {
				boolean should = false;
				if (originalLines <= DEFAULT_REMARK_LINES && !watchLinesTextView_remark_content.isShouldCollapse()) {

					watchLinesTextView_remark_content.performExpend();

					//原始超过限制行数，由收缩状态转为展开状态，恢复原始显示样式
					tv_collapse.setText(R.string.collapse);
					tv_collapse.setCompoundDrawables(null, null, drawable_collapse, null);

				} else if (originalLines > DEFAULT_REMARK_LINES && !watchLinesTextView_remark_content.isShouldExpend()) {

					watchLinesTextView_remark_content.performCollapse(DEFAULT_REMARK_LINES);
					watchLinesTextView_remark_content.setEllipsize(TextUtils.TruncateAt.END);

					//原始超过限制行数，由展开状态转为收缩状态，改变样式
					tv_collapse.setText(R.string.see_all);
					tv_collapse.setCompoundDrawables(null, null, drawable_expend, null);
				} else {
					should = true;
				}

				return should;
			}

			// The toggle is shown only when the remark exceeds the line limit; for example, 7
			// lines shows it and 6 hides it.
			@Override public boolean isOpenCollapseMode(int originalLines) {
				boolean isOpen = (originalLines > DEFAULT_REMARK_LINES);
				tv_collapse.setVisibility(isOpen ? View.VISIBLE : View.GONE);
				return isOpen;
			}
		});

		///在线简历名字
		tv_online_resume_name = findViewById(R.id.tv_online_resume_name);
		//在线简历布局
		lly_online_resume = findViewById(R.id.lly_online_resume);

		lly_collect = findViewById(R.id.lly_collect);
		tv_collection = findViewById(R.id.tv_collection);
		lly_call_phone = findViewById(R.id.lly_call_phone);
		//监听
		iv_prompting_close.setOnClickListener(this);
		lly_online_resume.setOnClickListener(this);
		lly_collect.setOnClickListener(this);
		lly_call_phone.setOnClickListener(this);
		//存在异步加载的情况
		mLoadingView = LoadingView.findSelf(this, R.id.loading_view);
		//加载失败后重试
		mLoadingView.setRetryListener(new LoadingView.IRetryListener() {
			// Restarts the loading indicator before requesting again, so a later failure can
			// switch it back to the failed state.
			@Override public void onRetry() {
				mLoadingView.startLoading(null);
				getCandidateData();
			}
		});
		// Subscribed before the first load so no edit event posted in between is missed; it is
		// undone in onDestroy.
		subscriberCandidateEvents(true);

		//开始加载数据
		getCandidateData();

		// Registers for download callbacks used by the HTML resume path; unregistered in
		// onDestroy.
		DownLoadTool.getInstance().registerFileLoadObserve(this);
	}

	private void getCandidateData() {
		// Only non-empty keys are sent, so a missing candidateSn or historyId is simply left out
		// of the request.
		HashMap<String, String> param = new HashMap<>();
		if (!TextUtils.isEmpty(candidateSn))
			param.put("candidateSn", candidateSn);
		if (!TextUtils.isEmpty(historyId))
			param.put("historyId", historyId);

		HttpRequestUtil.doHttpPost((historyId == null ? URLConst.URL_CANDIDATE_DETAIL : URLConst.URL_CANDIDATE_HISTORY_DETAIL), param,
				CandidateDetailBean.class, new INetworkCallBack<CandidateDetailBean>() {
					// Stores the response data, redraws, optionally opens the remark dialog, then
					// posts a reset-scan-history event carrying the fresh bean.
					@Override public void onSuccess(CandidateDetailBean candidateDetailBean) {
						mLoadingView.finishLoading();
						candidateBean = candidateDetailBean.data;
						updateViewsData();
						//自动打开编辑备注弹框
						if (isRequireEditRemark) {
							// Posted to the view's queue so the dialog opens after this callback
							// and the view refresh have finished.
							mLoadingView.post(new Runnable() {
								@Override public void run() {
									showAddOrEditRemarkDialog();
								}
							});
						}
						//重新刷新扫描历史页数据
						UIEventsObservable.getInstance()
								.postEvent(CandidateEventsSubscriber.class, Const.ACTION_EVENT_SHOULD_RESET_SCAN_HISTORY,
										candidateBean, filterTag);
					}

					@Override public void onFailed(Object object) {
						// The failed state is shown only while the loading view is still visible;
						// the error toast appears either way.
						if (mLoadingView.isShown()) {
							mLoadingView.loadingFailed(null);
						}
						HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
					}
				});
	}

	/**
	 * Toggles the collection state of the given bean; a null bean does nothing. State 0 collects
	 * with a plain candidateSn. Any other value cancels with candidateSns as a JSON array string,
	 * so sn A1 is sent as ["A1"]. The bean passed in is mutated on success, which may be
	 * candidateParent.
	 */
	private void doOrCancelCollection(final CandidateBean candidateBean) {
		if (candidateBean != null) {
			HashMap<String, String> param = new HashMap<>();
			if (candidateBean.beCollect == 0) {
				//收藏
				param.put("candidateSn", candidateBean.candidateSn);
			} else {
				//取消收藏
				param.put("candidateSns", "[\"" + candidateBean.candidateSn + "\"]");
			}

			showProgress(true, null);
			//若已经收藏，则执行取消收藏操作，反之亦然
			HttpRequestUtil.doHttpPost(candidateBean.beCollect == 0 ? URLConst.URL_COLLECTION_CANDIDATE : URLConst.URL_UN_COLLECTION_CANDIDATE, param,
					BaseHttpResultBean.class, new INetworkCallBack<BaseHttpResultBean>() {
						@Override public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
							dismissProgress();
							//同步数据
							candidateBean.beCollect = (candidateBean.beCollect == 0 ? 1 : 0);
							//更新view
							lly_collect.setBackgroundResource(candidateBean.beCollect == 0 ? R.drawable.candidate_detail_collect_button_selector :
									R.drawable.candidate_detail_cancel_collect_button_selector);
							tv_collection.setText(candidateBean.beCollect == 0 ? R.string.collection : R.string.collection_success);
							//统计
							String eventName = candidateBean.beCollect == 0 ? Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_COLLECT_CANCLE : Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_COLLECT;
							UMAgentBean.onEvent(CandidateDetailActivity.this, eventName);

							UIEventsObservable.getInstance()
									.postEvent(CandidateEventsSubscriber.class, Const.ACTION_EVENT_COLLECTION_CANDIDATE_CHANGED,
											candidateBean, filterTag);

							ToastUtil.showToast(getApplicationContext(),
									candidateBean.beCollect == 0 ? R.string.un_collection_success : R.string.collection_success);
						}

						@Override public void onFailed(Object object) {
							dismissProgress();
							HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
						}
					});
		}
	}

	//查看简历
	private void showResume() {
		//若简历后缀为“.html”时，下载本地
		if (candidateBean != null && candidateBean.resumeName != null && (candidateBean.resumeName.endsWith("html") || candidateBean.resumeName.endsWith("htm"))) {
			load_resume_source_file_url = candidateBean.resumeUrl;
			DownLoadTool.getInstance().downLoadFile(load_resume_source_file_url, ".html");

			//若简历地址不为空时，加载简历文本
		} else if (candidateBean != null && !TextUtils.isEmpty(candidateBean.resumeUrl)) {
			getCandidateText();
		}
	}

	//获取在线简历
	private void getUrlForScanOnLine() {
		HashMap<String, String> param = new HashMap<>();
		param.put("candidateId", String.valueOf(candidateBean.candidateId));
		param.put("resumeId", String.valueOf(candidateBean.resumeId));
		showProgress(true, null);
		HttpRequestUtil.doHttpPost(URLConst.URL_GET_URL_FOR_SCAN_CANDIDATE_ONLINE, param, OnLineResumeLinkRequestBean.class,
				new INetworkCallBack<OnLineResumeLinkRequestBean>() {
					@Override
					public void onSuccess(OnLineResumeLinkRequestBean onLineResumeLinkRequestBean) {
						dismissProgress();
						//服务器返回本身获取URL失败了，data为空
						if (!TextUtils.isEmpty(onLineResumeLinkRequestBean.data)) {
							BrowserActivity.launch(CandidateDetailActivity.this, onLineResumeLinkRequestBean.data, candidateBean.resumeName, false, false);
						}
					}

					@Override
					public void onFailed(Object object) {
						dismissProgress();
						HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
					}
				});
	}

	//查看候选人文本
	private void getCandidateText() {
		HashMap<String, String> param = new HashMap<>();
		param.put("candidateId", String.valueOf(candidateBean.candidateId));
		param.put("resumeId", String.valueOf(candidateBean.resumeId));
		showProgress(true, null);
		HttpRequestUtil.doHttpPost(URLConst.URL_GET_CANDIDATE_TEXT, param, ResumeTextRequestBean.class,
				new INetworkCallBack<ResumeTextRequestBean>() {
					@Override
					public void onSuccess(ResumeTextRequestBean resumeTextRequestBean) {
						//如果服务器返回没有获取成功，就自动获取扫描的在线地址
						if (TextUtils.isEmpty(resumeTextRequestBean.data)) {
							getUrlForScanOnLine();
						} else {
							dismissProgress();
							//数据通过application传递
							mApplication.setBigDeliverData(resumeTextRequestBean.data);
							BrowserActivity.launch(CandidateDetailActivity.this, null, candidateBean.resumeName, true, false);
						}
					}

					@Override
					public void onFailed(Object object) {
						//object 为空时提示错误，否则改为获取扫描的在线地址
						if(object == null){
							dismissProgress();
							HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
						}else{
							getUrlForScanOnLine();
						}
					}
				});
	}

	/**
	 * Rewrites every detail view from candidateBean. It can run again after a candidate event, so
	 * each view is set explicitly and not appended to.
	 */
	private void updateViewsData() {
		if (candidateBean != null) {
			String[] degreeArray = mResources.getStringArray(R.array.degree_level);
			String realName = candidateBean.realName;
			// Only the title is shortened. A 12-character name becomes its first 7 characters plus
			// "...", for 10 in total, while the name view keeps the full name.
			if (realName != null && realName.length() > 10) {
				realName = realName.substring(0, 7) + "...";
			}
			tv_title.setText(mResources.getString(R.string.whose_candidate, realName));

			tv_candidate_name.setText(candidateBean.realName);
			tv_candidate_job.setText(candidateBean.title);
			tv_candidate_city.setText(mApplication.getCityNameByCode(String.valueOf(candidateBean.city)));
			// Gender codes M and F map to male and female; anything else, including null, shows
			// unknown.
			tv_candidate_sex.setText("M".equals(candidateBean.gender) ? R.string.male
					: ("F".equals(candidateBean.gender) ? R.string.female : R.string.gender_unknown));
			tv_candidate_work_time
					.setText(mResources.getString(R.string.work_years_with_tag, String.valueOf(candidateBean.yearExpr)));
			//学历
			int degreePosition = candidateBean.degree - 1;
			tv_candidate_education.setText(
					(degreePosition < degreeArray.length && degreePosition >= 0 ? degreeArray[degreePosition] : mResources.getString(R.string.no_have_now)));
			tv_candidate_last_company.setText(!TextUtils.isEmpty(candidateBean.company) ? candidateBean.company : mResources.getString(R.string.no_have_now));

			//phone
			tv_contact_phone.setText(!TextUtils.isEmpty(candidateBean.mobile) ? candidateBean.mobile : mResources.getString(R.string.no_have_now));
			//mail
			tv_contact_email.setText(!TextUtils.isEmpty(candidateBean.email) ? candidateBean.email : mResources.getString(R.string.no_have_now));
			//是否收藏
			boolean isCollected = false;
			// On a history page the parent's flag decides the collect button, matching where
			// doOrCancelCollection sends the toggle.
			if (candidateParent != null) {
				isCollected = candidateParent.beCollect == 1;
			} else {
				isCollected = candidateBean.beCollect == 1;
			}
			lly_collect.setBackgroundResource(
					!isCollected ? R.drawable.candidate_detail_collect_button_selector : R.drawable.candidate_detail_cancel_collect_button_selector);
			tv_collection.setText(!isCollected ? R.string.collection : R.string.collection_success);
			//如果简历链接地址为空，则隐藏简历view
			if (TextUtils.isEmpty(candidateBean.resumeUrl)) {
				this.findViewById(R.id.tv_online_resume_title).setVisibility(View.GONE);
				this.findViewById(R.id.ll_online_resume_pane).setVisibility(View.GONE);
				this.findViewById(R.id.view_line_between_online_resume_title_and_pane).setVisibility(View.GONE);
				this.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
			} else {
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
						mResources.getString(R.string.whose_candidate_with_length, candidateBean.resumeName, String.valueOf(candidateBean.resumeSize / 1024L)));
				spannableStringBuilder.setSpan(new UnderlineSpan(), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_online_resume_name.setText(spannableStringBuilder);
				//resume update time
				TextView textView_update_time = findViewById(R.id.tv_resume_update_time);
				textView_update_time
						.setText(mResources.getString(R.string.remark_update_time_extra, DateUtil.formatResumeUpdateTime(candidateBean.updateTime)));
			}
			//备注
			watchLinesTextView_remark_content.setText(candidateBean.remark);
			setAddOrEditRemarkEnable();

			// Only type 2 candidates get the right-hand edit button, which opens
			// CreateNewCandidateActivity.
			if (candidateBean.type == 2) {
				TextView textView_right_click = findViewById(R.id.tv_right_click);
				textView_right_click.setText(R.string.edit);
				textView_right_click.setOnClickListener(this);
				textView_right_click.setVisibility(View.VISIBLE);
			}

			setCandidateHistoryViews();
		}
	}

	/**
	 * Lists history entries only on a non-history page with a non-empty history list, and hides
	 * the pane otherwise. The container is cleared first because this runs again on every redraw.
	 * Each row gets a shared id and its list index as tag, which onClick uses to pick the entry.
	 * The last row's divider is hidden.
	 */
	private void setCandidateHistoryViews() {
		View view_more_history_pane = findViewById(R.id.ll_more_history_pane);
		//如果是父数据不需要显示历史信息
		if (candidateParent == null && candidateBean != null && candidateBean.histories != null && !candidateBean.histories.isEmpty()) {
			//设置布局
			LinearLayout linearLayout_history_container = view_more_history_pane.findViewById(R.id.ll_history_container);
			linearLayout_history_container.removeAllViews();
			int historyCount = candidateBean.histories.size();
			for (int i = 0; i < historyCount; i++) {
				CandidateBean historyBean = candidateBean.histories.get(i);
				View view_history_item = getLayoutInflater().inflate(R.layout.layout_candidate_update_history_item, null);
				view_history_item.setOnClickListener(this);
				view_history_item.setId(R.id.candidate_update_history_item_id);
				view_history_item.setTag(i);
				//填充数据
				TextView tv_resume_name = view_history_item.findViewById(R.id.tv_online_resume_name);
				tv_resume_name.setText(historyBean.realName);
				TextView tv_update_time = view_history_item.findViewById(R.id.tv_resume_update_time);
				tv_update_time.setText(mResources.getString(R.string.remark_update_time_extra, DateUtil.formatResumeUpdateTime(historyBean.updateTime)));
				TextView tv_from = view_history_item.findViewById(R.id.tv_from);
				if (TextUtils.isEmpty(historyBean.source)) {
					tv_from.setVisibility(View.GONE);
				} else {
					tv_from.setVisibility(View.VISIBLE);
					tv_from.setText(mResources.getString(R.string.source_from_local_b, historyBean.source));
				}
				if (i == historyCount - 1) {
					view_history_item.findViewById(R.id.view_depart_line).setVisibility(View.GONE);
				}
				linearLayout_history_container.addView(view_history_item);
			}
			view_more_history_pane.setVisibility(View.VISIBLE);
		} else {
			view_more_history_pane.setVisibility(View.GONE);
		}
	}

	@Override protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
		//no need to change
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// Opens the chosen history entry as a new page with this candidate as parent. That
			// page reads its candidateSn from the parent, so history rows never nest further.
			case R.id.candidate_update_history_item_id:
				//开始新页面
				if (candidateBean != null && candidateBean.histories != null && !candidateBean.histories.isEmpty()) {
					int index = (int) v.getTag();
					launch(this, candidateSn, candidateBean.histories.get(index).historyId, candidateBean, false);
				}

				break;
			case R.id.lly_collect:
				// Same target rule as the remark dialog: the parent when present, else the shown
				// bean.
				doOrCancelCollection(candidateParent != null ? candidateParent : candidateBean);
				break;
			case R.id.lly_call_phone:
				if (candidateBean != null)
					showCallView();
				break;
			case R.id.iv_prompting_close:
				// Animates the banner away and persists the closed flag that hides it on later
				// visits.
				ClosePrompting();
				SharedPreferencesUtil.getInstance().saveBoolean(Const.IS_RESUME_DETAIL_WARN_HINT_CLOSED, true);

				UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_CLOSE_PROMPTING);
				break;
			case R.id.tv_edit_remark:
			case R.id.tv_add_new_remark:
				// The analytics event below is sent even when no data has loaded and no dialog
				// opened.
				if (candidateBean != null)
					showAddOrEditRemarkDialog();
				//统计
				UMAgentBean
						.onEvent(CandidateDetailActivity.this, v.getId() == R.id.tv_add_new_remark ? Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_ADD_REMARK_ID : Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_EDIT_REMARK_ID);
				break;
			case R.id.tv_collapse:
				watchLinesTextView_remark_content.hopeChanged();
				break;
			//在线简历的查看
			case R.id.lly_online_resume:
				showResume();
				UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_TO_ONLINE);
				break;
			case R.id.tv_right_click: {
				CreateNewCandidateActivity.launch(this, candidateBean);
			}
			break;
			case R.id.tv_left_click:
				finish();
				break;
			default:
				break;
		}
	}

	//推荐理由的提示关闭
	private void ClosePrompting() {
		// Shrinks the banner from its current height to 0 over 400 ms by rewriting its
		// LayoutParams height on each frame. It does nothing when the height is already 0 or an
		// animation is running. The cast requires the banner's parent to be a LinearLayout.
		if (rly_prompting.getHeight() != 0 && (valueAnimator_ClosePrompting == null || !valueAnimator_ClosePrompting.isRunning())) {
			valueAnimator_ClosePrompting = ValueAnimator.ofInt(rly_prompting.getHeight(), 0);
			valueAnimator_ClosePrompting.setDuration(400);
			valueAnimator_ClosePrompting.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int height = (int) valueAnimator.getAnimatedValue();
					LinearLayout.LayoutParams promptingLL = (LinearLayout.LayoutParams) rly_prompting.getLayoutParams();
					promptingLL.height = height;
					rly_prompting.setLayoutParams(promptingLL);
				}
			});

			valueAnimator_ClosePrompting.start();
		}

	}

	//拨打电话
	private void showCallView() {
		// Confirmation dialog showing the number; confirming starts the call, and both buttons log
		// an analytics event.
		DialogUtil.doubleButtonShow(this, null, mResources.getString(R.string.make_call_to_number, candidateBean.mobile),
				new View.OnClickListener() {
					@Override public void onClick(View v) {
						startCall();
						UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_CALL_SUBMIT);
					}
				}, new View.OnClickListener() {
					@Override public void onClick(View v) {
						UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_CALL_CANCLE);
					}
				});
	}

	private void startCall() {
		// Asks for CALL_PHONE if needed and dials only when granted; a denial is ignored silently.
		PermissionsManager.getInstance()
				.requestPermissionsIfNecessaryForResult(this, new String[] { Manifest.permission.CALL_PHONE }, new PermissionsResultAction() {
					@Override public void onGranted() {
						AppUtils.makeCall(CandidateDetailActivity.this, candidateBean.mobile);
					}

					@Override public void onDenied(String permission) {

					}
				});
	}

	private void startSendSms(final String defaultMessage) {
		// Same permission pattern for SEND_SMS; the long-press menu calls it with a null default
		// message.
		PermissionsManager.getInstance()
				.requestPermissionsIfNecessaryForResult(this, new String[] { Manifest.permission.SEND_SMS }, new PermissionsResultAction() {
					@Override public void onGranted() {
						AppUtils.sendSmMessage(CandidateDetailActivity.this, candidateBean.mobile, defaultMessage);
					}

					@Override public void onDenied(String permission) {

					}
				});
	}

	@Override protected void onDestroy() {
		// Cancels the animator and drops the download observer, drawable callbacks and event
		// subscription before handing off to the superclass.
		if (valueAnimator_ClosePrompting != null) {
			valueAnimator_ClosePrompting.cancel();
		}
		valueAnimator_ClosePrompting = null;
		DownLoadTool.getInstance().unRegisterFileLoadObserve(this);
		//解除drawable的回调引用
		if (drawable_collapse != null) {
			drawable_collapse.setCallback(null);
		}
		drawable_collapse = null;
		if (drawable_expend != null) {
			drawable_expend.setCallback(null);
		}
		drawable_expend = null;
		subscriberCandidateEvents(false);
		super.onDestroy();
	}

	@Override public String getPageTitle() {
		return "候选人详情";
	}

	@Override public void onFileStartLoading(String fileUrl) {
		// Start, success and failure callbacks arrive as plain URLs, so each is checked against
		// this screen's own download URL.
		if (fileUrl.equals(load_resume_source_file_url)) {
			ToastUtil.showToast(this, R.string.text_start_loaddown);
		}
	}

	@Override public void onFileLoadProgressChanged(String fileUrl, int progress) {

	}

	@Override public void onFileLoadSuccess(String fileUrl, String filePath) {
		if (fileUrl.equals(load_resume_source_file_url)) {
			//成功了
			BrowserActivity.launch(this, Const.LOCAL_FILE_PREFIX + filePath, candidateBean.resumeName);
		}
	}

	@Override public void onFileLoadFailed(String fileUrl, int errorCode, String errorMsg) {
		if (fileUrl.equals(load_resume_source_file_url)) {
			//如果下载的过程中出现异常，则再通过文本链接形式打开
			ToastUtil.showToast(this, R.string.resume_failed_load_down_see_another_way);
			// After a failed download, falls back to the text path when a resume URL exists.
			if (candidateBean != null && !TextUtils.isEmpty(candidateBean.resumeUrl)) {
				getCandidateText();
			}
		}
	}

	private void setAddOrEditRemarkEnable() {
		// Exactly one of the add and edit buttons is visible, chosen by whether the remark view
		// holds any text.
		boolean hasRemarkValue = watchLinesTextView_remark_content.getText().length() != 0;
		tv_add_new_remark.setVisibility(hasRemarkValue ? View.GONE : View.VISIBLE);
		tv_edit_remark.setVisibility(hasRemarkValue ? View.VISIBLE : View.GONE);
	}

	private void showAddOrEditRemarkDialog() {
		// Prefills the dialog with the current remark.
		new RemarkDialog(this, candidateBean.remark, new RemarkDialog.IRemarkEditListener() {
			@Override public void onCancel() {
				UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_EDIT_DIALOG_CANCEL_BUTTON_ID);
			}

			@Override public void onSubmit(String remark) {
				addOrEditRemark(candidateParent != null ? candidateParent : candidateBean, remark);

				UMAgentBean.onEvent(CandidateDetailActivity.this, Const.UMAgentId.CANDIDATE_DETAIL_AGENT_CLICK_EDIT_DIALOG_SURE_BUTTON_ID);
			}

			@Override public boolean onCheck(String remark) {
				boolean canSubmit = false;
				//限制备注规则
				if (TextUtils.isEmpty(candidateBean.remark) && TextUtils.isEmpty(remark)) {
					ToastUtil.showToast(CandidateDetailActivity.this, R.string.no_fill_remark_msg);

				} else if (!TextUtils.isEmpty(remark) && remark.matches("\\s*")) {
					ToastUtil.showToast(CandidateDetailActivity.this, R.string.no_fill_remark_msg);

				} else if (!TextUtils.isEmpty(candidateBean.remark) && candidateBean.remark.equals(remark)) {
					ToastUtil.showToast(CandidateDetailActivity.this, R.string.remark_msg_not_changed);

				} else {
					canSubmit = true;
				}
				return canSubmit;
			}
		});
	}

	/**
	 * Sends the remark, with null sent as an empty string, for the given bean's candidateSn. On
	 * success it updates that bean's remark and updateTime, and also this page's candidateBean,
	 * which differ when a parent is set. It then redraws the remark and broadcasts the change.
	 */
	private void addOrEditRemark(final CandidateBean candidateBean, final String remark) {
		HashMap<String, String> param = new HashMap<>();
		param.put("remark", remark == null ? "" : remark);
		param.put("candidateSn", candidateBean.candidateSn);
		showProgress(false, null);
		HttpRequestUtil.doHttpPost(URLConst.URL_UPDATE_NEW_CANDIDATE, param, BaseHttpResultBean.class, new INetworkCallBack<BaseHttpResultBean>() {
			@Override public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
				dismissProgress();
				//同步数据
				candidateBean.updateTime = System.currentTimeMillis();
				candidateBean.remark = remark;
				//当前候选人界面内容
				CandidateDetailActivity.this.candidateBean.remark = remark;
				watchLinesTextView_remark_content.setText(remark);
				//修改view
				setAddOrEditRemarkEnable();
				ToastUtil.showToast(getApplicationContext(), R.string.remark_update_success);
				//同步到界面
				UIEventsObservable.getInstance()
						.postEvent(CandidateEventsSubscriber.class, Const.ACTION_EVENT_MODIFY_NEW_CANDIDATE, candidateBean,
								filterTag);
			}

			@Override public void onFailed(Object object) {
				dismissProgress();
				HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
			}
		});
	}

	private void processCandidateEvents(CandidateBean candidateBeanEdit) {
		// Accepts an edited bean only when it has the same candidateId as the one shown, then
		// replaces the shown bean wholesale and redraws.
		if (candidateBeanEdit != null && candidateBean != null && candidateBean.candidateId == candidateBeanEdit.candidateId) {
			candidateBean = candidateBeanEdit;
			LogUtil.d("Update");
			updateViewsData();
		}
	}

	private void subscriberCandidateEvents(boolean isRegister) {
		if (isRegister) {
			UIEventsObservable.getInstance().subscribeEvent(CandidateEventsSubscriber.class, this, new CandidateEventsSubscriber() {
				@Override public boolean isFilterByTag(Object sendTag) {
					// Compares the sender's tag with this screen's own token by identity; events
					// this page posted carry filterTag.
					return filterTag == sendTag;
				}

				@Override
				public boolean onCandidateCollectionStatusChangedObserver(int eventId, CandidateBean candidateBeanEdit, Object extra) {
					LogUtil.d("CandidateDetailActivity onCandidateCollectionStatusChangedObserver");
					processCandidateEvents(candidateBeanEdit);
					return false;
				}

				@Override public boolean onNewCandidateModifiedObserver(int eventId, CandidateBean candidateBeanEdit, Object extra) {
					LogUtil.d("CandidateDetailActivity onNewCandidateModifiedObserver");
					processCandidateEvents(candidateBeanEdit);
					return false;
				}
			});
		} else {
			UIEventsObservable.getInstance().stopSubscribeEvent(CandidateEventsSubscriber.class, this);
		}
	}

	@Override public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.tv_contact_phone:
				longClickPhoneNumber();
				break;
			case R.id.tv_contact_email:
				longClickEmail();
				break;
			default:
				break;
		}
		// Always reports the long press as consumed, including for views without a menu.
		return true;//消费
	}

	private void longClickPhoneNumber() {
		if (candidateBean != null) {
			// Menu actions follow the order of the phone array resource: 0 calls, 1 opens SMS with
			// no preset text, 2 copies the number.
			ListDialog.showNewInstance(this, mResources.getStringArray(R.array.long_click_phone_number), new ListDialog.IOnChoseItemClickListener() {
				@Override public void onChoseItemClick(int position) {
					switch (position) {
						case 0:
							startCall();
							break;
						case 1:
							startSendSms(null);
							break;
						case 2:
							AppUtils.copyToClipboard(mApplication, candidateBean.mobile);
							break;
						default:
							break;
					}
				}
			});
		}
	}

	private void longClickEmail() {
		// The email menu appears only for an address that passes AppUtils.checkEmail. Position 0
		// composes an email and 1 copies the address.
		if (candidateBean != null && AppUtils.checkEmail(candidateBean.email)) {
			ListDialog.showNewInstance(this, mResources.getStringArray(R.array.long_click_email), new ListDialog.IOnChoseItemClickListener() {
				@Override public void onChoseItemClick(int position) {
					switch (position) {
						case 0:

							AppUtils.sendEmail(CandidateDetailActivity.this, candidateBean.email);
							break;
						case 1:
							AppUtils.copyToClipboard(mApplication, candidateBean.email);
							break;
						default:
							break;
					}
				}
			});
		}
	}

}
