/*
 * Posts BB_TIMER_TIP with the code under the TIP_CODE key, passing the code string on unchecked.
 */
package com.jalnoren.dispatch;

import com.jalnoren.bbmodule.system.jni.CallNative;

/**
 * 提醒分发：把提醒代码（1:早上, 2:晚上, 3:中午, 4:累计使用）通知给游戏引擎
 */
public class TipDispatcher {

    public static void showTip(String code) {
        CallNative.postNotificationWithKeyAndValue("BB_TIMER_TIP", "TIP_CODE", code);
    }
}
