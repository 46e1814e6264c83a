package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Umeng analytics SDK (not served by a public registry): records each call the
 * game makes, oldest first, so a run can show what was reported.
 */
public class MobclickAgent {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void openActivityDurationTrack(boolean open) {
        calls.add("openActivityDurationTrack " + open);
    }

    public static void setDebugMode(boolean debug) {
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
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        calls.add("onEventValue " + eventId + " " + map + " " + value);
    }

    public static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }
}
