/*
 * Robolectric tests that drive the account page against a stub server. Each test starts the
 * server, logs in with a fixed phone number, and reads the session's authorization header so it
 * can query the server directly. Activities started from the page do not run on their own here.
 * The helpers build each started activity from its intent and pass its result back by hand.
 * Network-backed steps are awaited with polling before asserting, and most tests check both the UI
 * and the server's stored state.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.http.MultipartEntityRequest;
import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.uiController.mine.AccountActivity;
import com.welnonix.android.rcbox.uiController.mine.FeedBackActivity;
import com.welnonix.android.rcbox.uiController.publicUse.CropAvatarActivity;
import com.welnonix.android.rcbox.uiController.publicUse.EditValueActivity;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.utils.storage.StorageType;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import rcboxserver.StubServer;

/** Job 10: the account page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The login phone number; the page shows it as the nickname until one is set.
     */
    private static final String PHONE = "13900139010";
    private StubServer server;
    private String auth;
    private RCBoxApplication app;

    /**
     * Login has to happen before the header is read, because the header holds the new session's
     * authorization.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, PHONE);
        app = RCBoxApplication.getApplication();
        auth = app.getDefaultHeader().get("authorization");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks the server directly, with the page's own authorization, to confirm what it stored.
     */
    private String profile() throws Exception {
        return TestSupport.post(server.getBaseUrl() + "/account/getProfile", "", auth);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * are live.
     */
    private AccountActivity account() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each account row carries its value in a child TextView with this id.
     */
    private static String itemValue(AccountActivity a, int itemId) {
        return ((TextView) a.findViewById(itemId).findViewById(R.id.tv_item_value_other)).getText().toString();
    }

    /** Clicks a row and the sure button of the dialog it shows; returns the dialog's message. */
    private static String confirm(AccountActivity a, int itemId) {
        a.findViewById(itemId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message view is the first child of its custom container.
        String message = ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getText().toString();
        // button1 is the dialog's positive (sure) button.
        dialog.findViewById(android.R.id.button1).performClick();
        return message;
    }

    /** Builds the activity the page started for a result, and hands its result back. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Consumes the started intent, so it cannot be taken again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Takes the pending for-result intent and delivers the child's code and data to the page, as
     * the system would on return.
     */
    private static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void showsProfileAndEditsNickname() throws Exception {
        AccountActivity page = account();
        assertEquals(PHONE, text(page, R.id.tv_nickname));
        // The resume count is loaded asynchronously, so the test polls for it.
        TestSupport.waitUntil("count", () -> "人才库共有25份简历".equals(text(page, R.id.tv_resume_count)));

        page.findViewById(R.id.ll_edit_nickName).performClick();
        // Only peeks, so returnResult can still take this same intent later.
        Intent edit = shadowOf(page).peekNextStartedActivityForResult().intent;
        EditValueActivity editor = Robolectric.buildActivity(EditValueActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_edit_value)).setText("  招聘小王  ");
        editor.findViewById(R.id.tv_page_right).performClick();
        returnResult(page, editor);
        // The padded input arrives trimmed, so "  招聘小王  " shows as "招聘小王".
        TestSupport.waitUntil("nickname", () -> "招聘小王".equals(text(page, R.id.tv_nickname)));
        assertTrue(profile().contains("\"nickName\":\"招聘小王\""));
        // The locally cached user info is updated as well as the server.
        assertEquals("招聘小王", app.getUserInfoData().nickName);
    }

    /** The first-run guide: its avatar hint lies below the count line; a tap shows step 2, whose "know it" ends it for good. */
    @Test
    public void firstRunGuideClearsProfileTextAndIsRemembered() {
        AccountActivity page = account();
        // The guide's views are looked up from the decor view rather than the page's content.
        View decor = page.getWindow().getDecorView();
        View hint = decor.findViewById(R.id.iv_image_avatar_des), count = page.findViewById(R.id.tv_resume_count);
        int[] hintAt = new int[2], countAt = new int[2];
        hint.getLocationOnScreen(hintAt);
        count.getLocationOnScreen(countAt);
        // The hint's top must be at or below the bottom of the count line.
        assertTrue(hintAt[1] >= countAt[1] + count.getHeight());

        ((View) hint.getParent()).performClick();
        assertEquals(View.VISIBLE, decor.findViewById(R.id.tv_know_it).getVisibility());
        decor.findViewById(R.id.tv_know_it).performClick();
        // After "know it" the guide's views are gone from the window.
        assertNull(decor.findViewById(R.id.iv_image_avatar_des));
        // The flag under this key is what keeps the guide from showing again.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("is_has_show_account_guide"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // A 60x40 PNG written to the cache directory serves as the gallery pick.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountActivity page = account();
        page.findViewById(R.id.iv_avatar).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked file's URI as the gallery result.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        CropAvatarActivity crop = open(page, CropAvatarActivity.class);
        crop.findViewById(R.id.btn_crop_confirm).performClick();
        String cropPath = shadowOf(crop).getResultIntent().getStringExtra("cropPath");
        assertTrue(new File(cropPath).length() > 0);
        shadowOf(page).receiveResult(new Intent(page, CropAvatarActivity.class), shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        // Upload success is seen through the toast, and the cached avatar is then the server's
        // URL.
        TestSupport.waitForToast("头像更新成功");
        String avatar = app.getUserInfoData().avatar;
        assertTrue(avatar, avatar.startsWith(server.getBaseUrl() + "/account/avatar/"));
        assertTrue(profile().contains(avatar));

        // Volley asks for the body again on a retry: it holds the same parts, not each twice.
        MultipartEntityRequest<BaseHttpResultBean> upload = new MultipartEntityRequest<>(URLConst.URL_UPDATE_AVATAR, BaseHttpResultBean.class, null, null);
        upload.setFileBodyParam(Collections.singletonList(picked));
        // ISO-8859-1 maps every byte to one char, so binary file data cannot break the decoding;
        // the split count is the part count plus one.
        int parts = new String(upload.getBody(), StandardCharsets.ISO_8859_1).split("Content-Disposition").length;
        assertEquals(parts, new String(upload.getBody(), StandardCharsets.ISO_8859_1).split("Content-Disposition").length);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        AccountActivity page = account();
        page.findViewById(R.id.account_item_suggest).performClick();
        FeedBackActivity feedback = open(page, FeedBackActivity.class);
        feedback.findViewById(R.id.btn_feed_back_submit).performClick();
        // Submitting empty text only shows this toast, and nothing is sent.
        assertEquals("请输入反馈内容", TestSupport.latestToast());
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("搜索再快一点");
        feedback.findViewById(R.id.btn_feed_back_submit).performClick();
        // The feedback page finishes once the server has accepted the text.
        TestSupport.waitUntil("sent", feedback::isFinishing);
        assertEquals("[搜索再快一点]", server.getFeedback(PHONE).toString());
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        // Stub version 2 with a package of 3 * 1024 * 1024 bytes.
        server.setVersion(2, "修复问题", 3 * 1024 * 1024);
        AccountActivity page = account();
        TestSupport.waitUntil("badge", () -> "新版本".equals(itemValue(page, R.id.account_item_version_number)));

        // That byte count is shown as 3.00MB, i.e. sizes are divided by 1024 twice.
        assertEquals("修复问题\n安装包大小：3.00MB", confirm(page, R.id.account_item_version_number));
        // The install intent is started from the application, so it is looked up on the
        // application's shadow.
        TestSupport.waitUntil("install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package has the full size the stub server offered.
        assertEquals(3 * 1024 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void cacheIsShownAndCleared() throws Exception {
        // Writes 50 * 1024 bytes into the file-type directory, so the row reads "50 Kb".
        File cached = new File(StorageUtil.getWritePath("cached.bin", StorageType.TYPE_FILE));
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[50 * 1024]);
        }
        AccountActivity page = account();
        TestSupport.waitUntil("size", () -> "50 Kb".equals(itemValue(page, R.id.account_item_clear_cache)));
        confirm(page, R.id.account_item_clear_cache);
        TestSupport.waitForToast("缓存清除完成");
        // The size text is emptied once clearing finishes.
        TestSupport.waitUntil("cleared", () -> itemValue(page, R.id.account_item_clear_cache).isEmpty());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        AccountActivity page = account();
        assertEquals("确定要退出登录吗？", confirm(page, R.id.account_item_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Logout removes the stored user info.
        assertNull(SharedPreferencesUtil.getInstance().getUserInfo());
        // Waits until the server's profile answer carries code 7 for this session.
        TestSupport.waitUntil("server logout", () -> profile().contains("\"code\":7"));
    }
}
