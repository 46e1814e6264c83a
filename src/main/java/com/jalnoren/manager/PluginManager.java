/*
 * Registry of plugin objects, built lazily from the app's metadata. On first access, each metadata
 * key starting with "plugin_" names a class that is instantiated by reflection and stored under
 * that class name. Each dispatch method forwards one lifecycle event to every registered plugin in
 * HashMap iteration order, which is unspecified. hasPlugin and getPlugin look plugins up by full
 * class name, as AdManager does with PluginClassNames constants.
 */
package com.jalnoren.manager;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.ReflectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 插件管理工具类
 */
public class PluginManager {

    /**
     * Null until the first loadPlugins call, so calling registerPlugin before any dispatch,
     * hasPlugin or getPlugin throws NullPointerException.
     */
    public Map<String, LifecycleComponent> plugins;

    private PluginManager() {
    }

    /**
     * The map is assigned before the loop, so registerPlugin, called on the same singleton through
     * getInstance, can add to it. For example, metadata "plugin_x" with value "a.b.Foo" is stored
     * under "a.b.Foo", not under "plugin_x".
     */
    private Map<String, LifecycleComponent> loadPlugins() {
        if (plugins == null) {
            plugins = new HashMap<>();
            Set<String> keySet = App.get().metaData.keySet();
            for (String key : keySet) {
                if (key.startsWith("plugin_")) {
                    try {
                        String pluginClass = App.get().metaData.getString(key);
                        LifecycleComponent value = (LifecycleComponent) ReflectUtil.newInstance(pluginClass);
                        getInstance().registerPlugin(pluginClass, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return plugins;
    }

    private static class PluginManagerHolder {
        private static final PluginManager instance = new PluginManager();
    }

    public static PluginManager getInstance() {
        return PluginManagerHolder.instance;
    }

    public void registerPlugin(String name, LifecycleComponent plugin) {
        // put replaces any plugin with the same name, so duplicate metadata values leave only the
        // last instance.
        plugins.put(name, plugin);
    }

    public void dispatchCreate() {
        // No hook is wrapped in try/catch, so an exception from one plugin stops the event from
        // reaching the rest.
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onCreate();
        }
    }

    public void dispatchResume() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onExResume();
        }
    }

    public void dispatchWelcomeScene() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onWelcomeScene();
        }
    }

    public void dispatchGameplayScene() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onGameplayScene();
        }
    }

    public void dispatchKeyChainInit() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onKeyChainInit();
        }
    }

    public void dispatchPause() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onExPause();
        }
    }

    public void dispatchStop() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onStop();
        }
    }

    public void dispatchDestroy() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onDestory();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void dispatchFinish() {
        for (LifecycleComponent plugin : loadPlugins().values()) {
            plugin.onFinish();
        }
    }

    public boolean hasPlugin(String pluginName) {
        // Triggers the lazy load, so the first call can instantiate every plugin.
        return loadPlugins().containsKey(pluginName);
    }

    public LifecycleComponent getPlugin(String pluginName) {
        return loadPlugins().get(pluginName);
    }
}
