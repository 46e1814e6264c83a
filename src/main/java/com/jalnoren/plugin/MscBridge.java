/*
 * Starts and stops the plugin resolved through getPlugin under the Msc plugin class name by
 * calling its start and stop methods through callPlugin. Any exception goes to
 * LogUtils.logThrowable and is not rethrown.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;

/**
 * 科大讯飞
 */
public class MscBridge extends PluginBridge {

    private static LifecycleComponent getMscPlugin() {
        return getPlugin("com.jalnoren.plugin.msc.PluginMsc");
    }

    public static void start() {
        try {
            callPlugin(getMscPlugin(), "start");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    public static void stop() {
        try {
            callPlugin(getMscPlugin(), "stop");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

}
