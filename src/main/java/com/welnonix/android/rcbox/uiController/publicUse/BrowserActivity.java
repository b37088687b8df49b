package com.welnonix.android.rcbox.uiController.publicUse;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;

/**
 * Shows a page in a WebView: a URL (web, file:/// or the asset pages), or a text handed over
 * through RCBoxApplication.setBigDeliverData (isData true).
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IS_DATA = "isData";
    private static final String EXTRA_IS_HTML_DATA = "isHtmlData";

    private String url;
    private String title;
    private boolean isData;
    private boolean isHtmlData;
    /**
     * The text handed over by the caller when isData is true.
     */
    private String data;

    private WebView webView;
    private ProgressBar progressBar;

    public static void launch(Activity activity, String url, String title) {
        launch(activity, url, title, false, false);
    }

    /**
     * @param url        page to load; unused when isData is true
     * @param title      title bar text
     * @param isData     true: show the text set through RCBoxApplication.setBigDeliverData just
     *                   before this call instead of a URL
     * @param isHtmlData with isData: true shows the text as HTML, false as plain text (as typed,
     *                   line breaks kept)
     */
    public static void launch(Activity activity, String url, String title, boolean isData, boolean isHtmlData) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_DATA, isData);
        intent.putExtra(EXTRA_IS_HTML_DATA, isHtmlData);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        isData = intent.getBooleanExtra(EXTRA_IS_DATA, false);
        isHtmlData = intent.getBooleanExtra(EXTRA_IS_HTML_DATA, false);
        if (isData) {
            // A one-shot read: the application clears its copy.
            Object object = mApplication.privateBigDeliverData();
            data = object == null ? null : object.toString();
        }
    }

    @Override
    protected void initWhenCallOnCreate() {
        findViewById(R.id.tv_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText(title);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_progress);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Downloaded resumes are opened as file:/// pages; file access is off by default from API 30.
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Links open inside this page, not in another browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        if (isData) {
            String content = TextUtils.isEmpty(data) ? mResources.getString(R.string.browser_no_content) : data;
            String html = isHtmlData ? content : "<html><head><meta charset=\"utf-8\"/>"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
                    + "<body><div style=\"white-space:pre-wrap;word-wrap:break-word;font-size:15px;\">"
                    + TextUtils.htmlEncode(content) + "</div></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
    }

    @Override
    public String getPageTitle() {
        return "浏览器页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_page_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages opened inside first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
