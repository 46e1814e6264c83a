/*
 * Forwards purchase checks, purchases and the vending screen to the Google Play billing plugin by
 * reflection. Whether a purchase was made is answered from a stored preference instead. Each
 * forwarding method wraps lookup and call in a single try that logs failures through LogUtils. A
 * plugin that is not registered is skipped without any log.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.util.ReflectUtil;

/**
 * Google Play 支付桥接类
 */
public class GoogleVendingBridge extends PluginBridge {

    public static void checkPurchase() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.googleVending.PluginVending");
            if (plugin != null) {
                // Any outcome of the plugin's checkPurchase is not returned to the caller.
                ReflectUtil.invokeMethod(plugin, "checkPurchase", new Object[0]);
            }
        } catch (Exception e) {
            LogUtils.logError("[PluginGoogleVending] checkPurchase fail!");
            LogUtils.logThrowable(e);
        }
    }

    public static void purchase() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.googleVending.PluginVending");
            if (plugin != null) {
                ReflectUtil.invokeMethod(plugin, "purchase", new Object[0]);
            }
        } catch (Exception e) {
            LogUtils.logError("[PluginGoogleVending] purchase fail!");
            LogUtils.logThrowable(e);
        }
    }

    public static void showVendingView() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.googleVending.PluginVending");
            if (plugin != null) {
                ReflectUtil.invokeMethod(plugin, "showVendingView", new Object[0]);
            }
        } catch (Exception e) {
            LogUtils.logTestError("[PluginGoogleVending] showVendingView fail!");
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 是否已经购买
     *
     * @return 是否已经购买
     */
    public static boolean hasPurchased() {
        // Reads only the ALREADY_PURCHASE preference, defaulting to false when unset. The plugin
        // is not consulted, so the answer is whatever was last stored there.
        return PrefUtil.getBoolean("ALREADY_PURCHASE", false);
    }
}
