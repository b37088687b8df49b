/*
 * Drives the candidate detail screen end to end against a local stub server. Each screen is
 * reached the way a user gets there: a home list row, the collection list's swipe menu, or a
 * history row. The test builds the next activity from the intent the previous one started, waits
 * for the network-backed views to fill in, and checks what shows on screen and what the server
 * holds. Assertions go through the views and through direct API calls that reuse the token saved
 * at login.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.uiController.candidate.CandidateDetailActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.mine.CollectionAndNewCandidateListActivity;
import com.welnonix.android.rcbox.uiController.publicUse.BrowserActivity;
import com.welnonix.android.rcbox.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import baza.dialog.simpledialog.MaterialDialog;
import rcboxserver.StubServer;

/** Job 6: the candidate detail page, opened from a list row as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class CandidateDetailTest {
    /**
     * A new stub per test, so collections, remarks and seeded candidates from one test don't carry
     * into the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Login stores the authorization header on the application, and api() reads it from there
        // to call the server as this user.
        TestSupport.login(server, "13900139006");
    }

    @After
    public void tearDown() {
        // Stops the stub so the next test's startServer begins from its own seed.
        server.stop();
    }

    @Test
    public void fieldsShowAndCollectToggles() throws Exception {
        CandidateDetailActivity d = openFromHome("10001_1");
        assertEquals("张伟的简历", text(d, R.id.tv_title));
        assertEquals("Java高级开发工程师", text(d, R.id.tv_candidate_job));
        assertEquals("北京市", text(d, R.id.tv_candidate_city));
        assertEquals("男", text(d, R.id.tv_candidate_sex));
        assertEquals("6年工作经验", text(d, R.id.tv_candidate_wordtime));
        assertEquals("本科", text(d, R.id.tv_candidate_education));
        assertEquals("京东", text(d, R.id.tv_candidate_last_company));
        assertEquals("13810010001", text(d, R.id.tv_contact_phone));
        assertEquals("zhangwei@example.com", text(d, R.id.tv_contact_email));

        // The same control toggles: the first tap collects and the second uncollects, each
        // confirmed by its own toast.
        d.findViewById(R.id.lly_collect).performClick();
        TestSupport.waitForToast("已收藏");
        assertEquals("已收藏", text(d, R.id.tv_collection));
        // Asks the server itself, so a label that flips without the request succeeding would fail
        // here.
        assertEquals(1, api("/collection/list", "offset=0").getJSONObject("data").getIntValue("totalCount"));
        d.findViewById(R.id.lly_collect).performClick();
        TestSupport.waitForToast("已取消收藏");
        assertEquals("收藏", text(d, R.id.tv_collection));
        assertEquals(0, api("/collection/list", "offset=0").getJSONObject("data").getIntValue("totalCount"));
    }

    /** Remark from the collection list's swipe menu: the dialog opens by itself; refusals; add, edit. */
    @Test
    public void remarkAddAndEditReachServerAndList() throws Exception {
        // Collects one candidate through the API first, so the collection list has exactly one row
        // to act on.
        api("/collection/collect", "candidateSn=10002_1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_collect).performClick();
        CollectionAndNewCandidateListActivity list = Robolectric.buildActivity(CollectionAndNewCandidateListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup row = row(list, 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        CandidateDetailActivity d = build(list, CandidateDetailActivity.class);
        // The dialog appears only after the detail loads, so the test polls for it instead of
        // reading it at once.
        TestSupport.waitUntil("remark dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请填写备注内容", submitRemark(dialog, ""));
        // Whitespace-only text gets the same refusal as empty text, so the remark must be trimmed
        // before the check.
        assertEquals("请填写备注内容", submitRemark(dialog, "  \n "));
        assertTrue(dialog.isShowing());
        submitRemark(dialog, "已电话沟通");
        TestSupport.waitForToast("备注更新成功");
        assertEquals("已电话沟通", text(d, R.id.tv_remark_content));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_edit_remark).getVisibility());
        // Once a remark exists, the edit action replaces the add action.
        assertEquals(View.GONE, d.findViewById(R.id.tv_add_new_remark).getVisibility());
        assertEquals("已电话沟通", serverRemark("10002_1"));

        d.findViewById(R.id.tv_edit_remark).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The edit dialog opens prefilled with the current remark.
        assertEquals("已电话沟通", ((EditText) dialog.findViewById(R.id.et_content)).getText().toString());
        // Submitting the unchanged text gets a separate refusal and sends nothing.
        assertEquals("备注内容没有修改", submitRemark(dialog, "已电话沟通"));
        // Taken before the submit so that, if the formatted time rolls over while the request
        // runs, either value still passes.
        String before = DateUtil.formatResumeUpdateTime(System.currentTimeMillis());
        submitRemark(dialog, "下周面试");
        TestSupport.waitForToast("备注更新成功");
        assertEquals("下周面试", serverRemark("10002_1"));
        // the list row shows the edited candidate: its update time is now
        String shown = ((TextView) row(list, 0).findViewById(R.id.tv_update_time)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(DateUtil.formatResumeUpdateTime(System.currentTimeMillis())));
    }

    @Test
    public void phoneAndEmailLongPressMenus() throws Exception {
        // Grants both permissions before opening the screen, so the call and SMS menu items run
        // with the permissions already held.
        shadowOf(RCBoxApplication.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        CandidateDetailActivity d = openFromHome("10001_1");
        View phone = d.findViewById(R.id.tv_contact_phone), email = d.findViewById(R.id.tv_contact_email);
        // Phone menu order: 0 call, 1 SMS, 2 copy. Email menu: 0 mail, 1 copy.
        assertEquals("拨打电话", chooseItem(phone, 0));
        assertIntent(d, Intent.ACTION_CALL, "tel:13810010001");
        assertEquals("发送短信", chooseItem(phone, 1));
        assertIntent(d, Intent.ACTION_SENDTO, "smsto:13810010001");
        assertEquals("复制号码", chooseItem(phone, 2));
        assertEquals("13810010001", clipboard());
        assertEquals("发送邮件", chooseItem(email, 0));
        assertIntent(d, Intent.ACTION_SENDTO, "mailto:zhangwei@example.com");
        assertEquals("复制邮箱", chooseItem(email, 1));
        assertEquals("zhangwei@example.com", clipboard());
    }

    /** html resume: downloaded, opened as a file; text resume: handed over as data; no text: the online link. */
    @Test
    public void resumesOpenInBrowser() throws Exception {
        // Taps on the pane, call and remark while there is no candidate (its loading failed) open nothing.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The stub has no candidate with this sn, so loading fails with the not-found toast.
        CandidateDetailActivity.launch(home, "99999_1");
        CandidateDetailActivity missing = build(home, CandidateDetailActivity.class);
        TestSupport.waitForToast("该候选人不存在或已被删除");
        missing.findViewById(R.id.lly_online_resume).performClick();
        missing.findViewById(R.id.lly_call_phone).performClick();
        missing.findViewById(R.id.tv_add_new_remark).performClick();
        // Nothing started and no dialog shown: each tap must check for a loaded candidate before
        // it acts.
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        CandidateDetailActivity d = openFromHome("10003_1");
        d.findViewById(R.id.lly_online_resume).performClick();
        Intent next = waitForStart(d);
        String url = next.getStringExtra("url");
        assertTrue(url, url.startsWith("file:///") && url.endsWith(".html"));
        assertTrue(new String(Files.readAllBytes(Paths.get(url.substring(7))), StandardCharsets.UTF_8).contains("<h1>李娜</h1>"));

        d = openFromHome("10001_1");
        d.findViewById(R.id.lly_online_resume).performClick();
        next = waitForStart(d);
        // A text resume is passed as inline data, and BrowserActivity renders it with
        // loadDataWithBaseURL.
        assertEquals(true, next.getBooleanExtra("isData", false));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("京东 Java高级开发工程师"));

        // Seeds a candidate whose resume has a file name but no text or html, so only the online
        // view link is left.
        server.loadSeed(new ByteArrayInputStream(("[{\"candidateId\":20001,\"realName\":\"钱多\",\"mobile\":\"13810020001\","
                + "\"resumeId\":60001,\"resumeName\":\"钱多.pdf\"}]").getBytes(StandardCharsets.UTF_8)));
        d = openFromHome("20001_1");
        d.findViewById(R.id.lly_online_resume).performClick();
        next = waitForStart(d);
        // The link is built from the server base URL and the resumeId given in the seed.
        assertEquals(server.getBaseUrl() + "/resume/view?resumeId=60001", next.getStringExtra("url"));
    }

    @Test
    public void historyRowOpensThatVersion() throws Exception {
        CandidateDetailActivity d = openFromHome("10006_1");
        ViewGroup histories = d.findViewById(R.id.ll_history_container);
        // The more-history pane is shown for a candidate that has history, with two rows in its
        // container.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_more_history_pane).getVisibility());
        assertEquals(2, histories.getChildCount());
        assertEquals("来源：BOSS直聘", ((TextView) histories.getChildAt(1).findViewById(R.id.tv_from)).getText().toString());
        // A history row opens another detail screen for that version instead of changing this one.
        histories.getChildAt(1).performClick();
        CandidateDetailActivity h = build(d, CandidateDetailActivity.class);
        TestSupport.waitUntil("history shown", () -> "Android开发实习生".equals(text(h, R.id.tv_candidate_job)));
        assertEquals("0年工作经验", text(h, R.id.tv_candidate_wordtime));
        // The screen opened for a history version hides the more-history pane.
        assertEquals(View.GONE, h.findViewById(R.id.ll_more_history_pane).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The candidate was viewed before, so home lists it; its row opens the detail. */
    private CandidateDetailActivity openFromHome(String sn) throws Exception {
        // Fetching the detail through the API first records a view, so the home list shows this
        // candidate at row 0.
        api("/candidate/detail", "candidateSn=" + sn);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Child 0 is the row's content; child 1 is its swipe menu.
        row(home, 0).getChildAt(0).performClick();
        CandidateDetailActivity d = build(home, CandidateDetailActivity.class);
        // The name view is filled only after the async load, so this waits for non-empty text.
        TestSupport.waitUntil("detail of " + sn, () -> d.findViewById(R.id.tv_candidate_name) != null
                && ((TextView) d.findViewById(R.id.tv_candidate_name)).length() > 0);
        return d;
    }

    /** Data row n of the activity's swipe list, once loaded and laid out. */
    private static ViewGroup row(Activity a, int n) throws Exception {
        // Reaches the plain ListView inside the pull-to-refresh swipe wrapper.
        ListView list = ((PullToRefreshAutoAndSwipeListView) a.findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView)).getRefreshableView();
        // Waits until the adapter holds data row n beyond the header views, ignoring footers such
        // as a loading row.
        TestSupport.waitUntil("rows", () -> list.getCount() - list.getFooterViewsCount() > list.getHeaderViewsCount() + n);
        // An explicit measure and layout makes the list create child views for its rows; the
        // 6000-pixel height leaves room for several rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Turns an adapter position into a child index; with one header and the first visible
        // position at 0, row 0 is child 1.
        return (ViewGroup) list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static <T extends Activity> T build(Activity from, Class<T> cls) {
        // Takes the next started intent, checks it targets the expected class, and builds that
        // activity from it, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Intent waitForStart(Activity a) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the captured value is the only
        // copy this test sees.
        TestSupport.waitUntil("next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(BrowserActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Types the remark and presses submit; returns the refusal toast, if any. */
    private static String submitRemark(Dialog dialog, String remark) {
        // Clears earlier toasts so the returned toast comes from this submit only.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(remark);
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        return TestSupport.latestToast();
    }

    /** Long-presses the view and taps item i of the ListDialog; returns its text. */
    private static String chooseItem(View v, int i) {
        assertTrue(v.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The item container is the first child of the dialog's custom view, and each item holds
        // its text view as child 0.
        ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        TextView item = (TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
        item.performClick();
        // Choosing an item must also close the dialog.
        assertTrue(!dialog.isShowing());
        return item.getText().toString();
    }

    private static void assertIntent(Activity a, String action, String uri) {
        // Reads the next started intent, which also removes it from the queue.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RCBoxApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, where the copy actions put the text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String serverRemark(String sn) throws Exception {
        return api("/candidate/detail", "candidateSn=" + sn).getJSONObject("data").getString("remark");
    }

    private JSONObject api(String path, String form) throws Exception {
        // Posts a form to the stub server with the logged-in user's token and parses the reply as
        // JSON.
        return JSON.parseObject(TestSupport.post(server.getBaseUrl() + path, form,
                RCBoxApplication.getApplication().getDefaultHeader().get("authorization")));
    }
}
