package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.uiController.publicUse.GuidePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rcboxserver.StubServer;

/** Job 1: the manifest's launcher routes through the guide to login, or home with a stored user. */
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

    @Test
    public void firstStartShowsGuideThenLogin() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        guide.findViewById(R.id.btn_guide_enter).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartWithStoredUserGoesHome() throws Exception {
        TestSupport.login(server, "13800138000");
        Robolectric.buildActivity(GuidePageActivity.class).setup().get().findViewById(R.id.btn_guide_enter).performClick();
        GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(false, home.isFinishing());
    }
}
