/*
 * Routes banner ad requests either to the single banner plugin or, for the channel "A016", to a
 * fan-out over several ad-network bridges. Before the fan-out, the ad type is read from
 * preferences and handed to AdViewManager. Removal tears down the banner plugin's ad first and
 * then each network bridge's ad. Errors from the banner plugin are logged through LogUtils instead
 * of propagating.
 */
package com.jalnoren.plugin;

import com.jalnoren.app.App;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.AdViewManager;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.NetworkUtil;
import com.jalnoren.util.PrefUtil;

/**
 * banner广告调用类
 */
public class BannerBridge extends PluginBridge {

    /**
     * 获取插件
     *
     * @return LifecycleComponent
     */
    private static LifecycleComponent getBannerPlugin() {
        return getPlugin("com.jalnoren.plugin.banner.PluginBanner");
    }

    /**
     * 添加广告视图
     */
    public static void addAd(int pos) {
        LogUtils.logTestError("addAd");
        // Channel "A016" skips the banner plugin entirely. The fan-out call sits outside the try,
        // so its exceptions go to the caller.
        if ("A016".equals(App.get().channel)) {
            addAdToAllNetworks(pos);
        } else {
            try {
                invokePlugin(getBannerPlugin(), "addAd", new Object[]{pos});
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
    }

    /**
     * 移除广告视图
     */
    public static void removeAd() {
        LogUtils.logTestError("removeAd");
        try {
            callPlugin(getBannerPlugin(), "removeAd");
            // Runs only if the banner plugin step did not throw, because both steps share one try.
            removeAllAds();
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 网络可用时向各广告插件添加广告
     */
    public static void addAdToAllNetworks(int pos) {
        if (NetworkUtil.isNetworkAvailable()) {

            // 获取需要显示的广告
            int adType = Integer.parseInt(PrefUtil.getString("banner", "" + AdStatistics.getAdCount()));
            // Set before any bridge is asked to add an ad.
            AdViewManager.getInstance().setAdType(adType);

            QihuBridge.addAd(pos);
            BaiduAdBridge.addAd6(pos);
            BaiduAppxBridge.addAd7(pos);
            LenovoAdBridge.addAd(pos);
            OppoAdBridge.addAd(pos);
        }

    }

    /**
     * Covers every bridge that addAdToAllNetworks adds to, plus MangoBridge.
     */
    private static void removeAllAds() {
        LogUtils.logTestError("removeAd");
        MangoBridge.removeAd();
        QihuBridge.removeAd();
        BaiduAdBridge.removeAd6();
        BaiduAppxBridge.removeAd7();
        LenovoAdBridge.removeAd();
        OppoAdBridge.removeAd();
    }

    /**
     * 添加游戏广告视图
     */
    public static void addGameBanner() {
        LogUtils.logTestError("addGameBanner");
        try {
            callPlugin(getBannerPlugin(), "addGameBanner");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

}
