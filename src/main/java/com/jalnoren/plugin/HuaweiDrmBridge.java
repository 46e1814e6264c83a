/*
 * Runs the static check method of the Huawei DRM plugin class by name, first through
 * ReflectUtil.invokeStaticMethod and then through invokeStaticMethodNoResult; if the first throws,
 * the second is skipped, and the exception is logged without using PluginManager.
 */
package com.jalnoren.plugin;

import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;

/**
 * 华为版权校验插件调用类
 */
public class HuaweiDrmBridge {

    /**
     * 版权校验
     */
    public static void checkHuaweiDrm() {
        try {
            ReflectUtil.invokeStaticMethod("com.jalnoren.plugin.huaweiDrm.PluginHuaweiDrm",
                    "check");
            ReflectUtil.invokeStaticMethodNoResult("com.jalnoren.plugin.huaweiDrm.PluginHuaweiDrm",
                    "check");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }
}
