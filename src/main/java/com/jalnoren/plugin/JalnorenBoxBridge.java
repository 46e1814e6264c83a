/*
 * Wraps the box plugin's open, open-state, uninstalled-apk data and icon-library requests as
 * static calls. Exceptions are logged through LogUtils, and the two queries fall back to an empty
 * string or false.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;

/**
 * 百宝箱 桥接类
 */
public class JalnorenBoxBridge extends PluginBridge {

    /**
     * 获取百宝箱组件
     *
     * @return LifecycleComponent
     */
    private static LifecycleComponent getBoxPlugin() {
        return getPlugin("com.jalnoren.plugin.babybusbox.PluginJalnorenBox");
    }

    /**
     * 打开百宝箱
     */
    public static void openLocalBox() {
        try {
            invokePlugin(getBoxPlugin(), "openLocalBox", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 获取卸载的apk
     *
     * @return String
     */
    public static String getUninstallApkData() {
        try {
            // A missing plugin returns an empty string before any call is made. The plugin is
            // looked up twice, and a null result from a failed call is returned as null.
            return getBoxPlugin() == null ? "" : (String) invokePlugin(getBoxPlugin(), "getUninstallApkData", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return "";
        }
    }

    /**
     * 百宝箱是否打开
     *
     * @return boolean
     */
    public static boolean isOpenLocalBox() {
        try {
            // A null from invokePlugin fails to unbox from Boolean with a NullPointerException,
            // which the catch turns into false.
            return getBoxPlugin() == null ? false : (Boolean) invokePlugin(getBoxPlugin(), "isOpenLocalBox", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return false;
        }
    }

    /**
     * 请求图标库
     */
    public static void requestIconLib() {
        try {
            invokePlugin(getBoxPlugin(), "requestIconLib", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }
}
