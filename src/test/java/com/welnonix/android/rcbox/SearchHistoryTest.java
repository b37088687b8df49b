/*
 * Checks the keyword history of CandidateSearchActivity through SearchTest's static helpers. It
 * reads entries from the history ListView's adapter in display order, newest first. Each test logs
 * in its own phone, so no history carries over from another account. The second test reports
 * storage as unmounted after StorageUtil is initialised, to show the history then lives only in
 * memory.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.welnonix.android.rcbox.uiController.search.CandidateSearchActivity;
import com.welnonix.android.rcbox.uiController.search.SearchHistoryPane;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.List;

import rcboxserver.StubServer;

/** SearchHistoryPane's rules: at most 7 entries (the oldest goes), a repeated keyword kept once on top; its panel; no storage. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void limitAndDeduplication() throws Exception {
        // A phone no other test uses, so the history starts empty.
        TestSupport.login(server, "13800138004");
        CandidateSearchActivity a = Robolectric.buildActivity(CandidateSearchActivity.class).setup().get();
        for (String k : List.of("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8")) {
            SearchTest.search(a, k);
        }
        // Eight searches against a limit of seven: k1, the oldest, is dropped.
        assertEquals(List.of("k8", "k7", "k6", "k5", "k4", "k3", "k2"), SearchTest.historyItems(a));

        // A keyword searched again moves to the top; at the limit nothing else is dropped.
        SearchTest.search(a, "k5");
        // k5 moves from fourth to first; the count stays seven, so k2 is kept.
        assertEquals(List.of("k5", "k8", "k7", "k6", "k4", "k3", "k2"), SearchTest.historyItems(a));

        // So does a picked entry.
        SearchTest.history(a).getAdapter().getView(6, null, SearchTest.history(a)).performClick();
        SearchTest.await(a);
        assertEquals(List.of("k2", "k5", "k8", "k7", "k6", "k4", "k3"), SearchTest.historyItems(a));

        // A panel emptied while open still closes.
        SearchHistoryPane pane = ReflectionHelpers.getField(a, "searchHistoryPane");
        ListView history = SearchTest.history(a);
        pane.showOrHidePane(true);
        // 400 ms of looper time lets the opening animation give the list a height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(history.getHeight() > 0);
        // getCount is read again each pass, since every delete shrinks the adapter.
        while (history.getAdapter().getCount() > 0) {
            history.getAdapter().getView(0, null, history).findViewById(R.id.iv_del_history).performClick();
        }
        pane.showOrHidePane(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A height of 0 shows the close ran even though no entries remained.
        assertEquals(0, history.getHeight());
    }

    /** Storage that gives no path: the history starts empty and is not kept, and the page goes on. */
    @Test
    public void storageNotReadyKeepsNoHistory() throws Exception {
        TestSupport.login(server, "13800138005");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtil.init(RuntimeEnvironment.getApplication(), null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<CandidateSearchActivity> page = Robolectric.buildActivity(CandidateSearchActivity.class).setup();
        SearchTest.search(page.get(), "k1");
        // Within the same page the search is still listed in memory.
        assertEquals(List.of("k1"), SearchTest.historyItems(page.get()));
        page.pause().stop().destroy();
        // A new page for the same user starts empty, so nothing was kept when the first page was
        // destroyed.
        assertEquals(List.of(), SearchTest.historyItems(Robolectric.buildActivity(CandidateSearchActivity.class).setup().get()));
    }
}
