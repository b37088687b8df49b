/*
 * Requests runtime permissions and routes the results back to the waiting callbacks. A request
 * checks each permission and calls onGranted at once if none is missing, which is always the case
 * below API 23, where no check is made. Otherwise it registers the missing set on the action,
 * queues it and asks the system. BaseActivity forwards every result here; each queued action sees
 * the results in order and is dequeued as soon as it reports that it has finished.
 */
package com.welnonix.android.rcbox.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限的申请：已有的权限直接回调，缺少的向系统申请，结果由 BaseActivity.onRequestPermissionsResult 转回这里分发
 */
public class PermissionsManager {

    private static final int REQUEST_CODE_PERMISSIONS = 0x5A;

    private static PermissionsManager mInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>(1);

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * 申请尚未获得的权限；全部已获得（或系统低于 6.0，安装时即已授予）时立即回调 onGranted
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missingPermissions = new ArrayList<>(permissions.length);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        }
        if (missingPermissions.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            action.registerPermissions(missingPermissions);
            // A null action is not queued, so the system dialog still appears but nobody is told
            // the outcome.
            mPendingActions.add(action);
        }
        // Activity.requestPermissions only exists from API 23; it is reached only there, because
        // below that missingPermissions stays empty and the method returns early.
        activity.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * 分发权限申请结果给等待中的回调
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
        while (iterator.hasNext()) {
            PermissionsResultAction action = iterator.next();
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (action.onResult(permissions[i], results[i])) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
