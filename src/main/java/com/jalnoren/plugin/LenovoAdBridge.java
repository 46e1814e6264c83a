/*
 * Passes ad add and remove requests to the plugin registered in PluginManager's plugins map under
 * the Lenovo ad plugin class name, and calls its methods by name through ReflectUtil. Each call
 * repeats the map lookup, so a missing plugin silently skips the call. An outer catch covers the
 * lookup and an inner catch the reflective call; both only print to standard error, so callers get
 * no signal of failure.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 联想广告
 */
public class LenovoAdBridge extends PluginBridge {

    public static void addAd(int position) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.lenovoad.PluginLenovoAd");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{position});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginLenovoAd]addAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Passes an empty argument array, so the plugin's removeAd is invoked with no arguments.
     */
    public static void removeAd() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.lenovoad.PluginLenovoAd");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginLenovoAd]removeAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
