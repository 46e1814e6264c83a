package com.jalnoren.aiolos;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's Aiolos analytics agent. The real one reports sessions to the maker's
 * server; this one keeps its key and channel and writes each lifecycle call to the log.
 */
public final class AiolosAgent {
    private static final AiolosAgent INSTANCE = new AiolosAgent();
    private boolean debug;
    private String key;
    private String channel;

    public static AiolosAgent getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String key, String channel) {
        this.key = key;
        this.channel = channel;
        log("init " + channel);
    }

    public void onStart() {
        log("onStart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onExit() {
        log("onExit");
    }

    private void log(String call) {
        if (key != null) {
            Log.d("Aiolos", call + (debug ? " [debug]" : ""));
        }
    }
}
