/*
 * Shows and removes one ongoing download-progress notification. Both methods use the same fixed
 * id, so each show call replaces the previous entry instead of adding one, and cancel removes
 * whatever the last show posted. On Android O and later a low-importance channel is created on
 * first use and then reused.
 */
package com.welnonix.android.rcbox.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.application.RCBoxApplication;

/**
 * 通知栏：新版本安装包的下载进度
 */
public class NotificationHelper {

    /**
     * Shared by show and cancel, so updates replace one entry and cancel finds it.
     */
    private static final int NOTIFICATION_ID_LOAD_APK = 1001;
    private static final String CHANNEL_ID_LOAD_APK = "rcbox_load_apk";

    /**
     * 显示（或更新）安装包下载进度通知
     *
     * @param progress 0-100
     */
    public static void showLoadApkNotification(Context context, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the first call creates the channel; later progress updates reuse it.
            if (manager.getNotificationChannel(CHANNEL_ID_LOAD_APK) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_LOAD_APK,
                        context.getString(R.string.infra_notification_channel_load_apk), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, CHANNEL_ID_LOAD_APK);
        } else {
            // Before O there are no channels, so the builder takes no channel id.
            builder = new Notification.Builder(context);
        }
        // With a max of 100, progress is read as a percent; ongoing keeps the user from swiping it
        // away, and alert-once keeps repeated updates silent.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.infra_notification_load_apk_title))
                .setContentText(context.getString(R.string.infra_notification_load_apk_progress, progress))
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID_LOAD_APK, builder.build());
    }

    /**
     * 取消安装包下载进度通知
     */
    public static void cancelLoadApkNotification() {
        // Uses the application context, so it can be called where no Context is at hand.
        NotificationManager manager = (NotificationManager) RCBoxApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID_LOAD_APK);
    }
}
