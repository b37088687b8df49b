/*
 * Installs a process-wide uncaught-exception handler that first appends the crash to a local log,
 * synchronously on the crashing thread, and then passes the throwable to whatever handler was the
 * default before init. The instance is created once, and init only re-chains when another handler
 * has taken its place since the last call.
 */
package com.welnonix.android.rcbox.application;

import android.content.Context;

import com.welnonix.android.rcbox.log.CrashLocalLogBean;

/**
 * 未捕获异常处理：把崩溃信息追加写入本地的 app_crash_log.txt，再交给原来的默认处理器（系统会结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance;

    /**
     * 设置本处理器之前的默认处理器
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * 设为默认的未捕获异常处理器。重复调用时不会把自己当成原来的处理器。
     */
    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Comparing against the instance keeps it from storing itself as the previous handler,
        // which would make uncaughtException call itself endlessly.
        if (currentHandler != mInstance) {
            mInstance.mDefaultHandler = currentHandler;
            Thread.setDefaultUncaughtExceptionHandler(mInstance);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 在当前线程同步写入：交给默认处理器后进程会被结束，来不及等线程池
        new CrashLocalLogBean(ex).run();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
