/*
 * Passes ad add and remove requests to the plugin registered in PluginManager's plugins map under
 * the 360 plugin class name, invoking its methods by name through ReflectUtil. The lookup is
 * repeated on each call, and a missing plugin turns the call into a no-op. All failures are
 * printed to standard error and swallowed.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 360广告
 */
public class QihuBridge extends PluginBridge {

    /**
     * position is boxed into a one-element argument array for the plugin's addAd.
     */
    public static void addAd(int position) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.qihu.Plugin360");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{position});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Plugin360]addAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Calls removeAd with no arguments; the caller gets no indication whether an ad was removed.
     */
    public static void removeAd() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.qihu.Plugin360");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Plugin360]removeAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
