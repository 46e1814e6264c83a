/*
 * Forwards show and hide ad requests to the InMobi plugin, which is looked up by full class name
 * in PluginManager's plugin map at each call. A missing plugin makes both methods no-ops.
 * Exceptions are printed to standard error instead of being thrown.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * inmobi广告类
 */
public class InMobiBridge extends PluginBridge {

    public static void addAd8(int pos) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.inmobi.PluginInMobi");
            if (plugin != null) {
                try {
                    // pos is boxed as the single argument. The inner catch covers the reflective
                    // call, leaving the outer catch for the lookup.
                    ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{pos});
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

    public static void removeAd8() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.inmobi.PluginInMobi");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[0]);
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
