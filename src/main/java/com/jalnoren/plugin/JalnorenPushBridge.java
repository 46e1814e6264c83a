/*
 * Asks the push plugin to show a recommendation ad built from four strings, passed positionally as
 * keyUrl, keyIconUrl, keyName and packageName. A missing plugin makes the call a no-op, and
 * failures are printed to standard error.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * jalnoren push 推荐插件
 */
public class JalnorenPushBridge extends PluginBridge {
	
	public static void showJalnorenPushAd2(String keyUrl,String keyIconUrl, String keyName, String packageName){
		try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.babybuspush.PluginJalnorenPush");
            if (plugin != null) {
            	try {
                    ReflectUtil.invokeMethod(plugin, "showJalnorenPushAd",new Object[]{keyUrl,keyIconUrl,keyName,packageName});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginJalnorenPush]showJalnorenPushAd() fail!");
                }
            }
        } catch (Exception e) {
        	System.err.println("[PluginJalnorenPush] instance class fail!");
            e.printStackTrace();
        }
	}
	
	
}
