package com.dji.tools.droplet.utils.permissionHandler;

import android.Manifest;
import android.app.Activity;

/**
 * 申请权限的逻辑判断类
 *
 */
public class PermissionRequester {

    /**
     * Request code for starting PermissionsActivity (16 bits, as support activities require); the
     * caller matches it in onActivityResult.
     */
    public static final int PERMISSION_REQ_CODE = 7516;
    /**
     * 检查权限,如果已经拥有该权限了, 返回true,没有权限会自动跳转申请,并返回false
     *
     * @param activity    当前 Activity
     * @param permissions 需要的权限
     * @return true:已经拥有权限 false:自动申请权限
     */
    public static boolean requestIfNeeded(Activity activity, String... permissions) {
        boolean ok;
        if (PermissionChecker.lacksAnyPermission(permissions)) {
            requestPermissions(activity, permissions);
            ok = false;
        } else {
            ok = true;
        }
        return ok;
    }

    public static String[] getCameraPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
        };
    }

    public static String[] getCameraAndStoragePermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }

    private static void requestPermissions(Activity activity, String... permissions) {
        PermissionsActivity.startForResult(activity, PERMISSION_REQ_CODE, permissions);

    }
}
