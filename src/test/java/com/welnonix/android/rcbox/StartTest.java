package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.publicUse.GuidePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rcboxserver.StubServer;

/** Job 1: the manifest's launcher shows the guide on a first start, then routes to login or home; later starts route at once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    private static GuidePageActivity launcher() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(GuidePageActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(GuidePageActivity.class, start).setup().get();
    }

    /** Swipes through the guide to its last page and clicks the button shown there; returns the next screen. */
    private static String throughGuide(GuidePageActivity guide) {
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        assertEquals(View.GONE, enter.getVisibility());
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());
        return shadowOf(guide).getNextStartedActivity().getComponent().getClassName();
    }

    /** A later start shows no pages and routes at once; returns the next screen. */
    private static String laterStart() {
        GuidePageActivity again = launcher();
        assertTrue(again.isFinishing());
        return shadowOf(again).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        assertEquals(LoginActivity.class.getName(), throughGuide(launcher()));
        assertEquals(LoginActivity.class.getName(), laterStart());
    }

    @Test
    public void withStoredUserGuideLeadsHome() throws Exception {
        TestSupport.login(server, "13800138000");
        assertEquals(HomeActivity.class.getName(), throughGuide(launcher()));
        assertEquals(HomeActivity.class.getName(), laterStart());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
    }
}
