/*
 * Builds a crash report from a Throwable, with the crash time, the device brand, model and OS
 * release, and then one stack frame per line. run() in the base class appends the report to
 * app_crash_log.txt.
 */
package com.welnonix.android.rcbox.log;

import android.os.Build;

import com.welnonix.android.rcbox.utils.DateUtil;

public class CrashLocalLogBean extends BaseLocalLogBean {

    private static final String CRASH_LOG = "app_crash_log.txt";
    private Throwable ex;

    public CrashLocalLogBean(Throwable ex) {
        this.ex = ex;
    }

    @Override
    public String getLogBody() {
        String logBody = null;
        // A null Throwable gives a null body, so run() writes nothing.
        if (ex != null) {
            StackTraceElement[] elements = ex.getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("APP CRASH INFO").append("\n\n")
                    .append("  CrashTime  :  ").append(DateUtil.SDF_YMD_HMS_SSS.format(System.currentTimeMillis())).append("\n")
                    .append("  DEVICE-INFO  :  ")
                    .append("brand=").append(Build.BRAND).append(";")
                    .append("model=").append(Build.MODEL).append(";")
                    .append("osVersion=").append(Build.VERSION.RELEASE).append(";")
                    .append("appVersion=").append("1.0.0").append("\n\n");
            // Only the frames of ex itself are written; its causes are not walked.
            if (null != elements && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    builder.append(elements[i].toString()).append('\n');
                }
            }
            builder.append("----------------------------");
            logBody = builder.toString();
        }
        return logBody;
    }

    @Override
    public String getLogFileName() {
        return CRASH_LOG;
    }

}
