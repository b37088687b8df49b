package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;

import com.welnonix.android.rcbox.uiController.search.CandidateSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import rcboxserver.StubServer;

/** SearchHistoryPane's rules: at most 7 entries (the oldest goes), a repeated keyword kept once on top. */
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
        TestSupport.login(server, "13800138004");
        CandidateSearchActivity a = Robolectric.buildActivity(CandidateSearchActivity.class).setup().get();
        for (String k : List.of("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8")) {
            SearchTest.search(a, k);
        }
        assertEquals(List.of("k8", "k7", "k6", "k5", "k4", "k3", "k2"), SearchTest.historyItems(a));

        // A keyword searched again moves to the top; at the limit nothing else is dropped.
        SearchTest.search(a, "k5");
        assertEquals(List.of("k5", "k8", "k7", "k6", "k4", "k3", "k2"), SearchTest.historyItems(a));

        // So does a picked entry.
        SearchTest.history(a).getAdapter().getView(6, null, SearchTest.history(a)).performClick();
        SearchTest.await(a);
        assertEquals(List.of("k2", "k5", "k8", "k7", "k6", "k4", "k3"), SearchTest.historyItems(a));
    }
}
