/*
 * Robolectric tests of the candidate create and edit screen against a stub server. Each test
 * starts the server, logs in a phone number and builds the home activity. It then drives the form
 * through its wheel pickers and text fields, and checks both the toast the screen shows and what
 * the server stored. Robolectric does not launch activities by itself, so build takes the next
 * started intent from the previous activity and builds the target from it; every click that starts
 * a screen must be followed by build. The api helper talks to the server directly with the
 * logged-in authorization header, both to seed data and to read results.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.uiController.candidate.CandidateDetailActivity;
import com.welnonix.android.rcbox.uiController.candidate.CreateNewCandidateActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import rcboxserver.StubServer;

/** Job 7: creating a candidate from home's add button, the duplicate answer, and editing. */
@RunWith(RobolectricTestRunner.class)
public class CreateCandidateTest {
    // rows of ll_item_parent: name, sex, work years, city, degree, company, position, phone, email, remark
    private static final int NAME = 0, SEX = 1, YEARS = 2, CITY = 3, DEGREE = 4, COMPANY = 5, TITLE = 6, PHONE = 7, EMAIL = 8, REMARK = 9;
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a new login, so server-side state does not carry over
        // between tests; tearDown stops the server.
        server = TestSupport.startServer();
        TestSupport.login(server, "13900139007");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickersChecksAndCreate() throws Exception {
        CreateNewCandidateActivity c = openCreate();
        // The returned text is what the field shows after the wheel is confirmed, so a wrong
        // mapping from wheel index to label fails here.
        assertEquals("女", pick(c, SEX, 2));
        assertEquals("20年以上工作经验", pick(c, YEARS, 21));
        assertEquals("本科", pick(c, DEGREE, 2));
        // The city field opens a two-wheel address dialog instead of a single wheel, so pick
        // cannot be used for it.
        touch(field(c, CITY));
        Dialog address = ShadowDialog.getLatestDialog();
        turn(address.findViewById(R.id.np_province), 4); // 河北: its cities replace 北京市
        turn(address.findViewById(R.id.np_city), 1);
        address.findViewById(R.id.tv_wheel_sure).performClick();
        assertEquals("唐山市", field(c, CITY).getText().toString());

        // A phone without a name is refused with the message that name and phone must not be
        // empty.
        field(c, PHONE).setText("13811112222");
        assertEquals("姓名和手机号不能为空", submit(c));
        field(c, NAME).setText("赵六");
        // Ten digits: the phone check refuses it.
        field(c, PHONE).setText("1381111222");
        assertEquals("请输入正确的手机号", submit(c));
        field(c, PHONE).setText("13811112222");
        // An address without a dotted domain and one without an @ are both refused by the email
        // check.
        field(c, EMAIL).setText("zhao@liu");
        assertEquals("请输入正确的邮箱地址", submit(c));
        field(c, EMAIL).setText("z");
        assertEquals("请输入正确的邮箱地址", submit(c));
        field(c, EMAIL).setText("zhao@liu.com");
        // A remark of only whitespace is refused, while an empty remark is accepted, so the remark
        // is optional but may not be blank.
        field(c, REMARK).setText("  \n");
        assertEquals("请填写备注内容", submit(c));
        field(c, REMARK).setText("");
        field(c, COMPANY).setText("腾讯");
        // The refusals above toast during the click; success comes only after the server answers,
        // so its toast is awaited.
        submit(c);
        TestSupport.waitForToast("新建候选人成功");
        assertTrue(c.isFinishing());
        // The new-candidates list is read back from the server, with the candidate just created
        // expected first.
        JSONObject made = listNew().getJSONArray("recordList").getJSONObject(0);
        assertEquals("赵六", made.getString("realName"));
        // The server stores values rather than labels: the sex, years, degree and city picks
        // arrive as the values asserted here.
        assertEquals("F", made.getString("gender"));
        assertEquals(21, made.getIntValue("yearExpr"));
        assertEquals(4, made.getIntValue("degree"));
        assertEquals(130200, made.getIntValue("city"));
        assertEquals("zhao@liu.com", made.getString("email"));
        assertEquals("腾讯", made.getString("company"));
    }

    @Test
    public void sameMobileOffersViewOrOverwrite() throws Exception {
        // Seeds a candidate with the same mobile through the API, so the screen's submit meets a
        // duplicate.
        api("/candidate/new", "realName=赵六&mobile=13811112222&gender=M&update=0");
        CreateNewCandidateActivity c = openCreate();
        field(c, NAME).setText("赵小六");
        field(c, PHONE).setText("13811112222");
        field(c, TITLE).setText("测试经理");
        submit(c);
        // The duplicate answer arrives asynchronously as a dialog saying the candidate already
        // exists.
        Dialog dialog = waitForDialogTitled("该候选人已存在");
        // Item 1 opens the existing record's detail instead of saving.
        assertEquals("查看已有候选人", chooseItem(dialog, 1));
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(CandidateDetailActivity.class.getName(), detail.getComponent().getClassName());
        String sn = detail.getStringExtra("candidateSn");
        // The detail intent carries the serial of the candidate already on the server, not a new
        // one.
        assertEquals(listNew().getJSONArray("recordList").getJSONObject(0).getString("candidateSn"), sn);

        // The form is still filled, so submitting again brings back the same dialog.
        submit(c);
        // Item 0 overwrites, which updates the seeded record in place instead of adding a second
        // one.
        assertEquals("覆盖已有候选人", chooseItem(waitForDialogTitled("该候选人已存在"), 0));
        TestSupport.waitForToast("新建候选人成功");
        assertEquals(1, listNew().getIntValue("totalCount"));
        JSONObject now = api("/candidate/detail", "candidateSn=" + sn).getJSONObject("data");
        assertEquals("赵小六", now.getString("realName"));
        assertEquals("测试经理", now.getString("title"));
        // The overwritten values are kept in histories, whose first entry holds the name from
        // before the overwrite.
        assertEquals("赵六", now.getJSONArray("histories").getJSONObject(0).getString("realName"));
    }

