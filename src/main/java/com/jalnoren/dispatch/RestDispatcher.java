/*
 * Posts only the BB_TIMER_REST name through CallNative, with no value attached.
 */
package com.jalnoren.dispatch;

import com.jalnoren.bbmodule.system.jni.CallNative;

/**
 * 休息分发：通知游戏引擎进入（或保持）休息界面，剩余时间由引擎通过BbTimerBridge.getResidualRestTime读取
 */
public class RestDispatcher {

    public static void resetLimit() {
        CallNative.postNotification("BB_TIMER_REST");
    }
}
