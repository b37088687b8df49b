/*
 * Resolves two colour resources and mixes them channel by channel at a given fraction.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * 颜色渐变工具
 */
public class ColorUtil {

    /**
     * 按比例混合起止两种颜色（ARGB 各通道分别线性插值）
     *
     * @param fraction      0 为起始颜色，1 为结束颜色
     * @param startColorRes 起始颜色资源id
     * @param endColorRes   结束颜色资源id
     */
    public static int getNewColorByStartEndColor(Context context, float fraction, int startColorRes, int endColorRes) {
        int startColor = context.getResources().getColor(startColorRes);
        int endColor = context.getResources().getColor(endColorRes);
        int alpha = blend(Color.alpha(startColor), Color.alpha(endColor), fraction);
        int red = blend(Color.red(startColor), Color.red(endColor), fraction);
        int green = blend(Color.green(startColor), Color.green(endColor), fraction);
        int blue = blend(Color.blue(startColor), Color.blue(endColor), fraction);
        return Color.argb(alpha, red, green, blue);
    }

    private static int blend(int start, int end, float fraction) {
        // Rounds the scaled difference and adds it to the start: 0 to 255 at 0.5 gives 0 +
        // round(127.5) = 128, and 255 to 0 at 0.5 gives 255 + round(-127.5) = 255 - 127 = 128.
        return start + Math.round((end - start) * fraction);
    }
}
