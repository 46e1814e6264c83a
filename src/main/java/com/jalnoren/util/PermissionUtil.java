/*
 * Checks and requests runtime permissions through the App singleton and its main activity.
 */
package com.jalnoren.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnoren.app.App;

/**
 * 描    述：权限判断工具类
 */

public class PermissionUtil {

    /**
     * 是否有某一个权限
     */
    public static boolean hasPermission(String permission) {
        // Below Android M, permissions are granted at install time, so the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (App.get().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求某一个权限
     */
    public static void requestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !hasPermission(permission)) {
            // The grant result arrives in the main activity's onRequestPermissionsResult with the
            // same requestCode.
            App.get().mainActivity.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
