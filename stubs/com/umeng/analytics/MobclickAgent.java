package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Umeng analytics SDK, whose real agent uploads to Umeng's servers: records each
 * call the game makes, oldest first, so a run can show what was reported; keeps the configuration
 * the video app starts it with and also writes each event with attributes to the log.
 */
public class MobclickAgent {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** The analytics configuration: app key and channel. */
    public static class UMAnalyticsConfig {
        final Context mContext;
        final String mAppkey;
        final String mChannelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.mContext = context;
            this.mAppkey = appKey;
            this.mChannelId = channelId;
        }
    }

    private static UMAnalyticsConfig config;
    private static boolean debug;

    /** Starts the agent with its configuration. */
    public static void startWithConfigure(UMAnalyticsConfig configuration) {
        config = configuration;
    }

    public static void openActivityDurationTrack(boolean open) {
        calls.add("openActivityDurationTrack " + open);
    }

    public static void setDebugMode(boolean debug) {
        MobclickAgent.debug = debug;
        calls.add("setDebugMode " + debug);
    }

    public static void setCheckDevice(boolean check) {
        calls.add("setCheckDevice " + check);
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        calls.add("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add("onEvent " + eventId + " " + map);
        Log.d("Umeng", eventId + " " + map + (config == null ? " (not started)" : " channel=" + config.mChannelId));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        calls.add("onEventValue " + eventId + " " + map + " " + value);
        Log.d("Umeng", eventId + " " + map + " value=" + value + (debug ? " (debug)" : ""));
    }

    public static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }
}
