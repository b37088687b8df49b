/*
 * Keeps one lazily created thread pool that both file downloads and local log writes share.
 * execute creates a new pool when none exists or the old one has been shut down. cancel and
 * contains act only on tasks still waiting in the queue.
 */
package com.welnonix.android.rcbox.network.fileload;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownLoadExecutor {

    private static final int mCorePoolSize = 2;
    private static final int mMaximumPoolSize = 3;
    private static final long mKeepAliveTime = 5;

    private static ThreadPoolExecutor mPool;

    /**
     * 执行任务，线程池不存在或已关闭时重新创建
     */
    public synchronized static void execute(Runnable r) {
        if (r == null) {
            return;
        }
        if (mPool == null || mPool.isShutdown()) {
            // An unbounded LinkedBlockingQueue never reports itself full, so the pool does not
            // grow past its two core threads. The 5 ms keep-alive and the maximum of 3 therefore
            // never come into play, and AbortPolicy rejects only on a pool that has been shut
            // down.
            mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        mPool.execute(r);
    }

    /**
     * 删除某个任务
     */
    public synchronized static boolean cancel(Runnable r) {
        // A task that is already running has left the queue, so it is neither removed here nor
        // found by contains.
        return mPool != null && (!mPool.isShutdown() || mPool.isTerminating()) ? mPool.getQueue().remove(r) : false;
    }

    /**
     * 是否包含某个任务
     */
    public synchronized static boolean contains(Runnable r) {
        return mPool != null && (!mPool.isShutdown() || mPool.isTerminating()) ? mPool.getQueue().contains(r) : false;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; the next execute builds a new
     * pool.
     */
    public static void stop() {
        if (mPool != null && (!mPool.isShutdown() || mPool.isTerminating())) {
            mPool.shutdownNow();
        }
    }

    /**
     * 关闭线程池
     */
    public synchronized static void shutdown() {
        if (mPool != null && (!mPool.isShutdown() || mPool.isTerminating())) {
            mPool.shutdownNow();
        }
    }

}
