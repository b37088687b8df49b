package com.welnonix.android.rcbox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.LoginBean;
import com.welnonix.android.rcbox.bean.LoginRequestBean;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.utils.ToastUtil;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import rcboxserver.StubServer;

/** Shared by the tests: the server stand-in, a logged-in account, waiting for Volley's answers. */
public final class TestSupport {

    private TestSupport() {}

    /** Starts the server stand-in with the sample candidates and points the app at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0, new File("stubs/server/candidates.json")).start();
        URLConst.init(server.getBaseUrl());
        ToastUtil.destroySelfToast();
        return server;
    }

    /** Logs the phone in on the server and stores the session as LoginActivity does. */
    public static LoginBean login(StubServer server, String phone) throws Exception {
        post(server.getBaseUrl() + "/account/sendLoginSMSCode", "userName=" + phone, null);
        RCBoxApplication app = RCBoxApplication.getApplication();
        Map<String, String> header = app.getLoginHeader(phone, server.getLastSmsCode(phone));
        LoginRequestBean bean = JSON.parseObject(post(URLConst.URL_LOGIN, "clientType=android",
                header.get("authorization")), LoginRequestBean.class);
        app.saveCidAndTokenAuthorization(bean.data.cid, bean.data.token);
        bean.data.account.candidateCount = bean.data.candidateCount;
        app.saveUserData(bean.data.account);
        return bean.data;
    }

    public static String post(String url, String form, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on Volley's threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The text of the last toast (GlobeToast shows it in its own view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }
}
