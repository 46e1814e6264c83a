/*
 * Forwards session start and end to MobclickAgent's onResume and onPause, both with the
 * application as context rather than an Activity.
 */
package com.jalnoren.analytics;

import com.jalnoren.app.App;
import com.umeng.analytics.MobclickAgent;

/**
 * 会话统计：第一个Activity启动时开始会话，最后一个停止时结束（友盟自动打点已关闭）
 */
public class SessionTracker {

    public static void startSession() {
        MobclickAgent.onResume(App.get());
    }

    public static void endSession() {
        MobclickAgent.onPause(App.get());
    }
}
