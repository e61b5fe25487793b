/*
 * Reports whether the app holds the camera and read-external-storage permissions, checking against
 * MyApplication.instance through the support ContextCompat. The two has methods each wrap
 * lacksAnyPermission for a single permission. check turns a missing camera permission into a
 * SecurityException, and checkAllPermissions shows one toast naming what is missing.
 */
package com.dji.tools.droplet.utils.permissionHandler;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;

/**
 * 权限检查类
 *
 */
public class PermissionChecker {

    public static boolean hasCameraPermission() {
        boolean result = false;
        if (lacksAnyPermission(Manifest.permission.CAMERA)) {
            DebugLog2.d("没有相机权限");
            result = false;
        } else {
            result = true;
            DebugLog2.d("有相机权限");
        }
        return result;
    }

    private static boolean lacksPermission(String permission) {
        // True only for PERMISSION_DENIED, and MyApplication.instance must already be set.
        return android.support.v4.content.ContextCompat.checkSelfPermission(MyApplication.instance, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public static boolean lacksAnyPermission(String... permissions) {

        boolean hasLackPermission = false;
        // Stops at the first missing permission; an empty argument list returns false, meaning
        // nothing is lacking.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                hasLackPermission = true;
                break;
            }
        }
        return hasLackPermission;
    }

    public static boolean hasStoragePermission() {
        boolean result = false;
        if (lacksAnyPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            DebugLog2.d("没有存储权限");
            result = false;
        } else {
            result = true;
            DebugLog2.d("有存储权限");
        }
        return result;
    }

    /**
     * Throws when the camera permission is missing, so the camera is not opened without it.
     */
    public static void check() {
        if (!hasCameraPermission()) {
            throw new SecurityException("no camera permission");
        }
    }

    public static boolean checkAllPermissions() {
        boolean result = false;
        boolean hasCamera = hasCameraPermission();
        boolean hasStorage = hasStoragePermission();
        // With both missing, a combined message is shown; otherwise the toast names the one that
        // is missing. True only when both are granted, and then no toast appears.
        if (!hasCamera && !hasStorage) {
            CommonUtils.showToast(R.string.no_camera_and_storage_permission);
        } else if (!hasCamera) {
            CommonUtils.showToast(R.string.no_camera_permission);
        } else if (!hasStorage) {
            CommonUtils.showToast(R.string.no_storage_permission);
        } else {
            result = true;
        }
        return result;
    }
}
