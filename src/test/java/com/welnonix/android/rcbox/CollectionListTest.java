/*
 * Drives the collection list and the created-candidates list, both reached from the account page.
 * Data is prepared through the stub server's API with the logged-in user's token. The tests then
 * open the list activity from the intent the account row starts, and act on rows through their
 * swipe menus. They check the title count, the row order and toasts, and call the server again to
 * confirm that the change landed.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.eventsManager.CandidateEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;
import com.welnonix.android.rcbox.uiController.candidate.CreateNewCandidateActivity;
import com.welnonix.android.rcbox.uiController.mine.AccountActivity;
import com.welnonix.android.rcbox.uiController.mine.CollectionAndNewCandidateListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rcboxserver.StubServer;

/** Jobs 8 and 9: the collection list and the created list, opened from the account page. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {
    private StubServer server;
    /**
     * Saved once after login and sent with every direct API call in these tests.
     */
    private String auth;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "13900139008");
        auth = RCBoxApplication.getApplication().getDefaultHeader().get("authorization");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String api(String path, String form) throws Exception {
        return TestSupport.post(server.getBaseUrl() + path, form, auth);
    }

    /** Opens the list through the account page's row, as the app does. */
    private CollectionAndNewCandidateListActivity open(AccountActivity account, int itemId) {
        // Builds the list activity from the intent the account row starts, so the same extras
        // choose between collection and created mode.
        account.findViewById(itemId).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        return Robolectric.buildActivity(CollectionAndNewCandidateListActivity.class, next).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshAutoAndSwipeListView) a.findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView))
                .getRefreshableView();
    }

    private static int rows(ListView list) {
        // Counts data rows only, so a loading footer or a header does not shift the numbers.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ViewGroup row(ListView list, int n) {
        // A 40000-pixel height leaves room for every row of a 16-row list, so any index has a
        // laid-out child.
        int exactly = View.MeasureSpec.EXACTLY; // tall enough for every row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(40000, exactly));
        list.layout(0, 0, 1080, 40000);
        // Same mapping as in the detail test: the adapter position is shifted by the headers and
        // the first visible position.
        return (ViewGroup) list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /**
     * Child 1 of a row is the swipe menu, and item picks a button inside it.
     */
    private static void clickMenu(ListView list, int n, int item) {
        ((ViewGroup) row(list, n).getChildAt(1)).getChildAt(item).performClick();
    }

    private static String name(ListView list, int n) {
        // Child 0 is the row's content view, which holds the name.
        return ((TextView) row(list, n).getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void collectionListPagesAndUncollectsWithConfirm() throws Exception {
        // Collects 16 candidates, one more than the 15 rows the first page loads.
        for (int id = 10001; id <= 10016; id++) {
            api("/collection/collect", "candidateSn=" + id + "_1");
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        CollectionAndNewCandidateListActivity page = open(account, R.id.account_item_collection);
        ListView list = list(page);
        // The title joins the label with the server's total, so it shows 16 while only 15 rows are
        // loaded.
        TestSupport.waitUntil("first page", () -> "我的收藏16".equals(title(page)));
        assertEquals(15, rows(list));
        // The last one collected, 10016_1, comes first, as the server check after the uncollect
        // confirms.
        assertEquals("郭静", name(list, 0)); // latest collected first

        // Selecting the last position scrolls to the end, which loads the second page with the one
        // remaining row.
        list.setSelection(list.getCount() - 1);
        TestSupport.waitUntil("second page", () -> rows(list) == 16);
        assertEquals("张伟", name(list, 15));

        // On the collection list, menu item 0 uncollects only after the confirm dialog's positive
        // button is pressed.
        clickMenu(list, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitUntil("uncollected", () -> "我的收藏15".equals(title(page)));
        // The row count drops back to 15, and the next candidate moves up to row 0.
        assertEquals(15, rows(list));
        assertEquals("胡军", name(list, 0));
        assertEquals("已取消收藏", TestSupport.latestToast());
        assertFalse(api("/collection/list", "offset=0").contains("10016_1"));
        assertTrue(api("/collection/list", "offset=0").contains("\"totalCount\":15"));

        // A candidate created meanwhile is not collected: the list and its count stay.
        UIEventsObservable.getInstance().postEvent(CandidateEventsSubscriber.class, "action_created_candidate", new CandidateBean(), null);
        // A created-candidate event must not add a row or change the count on the collection list.
        assertEquals("我的收藏15", title(page));
        assertEquals(15, rows(list));
    }

    @Test
    public void createdListEditsAndDeletes() throws Exception {
        // Creates two candidates through the API; the second one created shows first in the list.
        api("/candidate/new", "realName=甲&mobile=13700000001&update=0");
        api("/candidate/new", "realName=乙&mobile=13700000002&update=0");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView count = (TextView) account.findViewById(R.id.tv_resume_count);
        // The account page's resume total includes the two just created; this waits until the
        // profile has loaded.
        TestSupport.waitUntil("profile", () -> "人才库共有27份简历".equals(count.getText().toString()));
        CollectionAndNewCandidateListActivity page = open(account, R.id.account_item_new_candidate);
        ListView list = list(page);
        TestSupport.waitUntil("list", () -> "我的新建人选2".equals(title(page)));
        assertEquals("乙", name(list, 0));

        // On the created list, menu item 0 opens the editor and passes the row's candidate as the
        // old data.
        clickMenu(list, 0, 0);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateNewCandidateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("乙", ((CandidateBean) edit.getSerializableExtra("candidateBeanOldData")).realName);
        CreateNewCandidateActivity editor = Robolectric.buildActivity(CreateNewCandidateActivity.class, edit).setup().get();
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.ll_item_parent)).getChildAt(0);
        // The editor's first item row holds the name field, prefilled from the candidate it was
        // given.
        assertEquals("乙", ((EditText) firstRow.getChildAt(1)).getText().toString());

        // Menu item 1 on row 1 deletes candidate 甲 directly, and the test presses no confirm
        // button.
        clickMenu(list, 1, 1);
        TestSupport.waitUntil("deleted", () -> "我的新建人选1".equals(title(page)));
        assertEquals(1, rows(list));
        assertEquals("乙", name(list, 0));
        assertEquals("删除成功", TestSupport.latestToast());
        assertFalse(api("/candidate/listNew", "offset=0").contains("甲"));
        // Runs queued main-thread work so the account page, still alive behind the list, shows the
        // lowered total.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("人才库共有26份简历", count.getText().toString());
    }
}
