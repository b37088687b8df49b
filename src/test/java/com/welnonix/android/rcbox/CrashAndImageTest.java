/*
 * Robolectric tests for two behaviours. The first is a crash handler that writes an uncaught
 * exception to a crash log file and then passes it on to the handler that was the default before
 * it. The second is a popup that shows a list of images full size in a ViewPager, switches the
 * activity to fullscreen, and closes when the image is tapped. The crash test replaces the
 * JVM-wide default handler for a while, so its finally block must restore the chain before other
 * tests run.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welnonix.android.rcbox.application.CrashHandler;
import com.welnonix.android.rcbox.uiController.publicUse.BrowserActivity;
import com.welnonix.android.rcbox.utils.storage.StorageType;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;
import com.welnonix.android.rcbox.widget.other.ShowFullSizeImagePW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 12 (an uncaught exception goes to the crash log and on) and 13 (full-size images). */
@RunWith(RobolectricTestRunner.class)
public class CrashAndImageTest {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // A one-element array lets the lambda handler record the exception, since a lambda may
        // only capture effectively final locals.
        Throwable[] handedOn = new Throwable[1];
        try {
            // Installed before CrashHandler.init, so the assertion on handedOn relies on
            // CrashHandler passing the exception to the handler that was default when init ran.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            CrashHandler.init(RuntimeEnvironment.getApplication());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // The uncaught handler runs on the dying thread before it ends, so once join returns
            // handedOn has been set.
            crashing.join();
        } finally { // back to the chain the application set up at the JVM's first start
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.init(RuntimeEnvironment.getApplication());
        }
        assertEquals("boom", handedOn[0].getMessage());
        String path = StorageUtil.getReadPath("app_crash_log.txt", StorageType.TYPE_LOG);
        assertNotNull(path);
        String log = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        // The log must hold the header text and the top stack frame of the very exception that was
        // handed on, which ties the file entry to this crash; the log itself is the failure
        // message.
        assertTrue(log, log.contains("APP CRASH INFO") && log.contains(handedOn[0].getStackTrace()[0].toString()));
    }

    @Test
    public void fullSizeImagesShowAndCloseOnTap() throws Exception {
        Activity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The same bundled drawable is listed twice, which gives the two-page list checked below.
        String image = "drawable://" + R.drawable.image_no_view_history;
        View anchor = activity.findViewById(R.id.web_view);
        // Index 1 is the page shown first, as getCurrentItem confirms.
        ShowFullSizeImagePW.showFullSize(activity, Arrays.asList(image, image), anchor, 1);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewPager pager = (ViewPager) window.getContentView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager adds its page views after layout, so the test polls until both are attached
        // before inspecting a child.
        TestSupport.waitUntil("pages", () -> pager.getChildCount() == 2);
        ImageView photo = pager.getChildAt(0).findViewById(R.id.photoView);
        View loading = pager.getChildAt(0).findViewById(R.id.loading);
        // The loading indicator hides once the image is in place, after which the ImageView must
        // hold a bitmap.
        TestSupport.waitUntil("image shown", () -> loading.getVisibility() == View.GONE);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // A tap on the image must dismiss the popup and clear the fullscreen flag that was set
        // when it opened.
        photo.performClick();
        assertFalse(window.isShowing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The tap created no new popup: the latest one is still the window that was dismissed.
        assertSame(window, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
