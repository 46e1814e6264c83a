/*
 * Base class whose static helpers let each bridge find a plugin in PluginManager's map by name and
 * call one of its methods by reflection; it also holds two static name and status maps shared by
 * every subclass.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件调用基类
 */
public abstract class PluginBridge {

    /**
     * 插件名称
     */
    public static Map<String, String> pluginNames = new HashMap<>();

    /**
     * 插件状态
     */
    public static Map<String, String> pluginStatus = new HashMap<>();

    /**
     * 获取插件
     *
     * @param pluginName 插件名称
     * @return LifecycleComponent
     */
    protected static LifecycleComponent getPlugin(String pluginName) {
        return PluginManager.getInstance().plugins.get(pluginName);
    }

    /**
     * 调用插件的空参数方法
     *
     * @param plugin     LifecycleComponent
     * @param methodName 方法名称
     * @return Object
     */
    protected static <T> T callPlugin(LifecycleComponent plugin, String methodName) throws Exception {
        // Same null and failure handling as invokePlugin, with an empty argument array.
        return invokePlugin(plugin, methodName, new Object[0]);
    }

    /**
     * 调用插件的含参数方法
     *
     * @param plugin     LifecycleComponent
     * @param methodName 方法名称
     * @param parameters 参数
     * @return Object
     */
    protected static <T> T invokePlugin(LifecycleComponent plugin, String methodName, Object[] parameters)
            throws Exception {
        Object object = null;
        // A missing plugin is logged and null is returned rather than an exception thrown.
        if (plugin == null) {
            LogUtils.logTestError("plugin isn't init");
        } else {
            try {
                object = ReflectUtil.invokeMethod(plugin, methodName, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unchecked cast. The real type check happens at the caller's assignment, where a mismatch
        // throws ClassCastException and a null unboxed into a primitive throws
        // NullPointerException.
        return (T) object;
    }

}
