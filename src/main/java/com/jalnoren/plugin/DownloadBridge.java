/*
 * Exposes the download plugin's operations as static calls: fetching a download address,
 * downloading apps and apk files, polling, pausing and resuming progress, unzipping, and
 * installing. Every method finds the plugin in PluginManager's map by full class name at call time
 * and invokes one method by reflection. An inner catch covers the call and an outer catch covers
 * the lookup, and both print to standard error. Methods with results seed a fallback (an empty
 * string, 0 or "-1") that is returned when the plugin is absent or the call fails. The start
 * methods return nothing, so progress has to be polled through getDownloadProcess2.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 下载的插件
 */
public class DownloadBridge extends PluginBridge {

    /**
     * 根据key下载应用
     */
    public static void downloadApp2(String key, String path) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // Arguments are passed positionally as key then path, so the plugin's
                    // downloadApp must take them in that order.
                    ReflectUtil.invokeMethod(plugin, "downloadApp", new Object[]{key, path});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]downloadApp(key, url) reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     */
    public static void downloadApk2(String url, String savePath, String suffixName) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // url, savePath and suffixName are passed in that order. No check is made here
                    // that the path exists or that the name is non-empty.
                    ReflectUtil.invokeMethod(plugin, "downloadApk", new Object[]{url, savePath, suffixName});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]downloadApk(key, url, name) reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * @param appType 应用类型
     * @return downloadUrl
     */
    public static String getUrlFromServer2(String appKey, int appType) {
        // The empty string is returned when the plugin is missing, returns null or fails.
        // Otherwise the plugin's answer is returned as is.
        String downloadUrl = "";
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // appType is boxed as an Integer and passed after appKey.
                    Object result = ReflectUtil.invokeMethod(plugin, "getUrlFromServer", new Object[]{appKey, appType});
                    if (result != null) {
                        // A non-String result throws ClassCastException, which the inner catch
                        // handles, leaving the empty string.
                        downloadUrl = (String) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]getUrlFromServer( appKey, appType) reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * 从服务器下载
     */
    public static void downloadFromServer2(String url, String savePath, String suffixName) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // Same positional order as downloadApk2, but aimed at the plugin's
                    // downloadFromServer.
                    ReflectUtil.invokeMethod(plugin, "downloadFromServer", new Object[]{url, savePath, suffixName});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]downloadFromServer( url, savePath,suffixName) reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * 获取下载进度。
     */
    public static int getDownloadProcess2() {
        // 0 doubles as the value for a missing plugin or a failed call, so a 0 from here does not
        // show whether the plugin answered.
        int process = 0;
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    Object result = ReflectUtil.invokeMethod(plugin, "getDownloadProcess", new Object[0]);
                    if (result != null) {
                        // Casting Object to int unboxes an Integer. A Long or other type fails
                        // with ClassCastException and leaves 0.
                        process = (int) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]getDownloadProcess() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
        return process;
    }

    /**
     * 暂停下载。
     */
    public static void pauseDownload2() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // Pause and resume act on whatever download the plugin holds; this class keeps
                    // no handle to a download.
                    ReflectUtil.invokeMethod(plugin, "pauseDownload", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]pauseDownload() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * 恢复下载。
     */
    public static void resumeDownload2() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "resumeDownload", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]resumeDownload() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * 解压zip。
     */
    public static void unzip2(String path) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // path is forwarded unchanged; where the archive is unpacked is decided by the
                    // plugin.
                    ReflectUtil.invokeMethod(plugin, "unzip", new Object[]{path});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]unzip() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     *
     * @param urlApk 路径
     * @return 插件返回值，失败时为 "-1"
     */
    public static String installApk2(String urlApk) {
        // "-1" is returned when the plugin is absent or when the call or the cast throws.
        String packageName = "-1";
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    // Returns straight from the try, so the plugin's value, including null,
                    // bypasses the "-1" fallback. A non-String result throws ClassCastException
                    // here and falls to the inner catch, yielding "-1".
                    return (String) ReflectUtil.invokeMethod(plugin, "installApk", new Object[]{urlApk});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]installApk() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Unlike installApk2, discards whatever the plugin's installWonderlandApk returns, so the
     * caller learns nothing about the outcome.
     */
    public static void installWonderlandApk(String urlApk) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.download.PluginDownload");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "installWonderlandApk", new Object[]{urlApk});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginDownload]installApk() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginDownload] instance class fail!");
            e.printStackTrace();
        }
    }
}
