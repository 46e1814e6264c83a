/*
 * Static checks and actions on the device and app environment, all through the App singleton:
 * tablet size, installed packages, launching apps or web pages, apk validity, channel codes and
 * the storage permission. canDownload and isRestricted both rest on WRITE_EXTERNAL_STORAGE.
 * isAdRestricted rests on PayBridge.isPaid, and shouldSkipDeviceCheck on
 * BBCocos2dxActivity.isAndroidEmulator.
 */
package com.jalnoren.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.cocos2dx.BBCocos2dxActivity;
import com.jalnoren.plugin.PayBridge;

import java.io.File;
import java.util.Arrays;

/**
 * 设备与运行环境状态
 */
public class DeviceState {

    /**
     * 平板：最短边不小于600dp
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in both
        // orientations.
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
     * 打开已安装的应用；finish为true时同时结束游戏界面
     */
    public static void launchApp(String packageName, boolean finish) {
        // The package must have a launch activity. getLaunchIntentForPackage gives null otherwise,
        // and addFlags then throws.
        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
        if (finish) {
            App.get().mainActivity.finish();
        }
    }

    /**
     * 用浏览器打开网页
     */
    public static void openWebPage(String url, int requestCode) {
        // Started from the main activity, so the result returns to its onActivityResult with this
        // requestCode.
        App.get().mainActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    /**
     * apk存在外部存储上，需要存储权限
     */
    public static boolean canDownload() {
        return !isRestricted();
    }

    /**
     * apk能被解析（下载完整）
     */
    public static boolean isApkValid(String path) {
        return App.get().getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * apk文件名（不含.apk）就是下载时的key
     */
    public static String getKeyFromPath(String path) {
        // "/sdcard/dl/game.apk" gives "game".
        return new File(path).getName().replace(".apk", "");
    }

    /**
     * 手机厂商的应用商店渠道：小米、OPPO、三星、华为
     */
    public static boolean isVendorChannel() {
        return Arrays.asList("A004", "A016", "A022", "A023", "A023_SDK").contains(App.get().channel);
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
