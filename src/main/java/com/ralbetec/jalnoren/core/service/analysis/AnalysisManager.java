package com.ralbetec.jalnoren.core.service.analysis;

import android.content.Context;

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
        com.umeng.a.b_2.onEvent(context, eventId, Collections.singletonMap(key, label));
    }

    public void recordEvent(Context context, String eventId, String key, String label, int value) {
        com.umeng.a.b_2.onEventValue(context, eventId, Collections.singletonMap(key, label), value);
    }
}
