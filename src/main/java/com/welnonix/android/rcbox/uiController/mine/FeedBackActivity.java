/*
 * Page with one text field whose trimmed content, if not empty, is posted through
 * HttpRequestUtil.doHttpPost while a cancelable progress dialog is shown. On success it shows a
 * toast, logs a statistics event and closes the page; on failure it shows the error toast and
 * keeps the text for another try. The back and submit buttons share one click listener that
 * switches on the view id.
 */
package com.welnonix.android.rcbox.uiController.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.utils.ToastUtil;

import java.util.HashMap;

/**
 * Feedback page: the typed text is posted to URL_FEED_BACK as form field "content".
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText_content;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
    }

    @Override
    protected void initWhenCallOnCreate() {
        findViewById(R.id.tv_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText(R.string.feed_back_title);
        editText_content = (EditText) findViewById(R.id.et_feed_back);
        findViewById(R.id.btn_feed_back_submit).setOnClickListener(this);
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
    }

    @Override
    public String getPageTitle() {
        return "意见反馈页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_page_back:
                finish();
                break;
            case R.id.btn_feed_back_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimming means text made only of spaces or line breaks counts as empty and is refused
        // before any request is made.
        String content = editText_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.feed_back_empty);
            return;
        }
        hideSoftInput();
        HashMap<String, String> param = new HashMap<>();
        param.put("content", content);
        // With cancelable true, the back key closes only the dialog; the request keeps going, and
        // its callback still runs and may close the page later.
        showProgress(true, null);
        HttpRequestUtil.doHttpPost(URLConst.URL_FEED_BACK, param, BaseHttpResultBean.class, new INetworkCallBack<BaseHttpResultBean>() {
            @Override
            public void onSuccess(BaseHttpResultBean baseHttpResultBean) {
                dismissProgress();
                // The toast uses the application context because this page finishes right after
                // it.
                ToastUtil.showToast(getApplicationContext(), R.string.feed_back_success);
                UMAgentBean.onEvent(FeedBackActivity.this, Const.UMAgentId.PERSON_AGENT_CLICK_FEEDBACK_SUCCESS);
                finish();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                // The raw failure object goes to HttpRequestUtil, which picks the message; the
                // typed text stays in the field.
                HttpRequestUtil.showHttpErrorToast(FeedBackActivity.this, object);
            }
        });
    }
}
