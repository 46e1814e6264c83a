/*
 * Lazily created singleton that delegates to DefaultAdLoader: load reads the configuration, then
 * parseWelcomeList fills welcomeList.
 */
package com.jalnoren.manager;

import com.jalnoren.util.LogUtils;

/**
 * 开屏广告管理：加载本地配置的开屏推荐
 */
public class SplashAdManager {

    private static class InstanceHolder {
        private static final SplashAdManager instance = new SplashAdManager();
    }

    public static SplashAdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 读取本地推荐配置，整理出开屏推荐列表（DefaultAdLoader.welcomeList）
     */
    public void loadAds() {
        DefaultAdLoader loader = DefaultAdLoader.getInstance();
        loader.load();
        // The count is logged only when parsing reports success; nothing is returned to the caller
        // either way.
        if (loader.parseWelcomeList()) {
            LogUtils.logError("开屏推荐：" + loader.welcomeList.size());
        }
    }
}
