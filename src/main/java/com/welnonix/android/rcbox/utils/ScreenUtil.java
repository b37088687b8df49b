/*
 * Caches the screen's pixel size and density from the display metrics at init. dip2px depends on
 * that cached density, so before init it gives 0 for every non-negative input.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具，需在 Application 中 init
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    private static float density;

    public static void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75 is
        // 27.5 + 0.5, giving 28.
        return (int) (dipValue * density + 0.5f);
    }
}
