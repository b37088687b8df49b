/*
 * Measures or clears the app's caches on a background thread, then reports back on the main thread
 * through one of two listener interfaces. Each constructor sets only one listener, and that choice
 * decides the work: with IClearCacheListener the task clears the caches, and with
 * ICacheAmountListener it sums their size. Callers use the two static helpers, each of which
 * builds a new task and runs it once. cacheSize is written during the background step and read in
 * onPostExecute.
 */
package com.welnonix.android.rcbox.uiController.mine;

import android.content.Context;
import android.os.AsyncTask;

import com.welnonix.android.rcbox.utils.LoadImageUtil;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 异步任务：清除缓存
 */
public class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    private IClearCacheListener listener;
    private Context context;
    private ICacheAmountListener iCacheAmountListener;
    /**
     * Only calculateCache writes this value, so it stays 0 when the task is clearing.
     */
    private long cacheSize;

    private ClearCacheTask(Context context, IClearCacheListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ClearCacheTask(Context context, ICacheAmountListener iCacheAmountListener) {
        this.context = context;
        this.iCacheAmountListener = iCacheAmountListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The clear listener is checked first, but no constructor sets both listeners, so only one
        // branch can apply.
        if (listener != null) {
            clearCache();
        } else if (iCacheAmountListener != null) {
            calculateCache();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.completedClear();
        } else if (iCacheAmountListener != null) {
            iCacheAmountListener.onGetCacheAmount(cacheSize);
        }
    }

    private void clearCache() {
        //清除缓存
        StorageUtil.clearCache();
        LoadImageUtil.clearCache();
        //模拟清除时间
        try {
            // Keeps the clear step running for at least one second, so completedClear never fires
            // immediately.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void calculateCache() {
        // Adds the image-loader cache folder to the size that StorageUtil reports, and only if
        // that folder exists. For example, 2000 plus 500 gives 2500.
        cacheSize = StorageUtil.getCacheSize();
        //ImageLoader 缓存库存放缓存的文件夹位置
        File fileImage = StorageUtils.getIndividualCacheDirectory(context);
        if (fileImage.exists()) {
            cacheSize += StorageUtil.getCacheSize(fileImage.getAbsolutePath());
        }
    }

    public static void startClearCache(Context context, IClearCacheListener listener) {
        new ClearCacheTask(context, listener).execute();
    }

    public static void calculateCache(Context context, ICacheAmountListener listener) {
        new ClearCacheTask(context, listener).execute();
    }

    public interface IClearCacheListener {
        void completedClear();
    }

    public interface ICacheAmountListener {
        void onGetCacheAmount(long cacheSize);
    }
}
