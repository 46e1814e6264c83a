package com.jalnoren.util;

import android.Manifest;
import android.content.pm.PackageManager;

import com.jalnoren.app.App;
import com.jalnoren.cocos2dx.BBCocos2dxActivity;
import com.jalnoren.plugin.PayBridge;

/**
 * 设备与运行环境状态
 */
public class DeviceState {

    /**
     * 平板：最短边不小于600dp
     */
    public static boolean isTablet() {
        return App.get().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 海外版：Google Play渠道
     */
    public static boolean isOverseas() {
        return "A005".equals(App.get().channel) || "A030".equals(App.get().channel);
    }

    /**
     * 已付费的用户不显示广告
     */
    public static boolean isAdRestricted() {
        return PayBridge.isPaid();
    }

    /**
     * 模拟器上关闭统计的设备检测
     */
    public static boolean shouldSkipDeviceCheck() {
        return BBCocos2dxActivity.isAndroidEmulator();
    }

    /**
     * 没有存储权限时不能使用外部存储（钥匙串）
     */
    public static boolean isRestricted() {
        return !PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
