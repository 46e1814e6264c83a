/*
 * Delivers named events from Java to the game engine, using Unity's message call in Unity builds
 * and the native CallNative bridge otherwise. Failures are caught and logged, so callers never see
 * an error.
 */
package com.jalnoren.manager;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ReflectUtil;

/**
 * 原生消息发送
 *
 */
public class NativeEventSender {

    /** 发送通知 */
    public static void sendNotification(String notificationName) {
        if (App.get().isUnity) {
            // Unity gets the name as the method to call and the fixed text "callback" as its
            // argument.
            sendUnityMessage(notificationName, "callback");
        }
        else {
            postNotification(notificationName);
        }
    }

    /** 发送通知并携带参数 */
    public static void sendNotificationWithValue(String notificationName, String key, String value) {
        if (App.get().isUnity) {
            // In Unity only the value is passed; the key is dropped.
            sendUnityMessage(notificationName, value);
        }
        else {
            postNotificationWithKeyAndValue(notificationName, key, value);
        }
    }

    /** 通过反射方式发送UnityMessage */
    private static void sendUnityMessage(String notificationName, String value) {
        try {
            // Reached by reflection, so no compile-time reference to UnityPlayer is needed; the
            // message goes to the object named NativePluginEventHandler.
            ReflectUtil.invokeStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage",
                    new Object[]{"NativePluginEventHandler", notificationName, value});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postNotificationWithKeyAndValue(String notificationName, String key, String value) {
        try {
            CallNative.postNotificationWithKeyAndValue(notificationName, key, value);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    private static void postNotification(String notificationName) {
        try {
            CallNative.postNotification(notificationName);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

}
