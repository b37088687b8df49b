/*
 * Drives CandidateSearchActivity under Robolectric against a StubServer started for each test. It
 * checks keyword search, the history list, the advanced filter and paging. The expected names come
 * from the server's first page for the same query, fetched through HomeTest.api. Because of that,
 * the assertions follow the server's data rather than a fixed list. search sets the keyword, fires
 * the keyboard's search action and waits for the loading view to hide. names and historyItems bind
 * rows through the adapter's getView, so rows that are off screen count as well. SearchHistoryTest
 * reuses these static helpers.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAutoAndSwipeListView;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.uiController.search.CandidateSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rcboxserver.StubServer;

/** Job 5: keyword search with its count hint, the per-user history, the advanced filter, paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ListView list(CandidateSearchActivity a) {
        return ((PullToRefreshAutoAndSwipeListView) a.findViewById(R.id.pull_to_refresh_auto_swipe_menu_listView))
                .getRefreshableView();
    }

    /** The names of all data rows, as the list's adapter binds them. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // dataRows excludes headers and footers, and the loop offsets each index by the header
        // count to reach the data rows.
        for (int i = 0; i < HomeTest.dataRows(list); i++) {
            View row = adapter.getView(i + list.getHeaderViewsCount(), null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The names of the first page the server gives for this query. */
    static List<String> serverNames(String form) throws Exception {
        List<String> names = new ArrayList<>();
        // Only offset 0 is read, so at most one page of names comes back; each record's realName
        // is taken from data.recordList.
        for (Object c : JSON.parseObject(HomeTest.api(URLConst.URL_CANDIDATE_SEARCH_LIST, form + "&offset=0"))
                .getJSONObject("data").getJSONArray("recordList")) {
            names.add(((JSONObject) c).getString("realName"));
        }
        return names;
    }

    static void await(CandidateSearchActivity a) throws Exception {
        // The loading view hides once the answer has been bound to the list.
        TestSupport.waitUntil("search", () -> !a.findViewById(R.id.loading_view).isShown());
    }

    static void search(CandidateSearchActivity a, String keyword) throws Exception {
        EditText key = (EditText) a.findViewById(R.id.et_keyword);
        key.setText(keyword);
        // IME_ACTION_SEARCH is the action the keyboard's search key sends, so the activity
        // searches as if the user pressed it.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(a);
    }

    static ListView history(CandidateSearchActivity a) {
        return (ListView) a.findViewById(R.id.history_list_container_parent);
    }

    static List<String> historyItems(CandidateSearchActivity a) {
        List<String> items = new ArrayList<>();
        ListView h = history(a);
        for (int i = 0; i < h.getAdapter().getCount(); i++) {
            // A null convertView makes getView build a fresh row for each entry.
            items.add(((TextView) h.getAdapter().getView(i, null, h).findViewById(R.id.tv_item_value)).getText().toString());
        }
        return items;
    }

    private static void pick(CandidateSearchActivity a, int keyId, int position) {
        // Clicking the key field opens a wheel dialog, which getLatestDialog then returns.
        a.findViewById(keyId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_wheel_options)).setValue(position);
        // The sure button applies the wheel's value to the filter field.
        dialog.findViewById(R.id.tv_wheel_sure).performClick();
    }

    private static void pass(int millis) {
        // Advances the looper's clock so panel animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void keywordHistoryAdvancedAndPaging() throws Exception {
        // The history is kept per user, so the same phone logs in again at the end to get it back.
        TestSupport.login(server, "13800138002");
        // The controller is kept so this page can be destroyed before the user switches.
        ActivityController<CandidateSearchActivity> first = Robolectric.buildActivity(CandidateSearchActivity.class).setup();
        CandidateSearchActivity a = first.get();
        ListView list = list(a);

        // Keyword search: the matching candidates and the count hint with the number coloured.
        search(a, "工程师");
        assertEquals(serverNames("sw=工程师"), names(list));
        assertEquals(9, names(list).size());
        // Adapter position 0 is the count hint header, not a candidate row.
        Spanned hint = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)).getText();
        assertEquals("共找到9份符合条件简历", hint.toString());
        ForegroundColorSpan span = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        // Three characters come before the count, and the count 9 has one digit, so the coloured
        // span is [3, 4).
        assertEquals(3, hint.getSpanStart(span));
        assertEquals(4, hint.getSpanEnd(span));

        // History: searches are added; a picked item searches again; a deleted item goes.
        search(a, "京东");
        // Newest first: the second search is on top.
        assertEquals(List.of("京东", "工程师"), historyItems(a));
        // Position 1 is the older keyword; clicking it refills the keyword field, searches, and
        // moves the entry to the top.
        history(a).getAdapter().getView(1, null, history(a)).performClick();
        await(a);
        assertEquals("工程师", ((EditText) a.findViewById(R.id.et_keyword)).getText().toString());
        assertEquals(serverNames("sw=工程师"), names(list));
        assertEquals(List.of("工程师", "京东"), historyItems(a));
        search(a, "阿里巴巴");
        // The last search is on top, so deleting position 0 removes it and leaves the earlier two.
        history(a).getAdapter().getView(0, null, history(a)).findViewById(R.id.iv_del_history).performClick();
        assertEquals(List.of("工程师", "京东"), historyItems(a));

        // Advanced filter: degree and work years by their wheels, company typed.
        a.findViewById(R.id.tv_open_or_close).performClick();
        // 400 ms lets the advanced panel finish opening before its fields are clicked.
        pass(400);
        pick(a, R.id.tv_key_degree, 3);
        pick(a, R.id.tv_key_work_years, 2);
        ((EditText) a.findViewById(R.id.et_key_company)).setText("阿里巴巴");
        a.findViewById(R.id.tv_sure).performClick();
        pass(400);
        await(a);
        // The keyword field still holds the last typed search, so it is sent together with the
        // filter. The query expects degree=4 for wheel position 3 and work years 3 to 5 for
        // position 2.
        assertEquals(serverNames("sw=阿里巴巴&degree=4&exprStart=3&exprEnd=5&company=阿里巴巴"), names(list));
        assertEquals(List.of("刘洋"), names(list));

        // A typed search after it searches the keyword alone; an empty one pages through all 25.
        search(a, "工程师");
        // A typed search drops the advanced filter and sends the keyword only.
        assertEquals(serverNames("sw=工程师"), names(list));
        search(a, "");
        // An empty keyword lists all candidates, 20 to a page.
        assertEquals(20, HomeTest.dataRows(list));
        list.setSelection(list.getCount() - 1);
        // Scrolling to the end loads the second page: 20 + 5 = 25.
        TestSupport.waitUntil("next page", () -> HomeTest.dataRows(list) == 25);
        // serverNames reads only offset 0, so just the first 20 names can be compared.
        assertEquals(serverNames("sw=").subList(0, 20), names(list).subList(0, 20));

        // The history belongs to the user: another one sees none, the first gets it back.
        first.pause().stop().destroy();
        TestSupport.login(server, "13800138003");
        // Another user's page shows no history.
        assertEquals(List.of(), historyItems(Robolectric.buildActivity(CandidateSearchActivity.class).setup().get()));
        TestSupport.login(server, "13800138002");
        // The first user's two entries return, and the deleted one stays gone.
        assertEquals(List.of("工程师", "京东"), historyItems(Robolectric.buildActivity(CandidateSearchActivity.class).setup().get()));
    }
}