    /** Edit mode from the detail page's edit button: fields filled, a change saved, the detail refreshed. */
    @Test
    public void editFromDetailSaves() throws Exception {
        String sn = api("/candidate/new", "realName=赵六&mobile=13811112222&gender=M&degree=5&company=腾讯&update=0")
                .getJSONObject("data").getString("candidateSn");
        // launch only starts the intent; build turns the intent recorded on home into a running
        // detail activity.
        CandidateDetailActivity.launch(home, sn);
        CandidateDetailActivity d = build(home, CandidateDetailActivity.class);
        // Waits for the detail's network load to fill in the company line.
        TestSupport.waitUntil("detail", () -> "腾讯".equals(text(d.findViewById(R.id.tv_candidate_last_company))));
        api("/candidate/update", "candidateSn=" + sn + "&degree=6"); // changed since the detail page loaded
        d.findViewById(R.id.tv_right_click).performClick();
        CreateNewCandidateActivity c = build(d, CreateNewCandidateActivity.class);
        assertEquals("编辑候选人", text(c.findViewById(R.id.tv_title)));
        assertEquals("赵六", field(c, NAME).getText().toString());
        assertEquals("男", field(c, SEX).getText().toString());
        // The edit form must refetch the candidate instead of reusing the detail page's data: the
        // degree of 6 written behind the detail page's back appears only after a fresh load.
        TestSupport.waitUntil("refetched", () -> "博士".equals(field(c, DEGREE).getText().toString()));
        field(c, COMPANY).setText("阿里巴巴");
        submit(c);
        TestSupport.waitForToast("候选人信息已更新");
        JSONObject saved = api("/candidate/detail", "candidateSn=" + sn).getJSONObject("data");
        assertEquals("阿里巴巴", saved.getString("company"));
        // The degree from the direct update survives the edit save, so the save sent the refetched
        // value and not the stale one.
        assertEquals(6, saved.getIntValue("degree"));
        // Editing updates the record and adds no candidate.
        assertEquals(1, listNew().getIntValue("totalCount"));
        // The detail page under the edit screen shows the saved company once the save is done.
        assertEquals("阿里巴巴", text(d.findViewById(R.id.tv_candidate_last_company)));
    }

    // ---------------------------------------------------------------- helpers

    private CreateNewCandidateActivity openCreate() {
        // The floating add button on home opens the screen in create mode, as its title shows.
        home.findViewById(R.id.fab_button).performClick();
        CreateNewCandidateActivity c = build(home, CreateNewCandidateActivity.class);
        assertEquals("新建候选人", text(c.findViewById(R.id.tv_title)));
        return c;
    }

    private static <T extends Activity> T build(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // built only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static EditText field(Activity c, int row) {
        // The input of each row is its second child, and the row order follows the constants
        // above.
        return (EditText) ((ViewGroup) ((ViewGroup) c.findViewById(R.id.ll_item_parent)).getChildAt(row)).getChildAt(1);
    }

    private static void touch(EditText field) {
        // Picker fields are opened by a synthetic ACTION_UP touch at (1,1), not by performClick.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The user turns the wheel to value (the listener hears it, as with a fling). */
    private static void turn(NumberPicker picker, int value) {
        // Calls NumberPicker's hidden setValueInternal with notify set to true so the value-change
        // listener fires; the public setValue does not notify listeners.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Opens the field's wheel, turns it to position, confirms; returns the field's text. */
    private static String pick(Activity c, int row, int position) {
        touch(field(c, row));
        // The wheel dialog is the most recent dialog, created by the touch.
        Dialog wheel = ShadowDialog.getLatestDialog();
        turn(wheel.findViewById(R.id.np_wheel_options), position);
        wheel.findViewById(R.id.tv_wheel_sure).performClick();
        return field(c, row).getText().toString();
    }

    /** Presses submit; returns the refusal toast, if any. */
    private static String submit(Activity c) {
        // Clearing earlier toasts keeps an old toast from being mistaken for this press's refusal.
        ShadowToast.reset();
        c.findViewById(R.id.btn_submit).performClick();
        return TestSupport.latestToast();
    }

    private static Dialog waitForDialogTitled(String title) throws Exception {
        // The title view is checked before it is read, because the latest dialog may be a wheel or
        // another dialog without a title.
        TestSupport.waitUntil("dialog " + title, () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.title) != null
                && title.equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.title))));
        return ShadowDialog.getLatestDialog();
    }

    private static String chooseItem(Dialog dialog, int i) {
        // The choice list is the first child of the dialog's custom area, and each item's text
        // view is the first child of its row.
        ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        TextView item = (TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
        item.performClick();
        return item.getText().toString();
    }

    private static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Offset 0 reads the first page of the new-candidates list, whose data holds totalCount and
     * recordList.
     */
    private JSONObject listNew() throws Exception {
        return api("/candidate/listNew", "offset=0").getJSONObject("data");
    }

    /**
     * Posts a form straight to the stub server with the authorization header the logged-in app
     * would send, and parses the JSON answer.
     */
    private JSONObject api(String path, String form) throws Exception {
        return JSON.parseObject(TestSupport.post(server.getBaseUrl() + path, form,
                RCBoxApplication.getApplication().getDefaultHeader().get("authorization")));
    }
}
