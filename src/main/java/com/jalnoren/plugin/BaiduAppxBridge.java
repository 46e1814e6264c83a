/*
 * Forwards show and hide ad requests to the Baidu Appx plugin, which is found by full class name
 * in PluginManager's plugin map at each call. A missing plugin makes both methods no-ops. Each
 * exception is printed to standard error rather than rethrown, which lets BannerBridge call them
 * in sequence.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 百度Appx广告插件
 */
public class BaiduAppxBridge extends PluginBridge {
	
	public static void addAd7(int pos){
		try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.baiduappx.PluginBaiduAppx");
            if (plugin != null) {
            	try {
                    // pos goes unchanged as the only argument. The inner catch covers the
                    // reflective call, and the outer catch covers the map lookup.
                    ReflectUtil.invokeMethod(plugin, "addAd",new Object[]{pos});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginBaiduAppx]addAd() fail!");
                }
            }
        } catch (Exception e) {
        	System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
	}
	
	public static void removeAd7(){
		try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.baiduappx.PluginBaiduAppx");
            if (plugin != null) {
            	try {
                    ReflectUtil.invokeMethod(plugin, "removeAd", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginBaiduAppx]removeAd() fail!");
                }
            }
        } catch (Exception e) {
        	System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
	}
	
}
