/*
 * Drives a login screen that uses a phone number and an SMS code. Tapping the code button checks
 * the number and posts it to the send-code endpoint. On success, a 60-second CutDownHelper
 * countdown keeps writing amountSecond and posts a runnable to the UI thread that redraws the
 * button. Tapping login checks both fields and stores them in the shared userName and smsCode
 * fields. realDoLogin then sends them as headers, saves the returned cid, token and account, and
 * replaces this screen with HomeActivity.
 */
package com.welnonix.android.rcbox.uiController.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.LoginRequestBean;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.publicUse.BrowserActivity;
import com.welnonix.android.rcbox.utils.AppUtils;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.other.ClearEditText;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText editText_username, editText_sms_code;
    private Button btn_get_sms_code;

    /**
     * 发送验证码的时间 倒计时工具类
     */
    private CutDownHelper cutDownHelper;
    private Runnable runnable_send_sms_code_timer_cut;
    /**
     * Seconds left in the send-code countdown, as last reported by the helper. A negative value,
     * including this starting -1, means no countdown is running and the button is shown as
     * enabled.
     */
    private int amountSecond = -1;

    private static final String DEBUG_SMS_CODE_EXAMPLE = "1234";
    /**
     * getSmSCode and doLogin fill these from the input fields, and realDoLogin reads them later to
     * build the login header.
     */
    private String userName, smsCode;
    private boolean isSelectedDebugMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {

    }

    @Override
    protected void initWhenCallOnCreate() {
        editText_username = (ClearEditText) findViewById(R.id.et_username);
        editText_sms_code = (ClearEditText) findViewById(R.id.et_sms_code);

        btn_get_sms_code = (Button) findViewById(R.id.btn_get_sms_code);

        btn_get_sms_code.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

        hintSwitchHostWhenInDebugMode();
    }

    @Override
    protected boolean isUseDefaultStatusBarBackground() {
        return false;
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
        // The default status bar background is turned off, so the logo is pushed down by the
        // status bar height. For example, a 20px top margin with a 24px bar becomes 44px. The cast
        // needs the logo's parent to be a LinearLayout.
        View view = findViewById(R.id.iv_logo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin + statusBarHeight, lp.rightMargin, lp.bottomMargin);

        view.setLayoutParams(lp);
    }

    @Override
    public String getPageTitle() {
        return "登录页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                // With the debug flag set, the fixed code is filled in on the device, no request
                // is sent and no analytics event is logged.
                if (isSelectedDebugMode) {
                    editText_sms_code.setText(DEBUG_SMS_CODE_EXAMPLE);
                } else {
                    getSmSCode();
                    UMAgentBean.onEvent(this, Const.UMAgentId.LOGIN_AGENT_CLICK_SMS_CODE_ID);
                }
                break;
            case R.id.btn_login:
                doLogin();
                UMAgentBean.onEvent(this, Const.UMAgentId.LOGIN_AGENT_CLICK_LOGIN_ID);
                break;
            case R.id.tv_agreement:
                BrowserActivity.launch(this, Const.USER_AGREEMENT_LINK, mResources.getString(R.string.user_agreement));
                UMAgentBean.onEvent(this, Const.UMAgentId.LOGIN_AGENT_CLICK_PROTOCOL_ID);
                break;
        }
    }

    /**
     * 重新调度下一次的发送验证码倒计时任务
     */
    private void scheduleNextSendSmCodeTask() {
        // The helper and the runnable are built on the first successful send and reused by every
        // later send.
        if (cutDownHelper == null) {
            //60秒倒计时
            cutDownHelper = new CutDownHelper(60, new CutDownHelper.ICallBack() {
                @Override
                public void onTimeCut(int amountSecond) {
                    LoginActivity.this.amountSecond = amountSecond;
                    runOnUiThread(runnable_send_sms_code_timer_cut);
                }
            });
        }

        // The countdown callback reads this field each time it fires, so it must be set before
        // start() below.
        if (runnable_send_sms_code_timer_cut == null) {
            runnable_send_sms_code_timer_cut = new Runnable() {
                @Override
                public void run() {
                    updateSendSmsCodeTextViewStatus();
                }
            };
        }

        cutDownHelper.start();
    }

    /**
     * 更新发送验证码按钮的状态
     */
    private void updateSendSmsCodeTextViewStatus() {
        if (amountSecond >= 0) {//倒计时中, 不可点击
            btn_get_sms_code.setText(getString(R.string.send_after_seconds_ith_value, amountSecond));
            // The background, clickability and colour change only on the first tick of a
            // countdown. Later ticks just update the seconds text.
            if (btn_get_sms_code.isClickable()) {
                btn_get_sms_code.setBackgroundResource(R.drawable.button_sms_code_bg_unenable);
                btn_get_sms_code.setClickable(false);
                btn_get_sms_code.setTextColor(mResources.getColor(R.color.text_color_grey_B9B9B9));
            }

        } else {
            btn_get_sms_code.setText(R.string.get_sms_code);
            btn_get_sms_code.setBackgroundResource(R.drawable.button_sms_code_bg_enable);
            btn_get_sms_code.setClickable(true);
            btn_get_sms_code.setTextColor(mResources.getColor(R.color.text_color_orange_F98F33));
        }
    }

    /**
     * Checks the trimmed phone number with AppUtils.checkPhone and shows a toast without sending
     * anything if the check fails. Otherwise a progress dialog covers the request until either
     * callback dismisses it.
     */
    private void getSmSCode() {
        userName = editText_username.getText().toString().trim();
        if (!AppUtils.checkPhone(userName)) {
            ToastUtil.showToast(this, R.string.input_username_correctly);
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("userName", userName);

        showProgress(true, null);
        // The countdown starts only in onSuccess, so a failed send leaves the button enabled for
        // another try.
        HttpRequestUtil.doHttpPost(URLConst.URL_SEND_SMS_CODE, param, BaseHttpResultBean.class,
                new INetworkCallBack<BaseHttpResultBean>() {
                    @Override
                    public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                        dismissProgress();
                        scheduleNextSendSmCodeTask();
                        ToastUtil.showToast(LoginActivity.this, R.string.smsCode_send_hint);
                    }

                    @Override
                    public void onFailed(Object errorMsg) {
                        dismissProgress();
                        HttpRequestUtil.showHttpErrorToast(LoginActivity.this, errorMsg);
                    }
                });
    }

    private void doLogin() {
        userName = editText_username.getText().toString().trim();
        smsCode = editText_sms_code.getText().toString().trim();

        // In debug mode, the fixed code replaces whatever was typed, before any check runs.
        if (isSelectedDebugMode) {
            smsCode = DEBUG_SMS_CODE_EXAMPLE;
        }

        if (!AppUtils.checkPhone(userName)) {
            ToastUtil.showToast(this, R.string.input_username_correctly);
        } else if (smsCode == null || smsCode.length() < 4) {
            // Codes shorter than four characters are rejected. An empty field gets the not-null
            // message, while "12", for example, gets the length message.
            ToastUtil.showToast(this, smsCode.length() == 0 ? R.string.smsCode_not_null : R.string.smsCode_length_error);
        } else {
            realDoLogin();
        }
    }

    private void realDoLogin() {
        // The phone number and code go in the request header built by the application. The body
        // carries only the client type.
        HashMap<String, String> header = mApplication.getLoginHeader(userName, smsCode);
        HashMap<String, String> param = new HashMap<>();
        param.put("clientType", "android");

        showProgress(true, null);
        HttpRequestUtil.doHttpPost(URLConst.URL_LOGIN, param, header, LoginRequestBean.class,
                new INetworkCallBack<LoginRequestBean>() {
                    @Override
                    public void onSuccess(LoginRequestBean loginDataBean) {
                        dismissProgress();
                        // If data, account or cid is missing, the progress is dismissed and the
                        // page stays as it is, with no message.
                        if (loginDataBean.data != null && loginDataBean.data.account != null && !TextUtils.isEmpty(loginDataBean.data.cid)) {
                            mApplication.saveCidAndTokenAuthorization(loginDataBean.data.cid, loginDataBean.data.token);
                            if (loginDataBean.data.account != null) {
                                // candidateCount comes back next to the account, not inside it, so
                                // it is copied onto the account before the user data is saved.
                                loginDataBean.data.account.candidateCount = loginDataBean.data.candidateCount;
                            }
                            mApplication.saveUserData(loginDataBean.data.account);
                            //进入主页
                            HomeActivity.launch(LoginActivity.this);
                            // Finishing removes the login screen, so pressing back from home does
                            // not return to it.
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(Object errorMsg) {
                        dismissProgress();
                        HttpRequestUtil.showHttpErrorToast(LoginActivity.this, errorMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity is torn down. The helper only exists once a code
        // has been sent successfully.
        if (cutDownHelper != null) {
            cutDownHelper.stop();
        }
        ToastUtil.destroySelfToast();

        super.onDestroy();
    }

    /**
     * 提示切换域名(仅在调试模式可见)
     */
    private void hintSwitchHostWhenInDebugMode() {

    }
}
