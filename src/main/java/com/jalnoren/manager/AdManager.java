/*
 * Singleton that starts the ad system. It picks one plugin class name by region, overseas or not,
 * and calls that plugin's no-argument startUp method by reflection, but only when PluginManager
 * has registered it. ConfigManager calls startAdSystem from both the success and the failure path
 * of its switch request.
 */
package com.jalnoren.manager;

import com.jalnoren.pluginnames.PluginClassNames;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;

public class AdManager {

    private AdManager() {
    }

    private static class AdManagerHolder {
        private static final AdManager instance = new AdManager();
    }

    public static synchronized AdManager getInstance() {
        return AdManagerHolder.instance;
    }

    public void startAdSystem() {
        LogUtils.logError("广告系统开启");
        String pluginName;
        if (DeviceState.isOverseas()) {
            pluginName = PluginClassNames.googleAdPlugin;
        } else {
            pluginName = PluginClassNames.jalnorenAdPlugin;
        }
        // If the chosen plugin is not registered, nothing happens and nothing is logged beyond the
        // opening line.
        if (PluginManager.getInstance().hasPlugin(pluginName)) {
            try {
                Object plugin = PluginManager.getInstance().getPlugin(pluginName);
                ReflectUtil.invokeMethod(plugin, "startUp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
