package com.ralbetec.jalnoren.core.service.analysis;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

/**
 * Records the app's analytics events (to Umeng): an event id, one attribute and its label, and
 * optionally a value such as a number of seconds.
 */
public final class AnalysisManager {
    private static final AnalysisManager INSTANCE = new AnalysisManager();

    public static AnalysisManager getInstance() {
        return INSTANCE;
    }

    public void recordEvent(Context context, String eventId, String key, String label) {
        MobclickAgent.onEvent(context, eventId, Collections.singletonMap(key, label));
    }

    public void recordEvent(Context context, String eventId, String key, String label, int value) {
        MobclickAgent.onEventValue(context, eventId, Collections.singletonMap(key, label), value);
    }
}
