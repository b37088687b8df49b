/*
 * Logging facade whose one-argument calls forward to the two-argument forms under the tag RCBox.
 */
package com.welnonix.android.rcbox.log;

public class LogUtil {

    public static final String TAG = "RCBox";
    private static final boolean isLogEnable = false;
    public static void d(String content) {
        d(TAG, content);
    }

    public static void d(String tag, final String content) {
    }

    public static void e(String content) {
        e(TAG, content);
    }

    public static void e(String tag, String content) {
    }

}
