/*
 * Exercises LoginActivity against a fresh StubServer with nobody logged in. It covers the input
 * checks that send nothing, the SMS code request and its countdown, and a login with the code the
 * server recorded. It also covers the agreement link, which opens BrowserActivity on a page from
 * the app's assets. The countdown is driven by advancing the main looper's clock, not by real
 * time. Login replies arrive on other threads and are awaited through TestSupport.waitUntil.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.android.rcbox.application.RCBoxApplication;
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

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import rcboxserver.StubServer;

/** Jobs 2 and 3: login with the SMS code and its countdown; the user agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Eleven digits; the refusal check uses the same number with its last digit dropped.
     */
    private static final String PHONE = "13912345678";
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsCodeCountdownAndLogin() throws Exception {
        EditText phone = login.findViewById(R.id.et_username);
        EditText code = login.findViewById(R.id.et_sms_code);
        Button getCode = login.findViewById(R.id.btn_get_sms_code);

        // refusals: a wrong phone, an empty code; no request (no progress shown, no code made)
        phone.setText("1391234567");
        getCode.performClick();
        assertEquals(login.getString(R.string.input_username_correctly), TestSupport.latestToast());
        phone.setText(PHONE);
        // The phone is now valid, but the code field is still empty, so login is refused.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.smsCode_not_null), TestSupport.latestToast());
        // No dialog means no progress was shown, so no login request started.
        assertNull(ShadowDialog.getLatestDialog());
        // The server recorded no code for the short number, so the refused click sent nothing.
        assertNull(server.getLastSmsCode("1391234567"));

        getCode.performClick();
        TestSupport.waitForToast(login.getString(R.string.smsCode_send_hint));
        // The server keeps the code it issued, so the test reads it in place of an SMS.
        String smsCode = server.getLastSmsCode(PHONE);
        assertNotNull(smsCode);
        // Right after sending, the button shows 60 seconds and ignores clicks.
        assertEquals(login.getString(R.string.send_after_seconds_ith_value, 60), getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Advancing 45 seconds leaves 60 − 45 = 15 on the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(login.getString(R.string.send_after_seconds_ith_value, 15), getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Sixteen more seconds, 61 in all, passes the 60-second end, so the label resets and the
        // button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(login.getString(R.string.get_sms_code), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        code.setText(smsCode);
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
        // next line.
        TestSupport.waitUntil("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, RCBoxApplication.getApplication().getUserInfoData().mobile);
        assertNotNull(SharedPreferencesUtil.getInstance().getUserInfo());
        // the stored authorization is the session the server issued
        String authorization = SharedPreferencesUtil.getInstance().getString("authorization");
        // The authorization kept in SharedPreferences must match the header the app sends.
        assertEquals(authorization, RCBoxApplication.getApplication().getDefaultHeader().get("authorization"));
        String profile = TestSupport.post(server.getBaseUrl() + "/account/getProfile", "", authorization);
        // Passing the reply as the message shows it if the check fails; code 0 and the phone prove
        // the server accepted the stored session.
        assertTrue(profile, profile.startsWith("{\"code\":0") && profile.contains(PHONE));
    }

    @Test
    public void agreementOpensAssetPage() throws Exception {
        login.findViewById(R.id.tv_agreement).performClick();
        // Robolectric does not start the next activity, so its intent is used to build
        // BrowserActivity by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.user_agreement), ((TextView) browser.findViewById(R.id.tv_page_title)).getText().toString());
        WebView web = browser.findViewById(R.id.web_view);
        // Robolectric loads no page, so the test reports 100% progress itself to make the page
        // hide its progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, browser.findViewById(R.id.pb_web_progress).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream page = browser.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
        }
    }
}
