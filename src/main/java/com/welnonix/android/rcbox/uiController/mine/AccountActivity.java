/*
 * Builds the account screen: a header with avatar, nickname and resume count, plus a list of rows
 * inflated from parallel resource arrays, each dispatching through onClick. Startup shows the
 * locally stored user data first, then refreshes the profile, checks for a new version and
 * measures the cache, and each callback redraws its own view. Avatar and nickname edits run as
 * result chains through onActivityResult into upload requests whose success writes the
 * application's user data, saves it and posts an update event tagged with filterTag. An event
 * subscription registered at startup and removed in onDestroy keeps the header and candidate count
 * in step with other screens.
 */
package com.welnonix.android.rcbox.uiController.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.LoadApkBean;
import com.welnonix.android.rcbox.bean.RefreshUserRequestBean;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.bean.UploadAvatarRequestBean;
import com.welnonix.android.rcbox.bean.VersionRequestBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.eventsManager.DefaultEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.publicUse.CropAvatarActivity;
import com.welnonix.android.rcbox.uiController.publicUse.EditValueActivity;
import com.welnonix.android.rcbox.uiController.publicUse.GuidePageActivity;
import com.welnonix.android.rcbox.utils.AppUtils;
import com.welnonix.android.rcbox.utils.DialogUtil;
import com.welnonix.android.rcbox.utils.LoadImageUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView textView_resume_count;
    private LinearLayout linearLayout_item_container;
    private ImageView imageView_avatar;
    private TextView textView_nickName;

    /**
     * Holds the last check result, set only when the server reports a versionNo above 1; while it
     * is null, tapping the version row starts a new check instead of opening the dialog.
     */
    private VersionRequestBean versionRequestBean;
    /**
     * True while a version request is in flight; both callbacks clear it so checkUpdate can run
     * again.
     */
    private boolean is_on_check_new_version;
    private static final int REQUEST_CODE_NICK_NAME = 11111;
    /**
     * Identity tag attached to the events this activity posts; isFilterByTag compares by
     * reference, so only events sent with this exact object match.
     */
    private Object filterTag=new Object();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initDeliveredParameter(Intent data) {
    }

    @Override
    protected void initWhenCallOnCreate() {
        findViewById(R.id.ibtn_left_click).setOnClickListener(this);
        imageView_avatar = (ImageView) findViewById(R.id.iv_avatar);
        imageView_avatar.setOnClickListener(this);
        textView_resume_count = (TextView) findViewById(R.id.tv_resume_count);
        linearLayout_item_container = (LinearLayout) findViewById(R.id.ll_item_container);
        // The rows must exist before updateVersionView and updateCacheView look them up by id, so
        // this runs before checkUpdate and updateCacheView.
        addAccountItem();
        findViewById(R.id.ll_edit_nickName).setOnClickListener(this);
        // Fills the header from the stored user data at once; refreshUserInfo redraws it again
        // when the server replies.
        setUserInfo();
		/*引导页*/
        if( !SharedPreferencesUtil.getInstance().getBoolean(Const.IS_ACCOUNT_GUIDE_HAS_SHOWN) ){
			// Posting delays the guide until after the first layout pass, so the avatar and edit
			// icon have real screen positions for AccountGuideHelper to read.
			textView_resume_count.post(new Runnable() {
				@Override
				public void run() {
					// The constructor adds the overlay itself; the guide saves its shown flag when
					// dismissed, which skips this branch on later launches.
					AccountGuideHelper guideHelper = new AccountGuideHelper(AccountActivity.this, (FrameLayout) getWindow().getDecorView(), imageView_avatar
							, findViewById(R.id.iv_edit_nickname));
				}
			});
		}

        refreshUserInfo();
        checkUpdate();
        updateCacheView();
        /*监听事件*/
        subscriberDefaultEvents(true);
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {

    }

    /**
     * Registers an anonymous subscriber keyed by this activity when isRegister is true, otherwise
     * removes it; onDestroy calls the false branch so the registration made at startup ends with
     * the activity.
     */
    private void subscriberDefaultEvents(boolean isRegister) {
        if (isRegister) {
            UIEventsObservable.getInstance().subscribeEvent(DefaultEventsSubscriber.class, this, new DefaultEventsSubscriber() {
                @Override
                public boolean killEvent(int event, String action, Object sendTag) {
                    LogUtil.d("AccountActivity killEvent ");
                    if (Const.ACTION_EVENT_GET_USER_INFO.equals(action)) {
                        setUserInfo();
                    } else if (Const.ACTION_EVENT_DELETED_CREATED_CANDIDATE.equals(action)
                            || Const.ACTION_EVENT_CREATED_CANDIDATE.equals(action)) {
                        // Adjusts the stored count by one per event instead of refetching it, then
                        // clamps at zero: a count of 0 with a delete event gives -1, which is
                        // stored as 0.
                        int value = mApplication.getUserInfoData().candidateCount;
                        if(Const.ACTION_EVENT_DELETED_CREATED_CANDIDATE.equals(action)){
                            value--;
                        }else{
                            value ++;
                        }
                        mApplication.getUserInfoData().candidateCount = value < 0 ? 0 : value;
                        textView_resume_count.setText(mResources.getString(R.string.resume_count_with_value, String.valueOf(mApplication.getUserInfoData().candidateCount)));
                        // Persists the adjusted count so the stored user data matches what this
                        // screen shows.
                        mApplication.saveUserData(mApplication.getUserInfoData());
                    }
                    return false;
                }

                @Override
                public boolean isFilterByTag(Object sendTag) {
                    // Matches only by reference to this activity's filterTag, the tag passed with
                    // the update events posted after avatar and nickname changes.
                    return filterTag == sendTag;
                }
            });
        } else {
            UIEventsObservable.getInstance().stopSubscribeEvent(DefaultEventsSubscriber.class, this);
        }
    }

    @Override
    protected void onDestroy() {
        subscriberDefaultEvents(false);
        super.onDestroy();
    }

    /**
     * Inflates one row per name and reads ids and icons from two more arrays at the same index, so
     * both arrays need at least as many entries as account_item_names. Each row gets its array id,
     * which is what onClick switches on and what updateVersionView and updateCacheView search for.
     */
    private void addAccountItem() {
        String itemName[] = mResources.getStringArray(R.array.account_item_names);
        int itemViewIds[] = AppUtils.getIntegerIdList(this, R.array.account_item_ids);
        int itemDrawables[] = AppUtils.getIntegerIdList(this, R.array.account_item_drawables);
        for (int i = 0; i < itemName.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.account_item, null);
            itemView.setId(itemViewIds[i]);
            itemView.setOnClickListener(this);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_item_name);
            TextView tv_item_value = (TextView) itemView.findViewById(R.id.tv_item_value);
            textView.setText(itemName[i]);
            // Rows are picked by position: index 2 is hidden and index 4 gets a fixed version
            // label, so reordering the arrays changes which rows these apply to.
            switch (i) {
                case 2:
                	itemView.setVisibility(View.GONE);
                    break;
                case 4:
                    tv_item_value.setText("V1.0.0");
                    break;
            }
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_logo);
            imageView.setImageResource(itemDrawables[i]);
            linearLayout_item_container.addView(itemView);
        }
    }

    private void setUserInfo() {
        // Leaves the current image in place when no avatar URL is stored.
        if (!TextUtils.isEmpty(mApplication.getUserInfoData().avatar)) {
            LoadImageUtil.loadWebImage(mApplication.getUserInfoData().avatar, imageView_avatar, LoadImageUtil.avatarDefaultOptions);
        }
        textView_nickName = (TextView) findViewById(R.id.tv_nickname);
        // Falls back to userName when nickName is null or empty.
        textView_nickName.setText(TextUtils.isEmpty(mApplication.getUserInfoData().nickName) ? mApplication.getUserInfoData().userName : mApplication.getUserInfoData().nickName);
        textView_resume_count.setText(mResources.getString(R.string.resume_count_with_value, String.valueOf(mApplication.getUserInfoData().candidateCount)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left_click:
                finish();
                break;
            case R.id.iv_avatar:
                // Request code 10090 brings the chosen photo back to onActivityResult, which hands
                // it on to cropping.
                AppUtils.pickPhotos(this, 10090, 1, null);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_EDIT_PORTRAIT);
                break;
            case R.id.ll_edit_nickName:
                // The result comes back under REQUEST_CODE_NICK_NAME with the new text in the
                // value extra.
                EditValueActivity.launch(this, REQUEST_CODE_NICK_NAME, 3, -1, 20, 4, -1, mApplication.getUserInfoData().nickName);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_EDIT_NAME);
                break;
            case R.id.account_item_new_candidate:
                CollectionAndNewCandidateListActivity.launch(this, CollectionAndNewCandidateListActivity.TYPE_NEW_CANDIDATE_LIST);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_NEW);
                break;
            case R.id.account_item_collection:
                CollectionAndNewCandidateListActivity.launch(this, CollectionAndNewCandidateListActivity.TYPE_COLLECTION_LIST);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_COLLECT);
                break;
                /*引导页*/
            case R.id.account_item_guide:
                GuidePageActivity.launch(this, 0);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_GUIDE);
                break;
            case R.id.account_item_logout:
                // Confirm runs the server logout and then the local one; cancel only records the
                // event.
                DialogUtil.doubleButtonShow(this, R.string.logout, R.string.logout_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // logout() posts to the server with the session's header, with no
                        // callback, so its result is ignored; then the local session is cleared.
                        logout();
                        mApplication.logout();
                        UMAgentBean.onEvent(AccountActivity.this, Const.UMAgentId.PERSON_AGENT_CLICK_LOGOUT_SUBMIT);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMAgentBean.onEvent(AccountActivity.this, Const.UMAgentId.PERSON_AGENT_CLICK_LOGOUT_CANCEL);
                    }
                });
                break;
            case R.id.account_item_clear_cache:
                // Passes a title of 0 and no cancel listener; on confirm a progress view covers
                // the clearing, and completedClear hides it and measures the cache again so the
                // row shows the new size.
                DialogUtil.doubleButtonShow(this, 0, R.string.logout_clear_cache, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(false, null);
                        ClearCacheTask.startClearCache(AccountActivity.this, new ClearCacheTask.IClearCacheListener() {
                            @Override
                            public void completedClear() {
                                dismissProgress();
                                ToastUtil.showToast(AccountActivity.this, R.string.cache_clear_complete);
                                updateCacheView();
                            }
                        });
                    }
                }, null);
                break;
            case R.id.account_item_suggest:
                FeedBackActivity.launch(this);
                UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_FEEDBACK);
                break;
            case R.id.account_item_version_number:
                // No stored result means the last check found nothing above version 1 or has not
                // finished, so another check starts; checkUpdate shows a toast instead if one is
                // already running.
                if (versionRequestBean == null) {
                    checkUpdate();
                } else {
                    if (1 < versionRequestBean.data.versionNo) {
                        // Avoids starting a second download while LoadApkBean reports one in
                        // progress.
                        if (!LoadApkBean.getInstance(mApplication).isOnLoadingNewApk()) {
                            showNewVersionDialog();
                        } else {
                            ToastUtil.showToast(this, R.string.text_is_loaddowning_apk);
                        }
                    } else {
                        ToastUtil.showToast(this, R.string.is_last_version);
                    }
                }
                break;
        }
    }

    private void showNewVersionDialog() {
        // Divides fileSize by 1024 before formatting, e.g. 3072 gives 3.0 for the dialog text.
        float mb = versionRequestBean.data.fileSize * 1f / 1024f;
        String info = mResources.getString(R.string.update_version_info, versionRequestBean.data.description, AppUtils.formatFeeFloat(mb));
        DialogUtil.doubleButtonShow(this, mResources.getString(R.string.title_new_version), info, mResources.getString(R.string.update_later),
                mResources.getString(R.string.update_now)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download URL carries the version number as a query parameter, e.g.
                        // downloadUrl?versionCode=5.
                        LoadApkBean.getInstance(mApplication).loadNewApk(versionRequestBean.data.downloadUrl + "?versionCode=" + versionRequestBean.data.versionNo);
                        UMAgentBean.onEvent(AccountActivity.this, Const.UMAgentId.PERSON_AGENT_CLICK_UPDATE_NOW);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMAgentBean.onEvent(AccountActivity.this, Const.UMAgentId.PERSON_AGENT_CLICK_UPDATE_LATER);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick, crop or edit leaves everything
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Step one of the avatar chain: a picked path is sent to CropAvatarActivity, which
                // reports back under 10091; a null path ends the chain.
                case 10090:
                    String url = AppUtils.getSinglePhotoPath(data);
                    if (url != null) {
                        CropAvatarActivity.launch(this, url, 2, 10091);
                    }
                    break;
                case REQUEST_CODE_NICK_NAME:
                    String value = data.getStringExtra("value");
                    // Skips the request when the text is empty or equals the current nickname;
                    // updateUserInfo repeats this check itself.
                    if (checkChanged(value, R.id.ll_edit_nickName)) {
                        updateUserInfo(value, R.id.ll_edit_nickName);
                    }
                    break;
                case 10091:
                    // Step two of the avatar chain: the cropped file path is uploaded; a missing
                    // extra ends the chain.
                    String cropPath = data.getStringExtra("cropPath");
                    if (cropPath != null) {
                        updateAvatar(cropPath);
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the single file behind a progress view. On success the toast shows even when data is
     * null, but only a non-null data updates the stored avatar, redraws it and posts the update
     * event.
     */
    private void updateAvatar(String filePath) {
        ArrayList<File> fileList = new ArrayList<>();
        fileList.add(new File(filePath));
        showProgress(false, null);
        LogUtil.d(filePath);
        HttpRequestUtil.doHttpWithImages(URLConst.URL_UPDATE_AVATAR, fileList, null, UploadAvatarRequestBean.class, new INetworkCallBack<UploadAvatarRequestBean>() {
            @Override
            public void onSuccess(UploadAvatarRequestBean uploadAvatarRequestBean) {
                dismissProgress();
                ToastUtil.showToast(AccountActivity.this, R.string.update_avatar_success);
                if (uploadAvatarRequestBean.data != null) {
                    mApplication.getUserInfoData().avatar = uploadAvatarRequestBean.data.avatar;
                    mApplication.saveUserData(mApplication.getUserInfoData());
                    LoadImageUtil.loadWebImage(mApplication.getUserInfoData().avatar, imageView_avatar, LoadImageUtil.avatarDefaultOptions);
                    // Tagged with filterTag, the tag this activity's own subscriber matches in
                    // isFilterByTag.
                    UIEventsObservable.getInstance().postEvent(Const.ACTION_EVENT_UPDATE_USER_INFO, null, filterTag);
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                HttpRequestUtil.showHttpErrorToast(AccountActivity.this, object);
            }
        });
    }

    /**
     * Builds the request body by viewItemId; only the nickname row is handled, sent under the
     * nickName key. The new value is applied locally only after the server accepts it, then saved
     * and announced with filterTag.
     */
    private void updateUserInfo(String value, final int viewItemId) {
        if (checkChanged(value, viewItemId)) {
            final String apiKey;
            HashMap<String, String> param = new HashMap<>();
            switch (viewItemId) {
                case R.id.ll_edit_nickName:
                    apiKey = "nickName";
                    param.put(apiKey, value);
                    break;
            }
            showProgress(true, null);
            HttpRequestUtil.doHttpPost(URLConst.URL_UPDATE_INFO, param, BaseHttpResultBean.class, new INetworkCallBack<BaseHttpResultBean>() {
                @Override
                public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                    dismissProgress();
                    switch (viewItemId) {
                        case R.id.ll_edit_nickName:
                            // The callback uses the captured value, so the text shown is what was
                            // sent, not reread from the server.
                            mApplication.getUserInfoData().nickName = value;
                            textView_nickName.setText(value);
                            break;
                    }
                    mApplication.saveUserData(mApplication.getUserInfoData());
                    UIEventsObservable.getInstance().postEvent(Const.ACTION_EVENT_UPDATE_USER_INFO, null, filterTag);
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    HttpRequestUtil.showHttpErrorToast(AccountActivity.this, object);
                }
            });
        }
    }

    /**
     * Sent without a callback; success or failure is not observed. The header is copied, as the
     * local logout clears the shared one before the request goes out.
     */
    private void logout() {
        HttpRequestUtil.doHttpPost(URLConst.URL_LOGIN_OUT, null, new HashMap<>(mApplication.getDefaultHeader()), BaseHttpResultBean.class, null);
    }


    /**
     * Returns false for null or empty input and for any id other than the nickname row; otherwise
     * true only if the text differs from the stored nickname, e.g. stored Ann and input Ann gives
     * false.
     */
    private boolean checkChanged(String value, int viewItemId) {
        boolean ischange = false;
        if (!TextUtils.isEmpty(value)) {
            switch (viewItemId) {
                case R.id.ll_edit_nickName:
                    ischange = !value.equals(mApplication.getUserInfoData().nickName);
                    break;
            }
        }
        return ischange;
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Runs only with a non-empty default header, so with no session header no profile request
        // is sent.
        if(mApplication!=null && mApplication.getDefaultHeader()!=null && !mApplication.getDefaultHeader().isEmpty()){
            HttpRequestUtil.doHttpPost(URLConst.URL_GET_USER_PROFILE, null, RefreshUserRequestBean.class, new INetworkCallBack<RefreshUserRequestBean>() {
                @Override
                public void onSuccess(RefreshUserRequestBean refreshUserRequestBean) {
                    // A null data keeps the stored user, but setUserInfo still redraws from it.
                    if (refreshUserRequestBean.data != null) {
                        mApplication.saveUserData(refreshUserRequestBean.data);
                    }
                    setUserInfo();
                }

                @Override
                public void onFailed(Object object) {
                    // Uses the application context for the error toast.
                    HttpRequestUtil.showHttpErrorToast(getApplicationContext(), object);
                }
            });
        }
    }

    /**
     * Starts the screen with no extras, which matches the empty initDeliveredParameter.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    public void checkUpdate() {
        // A second call during a check only shows a toast, so this activity has at most one
        // version request outstanding.
        if (is_on_check_new_version) {
            ToastUtil.showToast(this, R.string.up_check_update);
        } else {
            is_on_check_new_version = true;
            HttpRequestUtil.doHttpPost(URLConst.URL_CHECK_UPDATE, null, VersionRequestBean.class, new INetworkCallBack<VersionRequestBean>() {
                @Override
                public void onSuccess(VersionRequestBean versionRequestBean) {
                    // Results with no data or a versionNo of 1 or less are dropped, leaving the
                    // field and the new-version badge as they were.
                    if (versionRequestBean.data != null && 1 < versionRequestBean.data.versionNo) {
                        AccountActivity.this.versionRequestBean = versionRequestBean;
                        updateVersionView();
                    }
                    is_on_check_new_version = false;
                }

                @Override
                public void onFailed(Object object) {
                    is_on_check_new_version = false;
                    HttpRequestUtil.showHttpErrorToast(AccountActivity.this, object);
                }
            });
        }
    }

    private void updateVersionView() {
        // Looks up the badge inside the version row that addAccountItem created, found by its
        // array id.
        TextView tv_version_new = (TextView) linearLayout_item_container.findViewById(R.id.account_item_version_number).findViewById(R.id.tv_item_value_other);
        // Shows the badge only for a stored result above version 1 and hides it otherwise.
        if (versionRequestBean != null && versionRequestBean.data != null && 1 < versionRequestBean.data.versionNo) {
            tv_version_new.setVisibility(View.VISIBLE);
            tv_version_new.setText(R.string.mine_version_number_new);
            tv_version_new.setBackgroundResource(R.drawable.round_shape_mine_version_new);
        } else {
            tv_version_new.setVisibility(View.GONE);
        }
    }

    private void updateCacheView() {
        // The final local is what the asynchronous callback writes to once the size is known.
        final TextView tv_cache_size = (TextView) linearLayout_item_container.findViewById(R.id.account_item_clear_cache).findViewById(R.id.tv_item_value_other);
        tv_cache_size.setTextColor(mResources.getColor(R.color.text_color_black_666666));
        tv_cache_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ClearCacheTask.calculateCache(this, new ClearCacheTask.ICacheAmountListener() {
            @Override
            public void onGetCacheAmount(long size) {
                if (tv_cache_size != null) {
                    // Converts bytes to Kb by integer division, then picks the unit: 5,242,880
                    // bytes is 5120 Kb, so 5120/1024f = 5.0 goes through formatFeeFloat with Mb
                    // appended; 51,200 bytes is 50 Kb; 8,000 bytes is 7 Kb and leaves s null.
                    long size_show = size / 1024;
                    String s = null;
                    if (size_show >= 1024) {
                        s = AppUtils.formatFeeFloat(size_show / 1024f) + " Mb";
                    } else if (size_show < 10) {
                        // under 10 Kb no size is shown
                    } else {
                        s = size_show + " Kb";
                    }
                    // A null s clears any earlier text, so a small cache shows an empty value in
                    // the row.
                    tv_cache_size.setText(s);
                }
            }
        });
    }

    @Override
    public String getPageTitle() {
        return "个人中心页";
    }
}
