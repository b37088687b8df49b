package com.welnonix.android.rcbox.utils;

/**
 * 图片解码采样率计算
 */
public class SampleSizeUtil {

    /**
     * 计算采样率：2 的幂，采样后宽高都不超过最大值
     *
     * @param width     图片原始宽
     * @param height    图片原始高
     * @param maxWidth  最大宽
     * @param maxHeight 最大高
     */
    public static int calculateSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
