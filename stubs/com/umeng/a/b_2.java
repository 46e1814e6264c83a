package com.umeng.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent, called under its obfuscated name ({@code b_2}, its
 * configuration {@code b_3}). The real SDK uploads to Umeng's servers; this one keeps the
 * configuration and writes each event to the log.
 */
public final class b_2 {

    /** The analytics configuration: app key and channel. */
    public static class b_3 {
        final Context context;
        final String appKey;
        final String channel;

        public b_3(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    private static b_3 config;
    private static boolean enabled;

    private b_2() {
    }

    /** Starts the agent with its configuration. */
    public static void a(b_3 configuration) {
        config = configuration;
    }

    /** The agent's switch (the app passes false). */
    public static void a(boolean on) {
        enabled = on;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d("Umeng", eventId + " " + attributes + (config == null ? " (not started)" : " channel=" + config.channel));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.d("Umeng", eventId + " " + attributes + " value=" + value + (enabled ? " (debug)" : ""));
    }
}
