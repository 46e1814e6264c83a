/*
 * Drives a video ad plugin registered in PluginManager's plugins map under the Loopme plugin class
 * name, and invokes its methods by name through ReflectUtil. Every method repeats the same lookup,
 * null check and two-level catch. A missing plugin makes the call a no-op, and lookup or
 * invocation errors are printed to standard error rather than thrown. None of the methods returns
 * anything, so callers cannot tell whether a load, show or removal happened.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * Loopme广告插件桥接
 */
public class LoopmeBridge extends PluginBridge {

    /**
     * Asks the plugin to load a video ad with no arguments; the bridge neither waits for
     * completion nor reports it.
     */
    public static void loadVideoAd() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.loopme.PluginLoopme");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "loadVideoAd", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginLoopme]loadVideoAd() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Asks the plugin to show a video ad; whether one has been loaded is left entirely to the
     * plugin.
     */
    public static void showAdVideo() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.loopme.PluginLoopme");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "showAdVideo", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginLoopme]showAdVideo() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Asks the plugin to remove the video ad; with no plugin registered, the null check skips the
     * call.
     */
    public static void removeAdVideo() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.loopme.PluginLoopme");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAdVideo", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginLoopme]removeAdVideo() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
