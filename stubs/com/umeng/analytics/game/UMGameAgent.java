package com.umeng.analytics.game;

import com.umeng.analytics.MobclickAgent;

import android.content.Context;

/**
 * Stand-in for the Umeng game analytics SDK (not served by a public registry): records its start
 * with the analytics calls.
 */
public class UMGameAgent {

    public static void init(Context context) {
        MobclickAgent.calls.add("UMGameAgent.init " + context.getPackageName());
    }
}
