/*
 * Lazily created singleton that picks the ad plugin by region, PluginClassNames.googleAdPlugin
 * when DeviceState.isOverseas() is true and jalnorenAdPlugin otherwise, and calls a no-argument
 * method on it by reflection.
 */
package com.jalnoren.manager;

import com.jalnoren.pluginnames.PluginClassNames;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;

/**
 * 插屏广告管理：交给当前地区的广告插件（已注册时）加载与暂停
 */
public class InterstitialAdManager {

    private static class InstanceHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void loadAds() {
        callAdPlugin("loadInterstitial");
    }

    public void pauseAds() {
        callAdPlugin("pauseInterstitial");
    }

    private void callAdPlugin(String methodName) {
        String pluginName = DeviceState.isOverseas() ? PluginClassNames.googleAdPlugin : PluginClassNames.jalnorenAdPlugin;
        // An unregistered plugin makes both calls do nothing; reflection errors, such as a missing
        // method, are logged and swallowed, so the caller never sees them.
        if (PluginManager.getInstance().hasPlugin(pluginName)) {
            try {
                ReflectUtil.invokeMethod(PluginManager.getInstance().getPlugin(pluginName), methodName);
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
    }
}
