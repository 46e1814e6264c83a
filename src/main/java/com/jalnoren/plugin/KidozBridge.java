/*
 * Exposes the Kidoz plugin's panel and native-ad calls as static methods that return a success
 * flag, resolving the plugin through getPlugin and calling it by method name through callPlugin.
 * Any exception is logged and reported as false, including the one raised when a null result
 * cannot be unboxed into the primitive.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.NetworkUtil;

/**
 * Kidoz插件
 */
public class KidozBridge extends PluginBridge {

    private static LifecycleComponent getKidozPlugin() {
        return getPlugin("com.jalnoren.plugin.kidoz.PluginKidoz");
    }

    /**
     * 没有网络调用时，返回false
     *
     * @return
     */
    public static boolean showPanel() {
        // Checked before the plugin is looked up, so offline calls return false without touching
        // the plugin.
        if (!NetworkUtil.isNetworkAvailable()) {// 没有网络直接return false
            return false;
        }
        boolean succ = false;
        try {
            succ = (Boolean) callPlugin(getKidozPlugin(), "showPanel");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return succ;
    }

    /**
     * 关闭Kidoz广告面板
     *
     * @return 是否成功
     */
    public static boolean hidePanel() {
        boolean succ = false;
        try {
            succ = (Boolean) callPlugin(getKidozPlugin(), "hidePanel");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return succ;
    }

    /**
     * Kidoz原生广告
     *
     * @return 是否成功
     */
    public static boolean showNativeAd() {
        boolean succ = false;
        try {
            // The plugin method is named showNative, not showNativeAd, so the string must match
            // the plugin's method exactly.
            succ = (Boolean) callPlugin(getKidozPlugin(), "showNative");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return succ;
    }
}
