/*
 * Robolectric tests, against a stub server, of how HTTP answers reach screens: a token replaced by
 * a login elsewhere, the answer codes sent to INetworkCallBack, and bodies that are not JSON
 * results. callback records each outcome as a string in results, together with whether the
 * re-login dialog was showing at that moment. expect waits for the next string and removes it, so
 * expectations are consumed in order. reloginDialog treats the latest showing MaterialDialog as
 * the re-login prompt.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.publicUse.BrowserActivity;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import baza.dialog.simpledialog.MaterialDialog;
import rcboxserver.StubServer;

/** Job 11 (a replaced token forces re-login), and HttpRequestUtil's / BaseRequest's answer paths. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    private static final String PHONE = "13700001111";
    private StubServer server;
    private RCBoxApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RCBoxApplication.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A screen's callback: records what arrives and toasts failures as the screens do. */
    private final List<String> results = new ArrayList<>();
    private final INetworkCallBack<BaseHttpResultBean> callback = new INetworkCallBack<BaseHttpResultBean>() {
        @Override
        public void onSuccess(BaseHttpResultBean result) {
            results.add("ok " + result.code);
        }

        @Override
        public void onFailed(Object result) {
            // A null result means no parsed answer at all; otherwise the answer's own code is
            // recorded with whether the re-login dialog was up when onFailed ran.
            results.add("failed " + (result == null ? null : ((BaseHttpResultBean) result).code) + " dialog " + (reloginDialog() != null));
            // Toasting as the screens do lets the test check which failures toast and which do
            // not.
            HttpRequestUtil.showHttpErrorToast(app, result);
        }
    };

    private void expect(String result) throws Exception {
        // Waits for any result, then checks and removes the oldest one.
        TestSupport.waitUntil(result, () -> results.size() > 0);
        assertEquals(result, results.remove(0));
    }

    private static Dialog reloginDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? d : null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first search of the view tree for a TextView with exactly this text; for a view
        // that is not a group the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests an SMS code and logs the same phone in again with the code the stub server
     * recorded, which replaces the token this app holds.
     */
    private void loginElsewhere() throws Exception {
        TestSupport.post(URLConst.URL_SEND_SMS_CODE, "userName=" + PHONE, null);
        TestSupport.post(URLConst.URL_LOGIN, "clientType=android",
                app.getLoginHeader(PHONE, server.getLastSmsCode(PHONE)).get("authorization"));
    }

    @Test
    public void replacedTokenForcesRelogin() throws Exception {
        TestSupport.login(server, PHONE);
        loginElsewhere();
        // Home's first request with the replaced token brings up the re-login dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitUntil("re-login dialog", () -> reloginDialog() != null);
        Dialog dialog = reloginDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), home.getString(R.string.platform_changed_you_need_relogin)));
        // The stored user, the stored token and the default authorization header are already
        // cleared before the user confirms.
        assertNull(SharedPreferencesUtil.getInstance().getUserInfo());
        assertNull(SharedPreferencesUtil.getInstance().getString("authorization"));
        assertFalse(app.getDefaultHeader().containsKey("authorization"));
        // The positive button opens login and finishes home.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void answerCodesReachTheirCallbacks() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("userName", PHONE);
        HttpRequestUtil.doHttpPost(URLConst.URL_SEND_SMS_CODE, form, BaseHttpResultBean.class, callback);
        expect("ok 0");

        // another code: onFailed, and the server's message toasted
        HttpRequestUtil.doHttpPost(URLConst.URL_LOGIN, form, app.getLoginHeader(PHONE, "0000"), BaseHttpResultBean.class, callback);
        expect("failed 2 dialog false");
        assertEquals("验证码错误，请重新输入", TestSupport.latestToast());

        // code 7 on a screen: onFailed first, then the re-login dialog; no toast
        TestSupport.login(server, PHONE);
        // Logging out on the server leaves the app holding a dead token, which gets code 7 on the
        // next call.
        TestSupport.post(URLConst.URL_LOGIN_OUT, "", app.getDefaultHeader().get("authorization"));
        Robolectric.buildActivity(BrowserActivity.class).setup();
        int toasts = ShadowToast.shownToastCount();
        HttpRequestUtil.doHttpPost(URLConst.URL_GET_USER_PROFILE, null, BaseHttpResultBean.class, callback);
        // "dialog false" shows that onFailed runs before the dialog is shown.
        expect("failed 7 dialog false");
        TestSupport.waitUntil("re-login dialog", () -> reloginDialog() != null);
        // The toast count has not changed, so code 7 shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // no answer at all: null, the network error toast
        server.stop();
        HttpRequestUtil.doHttpPost(URLConst.URL_SEND_SMS_CODE, form, BaseHttpResultBean.class, callback);
        expect("failed null dialog true");
        assertEquals(app.getString(R.string.network_error), TestSupport.latestToast());
    }

    @Test
    public void non2xxOrMalformedBodyGoesToErrorListener() throws Exception {
        // The download path serves file bytes rather than a JSON result, so a body that does not
        // parse reaches onFailed with null and toasts the network error.
        server.setVersion(1, "", 64);
        HttpRequestUtil.doHttpGet(server.getBaseUrl() + "/version/download/rcbox-1.apk", BaseHttpResultBean.class, callback);
        expect("failed null dialog false");
        assertEquals(app.getString(R.string.network_error), TestSupport.latestToast());
        // After setVersion(1, …) no version 2 file is served, so this request gets a non-2xx
        // status and also ends in onFailed with null.
        HttpRequestUtil.doHttpGet(server.getBaseUrl() + "/version/download/rcbox-2.apk", BaseHttpResultBean.class, callback);
        expect("failed null dialog false");
    }
}
