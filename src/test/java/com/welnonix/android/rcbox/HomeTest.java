/*
 * Drives HomeActivity under Robolectric against a StubServer that setUp starts and then logs one
 * phone into, so the UI and the direct API calls act as the same user. View history is created by
 * calling the candidate detail API directly. It is then checked through the list's rows and
 * against the server's own history pages. The row helpers turn a data-row index into a visible
 * child of the ListView, allowing for header views and scroll position. They idle the main looper
 * first so pending layout is applied.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.uiController.candidate.CandidateDetailActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.search.CandidateSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rcboxserver.StubServer;

/** Job 4: the home page's view history list, its swipe menu, row click and search area. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also calls URLConst.init, so it must run before login, which posts to
        // URLConst.URL_LOGIN.
        server = TestSupport.startServer();
        TestSupport.login(server, "13800138001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the authorization header the app stored at login, so the server answers for the
     * logged-in user.
     */
    static String api(String url, String form) throws Exception {
        return TestSupport.post(url, form,
                RCBoxApplication.getApplication().getDefaultHeader().get("authorization"));
    }

    /** The row view of data row n (child 0 = the adapter's view, child 1 = the menu). */
    static ViewGroup row(ListView list, int n) {
        // getChildAt only covers laid-out, visible rows; idling first applies any pending adapter
        // change or scroll.
        shadowOf(Looper.getMainLooper()).idle();
        // Data row n sits at adapter position n plus the header count; subtracting the first
        // visible position gives the child index. For example, with two headers and position 2 at
        // the top, data row 0 is child 0.
        return (ViewGroup) list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Swipe menu item i of data row n. */
    static TextView menu(ListView list, int n, int i) {
        return (TextView) ((ViewGroup) row(list, n).getChildAt(1)).getChildAt(i);
    }

    static String name(ListView list, int n) {
        return ((TextView) row(list, n).getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    static int dataRows(ListView list) {
        // ListView.getCount includes headers and footers. For example, a count of 14 with one
        // header and one footer leaves 12 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private int serverViews() throws Exception {
        // The UI's first page holds 10 rows, so offsets 0 and 10 cover all 12 views this test
        // creates.
        return JSON.parseObject(api(URLConst.URL_CANDIDATE_VIEW_HISTORY, "offset=0")).getJSONArray("data").size()
                + JSON.parseObject(api(URLConst.URL_CANDIDATE_VIEW_HISTORY, "offset=10")).getJSONArray("data").size();
    }

    private static ListView list(HomeActivity home) {
        // The adapter, headers and empty view live on the inner ListView, not on the
        // pull-to-refresh wrapper.
        return ((PullToRefreshAutoAndSwipeListView) home.findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView))
                .getRefreshableView();
    }

    private static String started(HomeActivity home) {
        // getNextStartedActivity consumes the intent, so each call returns the next started
        // screen.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void viewHistoryListMenuClickAndSearch() throws Exception {
        // No history yet: the empty view's search area opens the search.
        HomeActivity empty = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the loading view to hide makes the empty view the result of a finished load
        // with no history.
        TestSupport.waitUntil("first load", () -> !empty.findViewById(R.id.loading_view).isShown());
        list(empty).getEmptyView().findViewById(R.id.tv_down_search).performClick();
        assertEquals(CandidateSearchActivity.class.getName(), started(empty));

        // Each detail request records a view; ids 10001 to 10012 give 12 entries, the newest
        // (10012_1) listed first.
        for (int id = 10001; id <= 10012; id++) {
            api(URLConst.URL_CANDIDATE_DETAIL, "candidateSn=" + id + "_1");
        }
        // A new activity is built so its first load sees all 12 views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = list(home);
        TestSupport.waitUntil("first page", () -> dataRows(list) == 10);
        assertEquals("孙丽", name(list, 0));
        assertEquals("徐强", name(list, 1));

        // The end of the list loads the next page.
        row(list, 0);
        // Scrolling to the last position reaches the list's end, which makes it load the page at
        // offset 10.
        list.setSelection(list.getCount() - 1);
        TestSupport.waitUntil("next page", () -> { row(list, 0); return dataRows(list) == 12; });
        // Newest first, so data row 11 is the earliest view, 10001_1.
        assertEquals("张伟", name(list, 11));
        list.setSelection(2); // data row 0 on top, headers scrolled away

        // Menu item 0 collects, then uncollects.
        assertEquals("收藏", menu(list, 0, 0).getText().toString());
        // Row 0 is 10012_1, which the collection list is then checked for.
        menu(list, 0, 0).performClick();
        TestSupport.waitForToast("已收藏");
        assertEquals("取消收藏", menu(list, 0, 0).getText().toString());
        assertTrue(api(URLConst.URL_CANDIDATE_COLLECTION_LIST, "offset=0").contains("10012_1"));
        menu(list, 0, 0).performClick();
        TestSupport.waitForToast("已取消收藏");
        assertEquals("收藏", menu(list, 0, 0).getText().toString());
        assertFalse(api(URLConst.URL_CANDIDATE_COLLECTION_LIST, "offset=0").contains("10012_1"));

        // Menu item 1 removes the row from the history.
        menu(list, 0, 1).performClick();
        TestSupport.waitForToast("已移除浏览记录");
        // The list drops the row locally, and the server's two pages also count 11.
        assertEquals(11, dataRows(list));
        assertEquals("徐强", name(list, 0));
        assertEquals(11, serverViews());

        // A row click opens that candidate's detail; the header's search area opens the search.
        row(list, 0).getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CandidateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10011_1", detail.getStringExtra("candidateSn"));
        // Position 0 brings the header back on screen; row idles so that it is laid out as child
        // 0.
        list.setSelection(0);
        row(list, 0);
        list.getChildAt(0).findViewById(R.id.tv_down_search).performClick();
        assertEquals(CandidateSearchActivity.class.getName(), started(home));
    }
}
