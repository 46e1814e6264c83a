/*
 * Forwards ad requests to the plugin stored under the AdRoi plugin class name in PluginManager's
 * plugins map, and invokes its methods by name through ReflectUtil. The plugin is looked up again
 * on every call, so nothing is cached here. If that plugin is not registered, each call does
 * nothing. Lookup errors and reflective-call errors are caught separately, printed to standard
 * error, and never reach the caller.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * AdRoi广告插件桥接
 */
public class AdroiBridge extends PluginBridge {

    /**
     * position is boxed into a one-element argument array for the reflective addAd call; the outer
     * catch also covers a failure of the map lookup itself.
     */
    public static void addAd(int position) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.adroi.PluginBBAdroi");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{position});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginInMobi]addAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    public static void removeAd() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.adroi.PluginBBAdroi");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginInMobi]removeAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
