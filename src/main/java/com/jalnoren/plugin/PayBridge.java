/*
 * Answers payment questions from two plugins. PluginPay is reached through getPlugin and
 * callPlugin, or by class name for its static getPayTime. PluginPayView's static methods are
 * invoked by class name through ReflectUtil. Every method catches all exceptions and falls back to
 * a fixed default or does nothing.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;

/**
 * Pay插件
 */
public class PayBridge extends PluginBridge {

    private static LifecycleComponent getPayPlugin() {
        return getPlugin("com.jalnoren.plugin.pay.PluginPay");
    }

    /**
     * 判断是否是付费版本
     *
     * @return
     */
    public static boolean hasPayPlugin() {
        try {
            // Returns true only when the push plugin is absent and the pay-view plugin is present;
            // any other combination, or an exception, yields false, and nothing is logged.
            if (getPlugin("com.jalnoren.plugin.babybuspush.PluginJalnorenPush") == null) {
                if (getPlugin("com.jalnoren.plugin.payview.PluginPayView") != null) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否付费
     *
     * @return
     */
    public static boolean isPaid() {
        LogUtils.logTestError("isPaid");
        boolean paid = false;
        try {
            // A null or non-Boolean result throws during the cast or unboxing and is caught, so
            // paid stays false.
            paid = (Boolean) callPlugin(getPayPlugin(), "isPaid");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return paid;
    }


    /**
     * 移除微信公众号界面
     *
     * @return 是否移除成功
     */
    public static boolean removeKeys() {
        boolean remove = false;
        try {
            remove = (Boolean) callPlugin(getPayPlugin(), "removeKeys");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return remove;
    }
    // --------------- PayView ---------------

    /**
     * 去广告成功后，移除广告的红色提示条
     */
    public static void showRemoveBanner() {
        try {
            // Called as a static method addressed by class name, not on a plugin instance.
            ReflectUtil.invokeStaticMethod("com.jalnoren.plugin.payview.PluginPayView", "showRemoveBanner");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * PayPannel的显示
     *
     * @param please 是否是需要弹框的显示
     */
    public static void showPayActivity(String please) {
        try {
            ReflectUtil.invokeStaticMethodWithArgs("com.jalnoren.plugin.payview.PluginPayView", "showPayActivity", new Object[]{please});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 金额sp值
     *
     * @return
     */
    public static String getPayTime() {
        String payTime = "";
        try {
            // Static call on PluginPay by class name; returns the empty string if it throws or the
            // result is not a String.
            payTime = (String) ReflectUtil.invokeStaticMethod("com.jalnoren.plugin.pay.PluginPay", "getPayTime");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return payTime;
    }

}
