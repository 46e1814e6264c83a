/*
 * Routes OPPO ad requests to the plugin resolved through getPlugin under the OppoAd plugin class
 * name. Adding and interstitial calls go through invokePlugin with an argument array and write
 * test-error log lines both before the call and on failure. Removal uses callPlugin with no
 * arguments. Every exception is logged and swallowed.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;

/**
 * OppoAd插件
 */
public class OppoAdBridge extends PluginBridge {

    private static LifecycleComponent getOppoAdPlugin() {
        return getPlugin("com.jalnoren.plugin.oppoad.PluginOppoAd");
    }

    /**
     * OPPO广告
     */
    public static void addAd(final int position) {
        LogUtils.logTestError("OppoAdBo addAd");
        try {
            // position is boxed into the argument array; the error branch logs both the throwable
            // and its text form.
            invokePlugin(getOppoAdPlugin(), "addAd", new Object[]{position});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            LogUtils.logTestError("OppoAdBo addAd error:" + e.toString());
        }
    }

    /**
     * 删除OPPO广告
     */
    public static void removeAd() {
        try {
            callPlugin(getOppoAdPlugin(), "removeAd");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * OPPO广告
     */
    public static void showInterstitial() {
        LogUtils.logTestError("OppoAdBo showInterstitial");
        try {
            invokePlugin(getOppoAdPlugin(), "showInterstitial", new Object[]{});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            LogUtils.logTestError("OppoAdBo showInterstitial error:" + e.toString());
        }
    }
}
