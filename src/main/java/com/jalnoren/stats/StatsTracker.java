/*
 * A process-wide singleton that remembers, per key, when startPage was last called. It sends each
 * reportEvent to Umeng as a value event whose value is the whole seconds since then. Calling
 * startPage again restarts that key's clock.
 */
package com.jalnoren.stats;

import com.jalnoren.app.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按时间着色的统计：startPage开始计时，同一key的事件带上距开始的秒数
 */
public class StatsTracker {

    private static final StatsTracker instance = new StatsTracker();

    /** 各key开始计时的时刻 */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static StatsTracker getInstance() {
        return instance;
    }

    public void startPage(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    public void reportEvent(String key, String description) {
        reportEvent(key, description, "");
    }

    public void reportEvent(String key, String description, String label) {
        Long start = startTimes.get(key);
        // With no prior startPage the value is 0; 2500 ms since the start gives 2, because the
        // division truncates.
        int seconds = start == null ? 0 : (int) ((System.currentTimeMillis() - start) / 1000);
        Map<String, String> map = new HashMap<>();
        // The event carries one attribute: description as its name and label, empty by default, as
        // its value.
        map.put(description, label);
        MobclickAgent.onEventValue(App.get(), key, map, seconds);
    }
}
