/*
 * Asks the plugin registered in PluginManager's plugins map under the notification plugin class
 * name to create a notification, invoking its createNotification method by name through
 * ReflectUtil.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 推送
 */
public class NotificationBridge extends PluginBridge {

    /**
     * A missing plugin skips the call; lookup and reflection errors are only printed, so this
     * method never throws.
     */
    public static void createNotification() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.notification.PluginNotification");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "createNotification", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginNotification]createNotificaiton() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginNotification] instance class fail!");
            e.printStackTrace();
        }
    }

}
