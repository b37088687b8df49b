/*
 * Creates one GlobeToast lazily on the application context and reuses it for every message until
 * destroySelfToast drops it. The next show after that creates a new one.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;

import com.welnonix.android.rcbox.widget.other.GlobeToast;

/**
 * 全局只使用一个 GlobeToast，连续提示时替换文字而不是叠加
 */
public class ToastUtil {

    private static GlobeToast mGlobeToast;

    private static GlobeToast getToast(Context context) {
        if (mGlobeToast == null) {
            // The application context keeps the cached toast from holding on to an activity.
            mGlobeToast = new GlobeToast(context.getApplicationContext());
        }
        return mGlobeToast;
    }

    public static void showToast(Context context, int resId) {
        getToast(context).show(resId);
    }

    public static void showToast(Context context, String msg) {
        getToast(context).show(msg);
    }

    /**
     * 释放当前的 Toast，下次提示时重新创建
     */
    public static void destroySelfToast() {
        mGlobeToast = null;
    }
}
