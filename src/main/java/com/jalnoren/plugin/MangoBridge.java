/*
 * Sends ad add and remove requests to the plugin held in PluginManager's plugins map under the
 * Mango plugin class name, and invokes its methods by name through ReflectUtil. The plugin is
 * fetched on each call, and an absent plugin turns the call into a no-op. Lookup and reflective
 * failures are printed to standard error and swallowed.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 芒果米广告
 */
public class MangoBridge extends PluginBridge {

    /**
     * position is boxed and passed as the only argument to the plugin's addAd.
     */
    public static void addAd(int position) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.mango.PluginMango");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{position});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginMango]addAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Passes no arguments; any failure is printed and swallowed, so the caller cannot tell whether
     * removal happened.
     */
    public static void removeAd() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.mango.PluginMango");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginAdview]removeAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
