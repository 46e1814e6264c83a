/*
 * Wraps the timer plugin's start, stop, rest and query methods as static calls that log exceptions
 * through LogUtils instead of throwing them. The two queries return fixed fallbacks when no answer
 * can be read.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.util.LogUtils;

/**
 * 计时器 桥接类
 *
 */
public class BbTimerBridge extends PluginBridge {

    /**
     * 获取计时器组件
     *
     * @return LifecycleComponent
     */
    private static LifecycleComponent getTimerPlugin() {
        return getPlugin("com.jalnoren.plugin.bbtimer.PluginBBTimer");
    }

    /**
     * 开始计时
     */
    public static void startTimer() {
        try {
            invokePlugin(getTimerPlugin(), "startTime", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 停止计时
     */
    public static void stopTimer() {
        try {
            invokePlugin(getTimerPlugin(), "stopTime", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 剩余休息时间
     *
     * @return int
     */
    public static int getResidualRestTime() {
        try {
            // T is inferred as Integer here. A null from invokePlugin (plugin missing or call
            // failed) fails to unbox with a NullPointerException, and the catch then returns 0.
            return invokePlugin(getTimerPlugin(), "getResidualRestTime", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return 0;
        }
    }

    /**
     * 获取时间描述
     *
     * @return String
     */
    public static String getTimeTip() {
        try {
            // A null from invokePlugin is returned as null. "0" comes back only when an exception
            // reaches this catch, such as a non-String result failing the cast inserted for T.
            return invokePlugin(getTimerPlugin(), "getTimeTip", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return "0";
        }
    }

    /**
     * 进入休息模式
     */
    public static void intoRest() {
        try {
            invokePlugin(getTimerPlugin(), "intoRest", new Object[0]);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }
}
