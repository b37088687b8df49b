/*
 * Tracks which of one request's permissions are still ungranted and ends the request a single
 * time: onGranted once the last pending permission is granted, or onDenied on the first refusal.
 * onResult returns true at that point, so PermissionsManager drops the action.
 */
package com.welnonix.android.rcbox.permission;

import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限申请结果回调：申请的权限全部获得时回调 onGranted，任一权限被拒绝时回调 onDenied（只回调一次）
 */
public abstract class PermissionsResultAction {

    /**
     * 尚未获得的权限
     */
    private final Set<String> mPendingPermissions = new HashSet<>(1);

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(Collection<String> permissions) {
        mPendingPermissions.addAll(permissions);
    }

    /**
     * 收到一个权限的申请结果
     *
     * @return true 表示本回调已结束（全部获得或有权限被拒绝）
     */
    synchronized boolean onResult(String permission, int result) {
        // Permissions this action never asked for, or has already received, are ignored and keep
        // it waiting.
        if (!mPendingPermissions.contains(permission)) {
            return false;
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            mPendingPermissions.remove(permission);
            if (mPendingPermissions.isEmpty()) {
                onGranted();
                return true;
            }
            return false;
        }
        onDenied(permission);
        return true;
    }
}
