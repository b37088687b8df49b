/*
 * Downloads one update package at a time through the shared DownLoadTool, turning its callbacks
 * into a progress notification and, on success, the system package-installer screen. The singleton
 * registers as an observer once, in its constructor, and filters every callback by the URL it last
 * requested, so downloads of other files pass by unnoticed. isOnLoadingNewApk is set by loadNewApk
 * and cleared by the matching success or failure callback, so a second request in between is
 * dropped.
 */
package com.welnonix.android.rcbox.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.network.fileload.DownLoadTool;
import com.welnonix.android.rcbox.network.fileload.FileLoadSubscriber;
import com.welnonix.android.rcbox.utils.NotificationHelper;
import com.welnonix.android.rcbox.utils.ToastUtil;

import java.io.File;

/**
 * 新版本安装包的下载：通过 DownLoadTool 下载，通知栏显示进度，下载完成后打开系统安装界面
 */
public class LoadApkBean implements FileLoadSubscriber {

    private static LoadApkBean mInstance;

    private Context context;
    private String loadingApkUrl;
    private boolean isOnLoadingNewApk;

    private LoadApkBean(Context context) {
        // The application context is kept because the singleton lives longer than whichever page
        // first asked for it.
        this.context = context.getApplicationContext();
        // 单例常驻，只注册一次，回调中按下载地址过滤
        DownLoadTool.getInstance().registerFileLoadObserve(this);
    }

    public static synchronized LoadApkBean getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoadApkBean(context);
        }
        return mInstance;
    }

    /**
     * 是否正在下载安装包
     */
    public boolean isOnLoadingNewApk() {
        return isOnLoadingNewApk;
    }

    /**
     * 下载安装包，正在下载时忽略
     */
    public void loadNewApk(String apkUrl) {
        if (isOnLoadingNewApk) {
            return;
        }
        isOnLoadingNewApk = true;
        loadingApkUrl = apkUrl;
        DownLoadTool.getInstance().downLoadFile(apkUrl, "apk");
    }

    @Override
    public void onFileStartLoading(String fileUrl) {
        // Calling equals on fileUrl rather than on loadingApkUrl matters before the first
        // loadNewApk, when loadingApkUrl is null and equals(null) simply returns false.
        if (fileUrl.equals(loadingApkUrl)) {
            NotificationHelper.showLoadApkNotification(context, 0);
        }
    }

    @Override
    public void onFileLoadProgressChanged(String fileUrl, int progress) {
        if (fileUrl.equals(loadingApkUrl)) {
            NotificationHelper.showLoadApkNotification(context, progress);
        }
    }

    @Override
    public void onFileLoadSuccess(String fileUrl, String localFilePath) {
        if (fileUrl.equals(loadingApkUrl)) {
            // The flag is cleared before the installer opens, so if the user backs out of
            // installing, a later loadNewApk can download again.
            isOnLoadingNewApk = false;
            NotificationHelper.cancelLoadApkNotification();
            installApk(localFilePath);
        }
    }

    @Override
    public void onFileLoadFailed(String fileUrl, int errorCode, String msg) {
        if (fileUrl.equals(loadingApkUrl)) {
            isOnLoadingNewApk = false;
            NotificationHelper.cancelLoadApkNotification();
            ToastUtil.showToast(context, R.string.infra_load_apk_failed);
        }
    }

    private void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起默认禁止在 Intent 中传递 file:// 地址，这里放开该检查，把安装包交给系统安装器
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        context.startActivity(intent);
    }
}
