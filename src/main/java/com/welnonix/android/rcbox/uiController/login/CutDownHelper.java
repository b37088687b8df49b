/*
 * Counts down on the main looper by reposting one Runnable every second; each tick reports
 * leftSecond and then decrements it. start cancels any pending tick first, so two countdowns never
 * overlap.
 */
package com.welnonix.android.rcbox.uiController.login;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时工具：start 后立即回调总秒数，之后每秒减一回调，到 0 之后再过一秒回调 -1 表示结束。
 * 回调在主线程执行。
 */
public class CutDownHelper {

    private static final long ONE_SECOND = 1000;

    private final int amountSecond;
    private final ICallBack iCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int leftSecond;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            iCallBack.onTimeCut(leftSecond);
            // Reposting continues while the reported value was 0 or more, so a count of 3 reports
            // 3, 2, 1, 0 and -1, five calls over four seconds, and then stops.
            if (leftSecond >= 0) {
                leftSecond--;
                mHandler.postDelayed(this, ONE_SECOND);
            }
        }
    };

    /**
     * @param amountSecond 倒计时的总秒数
     */
    public CutDownHelper(int amountSecond, ICallBack iCallBack) {
        this.amountSecond = amountSecond;
        this.iCallBack = iCallBack;
    }

    /**
     * 开始倒计时；正在倒计时时从头开始
     */
    public void start() {
        mHandler.removeCallbacks(tickRunnable);
        leftSecond = amountSecond;
        mHandler.post(tickRunnable);
    }

    /**
     * 停止倒计时，不再回调
     */
    public void stop() {
        mHandler.removeCallbacks(tickRunnable);
    }

    public interface ICallBack {
        /**
         * @param leftSecond 剩余秒数，-1 表示倒计时结束
         */
        void onTimeCut(int leftSecond);
    }
}
