/*
 * Robolectric tests of DownLoadTool, the singleton file downloader, run against a stub server. A
 * recording subscriber registered in setUp turns callbacks into strings in events, and each test
 * waits for an expected string before asserting the whole sequence. The local helper rebuilds the
 * expected file path from the download directory, the 32-digit hex MD5 of the full URL and a
 * suffix, so a change in naming shows up as an event that never arrives. tearDown must unregister
 * the recorder because the tool is shared across tests.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.network.fileload.DownLoadTool;
import com.welnonix.android.rcbox.network.fileload.FileLoadSubscriber;
import com.welnonix.android.rcbox.utils.storage.StorageType;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rcboxserver.StubServer;

/** DownLoadTool: the MD5 naming, the guard against a second download of a URL, listeners, the failure paths. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadToolTest {
    private StubServer server;
    private final List<String> events = new ArrayList<>();
    private final FileLoadSubscriber recorder = new FileLoadSubscriber() {
        public void onFileLoadSuccess(String url, String path) { events.add("ok " + path); }
        public void onFileLoadFailed(String url, int code, String msg) { events.add("failed " + code); }
        // Progress callbacks are not recorded, so event lists stay the same whatever the chunk
        // sizes are.
        public void onFileLoadProgressChanged(String url, int progress) { }
        public void onFileStartLoading(String url) { events.add("start"); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        DownLoadTool.getInstance().registerFileLoadObserve(recorder);
    }

    @After
    public void tearDown() {
        DownLoadTool.getInstance().unRegisterFileLoadObserve(recorder);
        server.stop();
    }

    private static String local(String url, String suffix) throws Exception {
        // BigInteger with signum 1 keeps the digest positive and %032x pads leading zeros; a
        // digest beginning with byte 0x0a yields "0a…" rather than "a…".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOAD) + String.format("%032x", new BigInteger(1, md5)) + suffix;
    }

    private void waitFor(String event) throws Exception {
        TestSupport.waitUntil(event, () -> events.contains(event));
    }

    @Test
    public void savesUnderUrlMd5AndDownloadsAUrlOnce() throws Exception {
        // Serves a version 2 file of 20000 bytes at the path below.
        server.setVersion(2, "", 20000);
        String url = server.getBaseUrl() + "/version/download/rcbox-2.apk";
        DownLoadTool.getInstance().downLoadFile(url);
        // This second request for the same URL must be ignored while the first runs, so only one
        // start event appears.
        DownLoadTool.getInstance().downLoadFile(url);
        waitFor("ok " + local(url, ".apk"));
        assertEquals("[start, ok " + local(url, ".apk") + "]", events.toString());
        assertEquals(20000, new File(local(url, ".apk")).length());
        // No .temp file under the same MD5 name is left behind after success.
        assertFalse(new File(local(url, ".temp")).exists());

        events.clear();
        // The suffix is given without a dot and saved with one, under the same MD5 name.
        DownLoadTool.getInstance().downLoadFile(url, "bin");
        waitFor("ok " + local(url, ".bin"));
        assertEquals(20000, new File(local(url, ".bin")).length());

        // Without a suffix argument the suffix is the path's, not the query's.
        String withQuery = url + "?versionCode=2.1";
        // The query is part of the MD5 input, so this URL gets its own file.
        DownLoadTool.getInstance().downLoadFile(withQuery);
        waitFor("ok " + local(withQuery, ".apk"));

        // A listener that unregisters itself in its callback; the one after it still hears.
        events.clear();
        FileLoadSubscriber once = new FileLoadSubscriber() {
            public void onFileLoadSuccess(String url, String path) {
                DownLoadTool.getInstance().unRegisterFileLoadObserve(this);
                events.add("once");
            }
            public void onFileLoadFailed(String url, int code, String msg) { }
            public void onFileLoadProgressChanged(String url, int progress) { }
            public void onFileStartLoading(String url) { }
        };
        // Registering recorder again after once puts it later in the listener order.
        DownLoadTool.getInstance().unRegisterFileLoadObserve(recorder);
        DownLoadTool.getInstance().registerFileLoadObserve(once);
        DownLoadTool.getInstance().registerFileLoadObserve(recorder);
        DownLoadTool.getInstance().downLoadFile(url);
        // Listeners are notified in registration order, and once removing itself during its
        // callback must not make the tool skip recorder. The assertion directly follows the call,
        // so these callbacks are expected to have run before downLoadFile returns.
        assertEquals("[once, ok " + local(url, ".apk") + "]", events.toString());
    }

    @Test
    public void missingFileReportsFailureAndKeepsNoFile() throws Exception {
        String url = server.getBaseUrl() + "/version/download/rcbox-9.apk";
        DownLoadTool.getInstance().downLoadFile(url);
        // A 404 reports the HTTP status as the failure code.
        waitFor("failed 404");
        assertFalse(new File(local(url, ".apk")).exists());
        assertFalse(new File(local(url, ".temp")).exists());
        // A failed URL is no longer held as in progress, so the retry starts again and fails the
        // same way.
        DownLoadTool.getInstance().downLoadFile(url);
        TestSupport.waitUntil("retried", () -> events.size() == 4);
        assertEquals("[start, failed 404, start, failed 404]", events.toString());

        // no session: the answer's own code (7, re-login) is reported, not the HTTP status
        events.clear();
        DownLoadTool.getInstance().downLoadFile(URLConst.URL_DOWNLOAD_RESUME + "1", "html", new HashMap<String, String>());
        waitFor("failed 7");

        // Storage that gives no path: a failure, not a crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is re-initialised while the media is mounted and then unmounted; the download
        // must report -1 through onFileLoadFailed.
        StorageUtil.init(RuntimeEnvironment.getApplication(), null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownLoadTool.getInstance().downLoadFile(server.getBaseUrl() + "/version/download/rcbox-2.apk");
        waitFor("failed -1");
    }
}
