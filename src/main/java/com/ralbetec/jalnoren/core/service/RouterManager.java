package com.ralbetec.jalnoren.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages by path ("/videoplay/main") with their extras. The table names each page's activity
 * class, which is looked up when navigating; a path with no page is reported and opens nothing.
 */
public final class RouterManager {
    private static final RouterManager INSTANCE = new RouterManager();
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/main/main", "com.ralbetec.jalnoren.android.main.MainActivity");
        PAGES.put("/main/sleep", "com.ralbetec.jalnoren.android.main.SleepVerticalActivity");
        PAGES.put("/main/watchTime", "com.ralbetec.jalnoren.android.main.WatchTimeVerticalActivity");
        PAGES.put("/videoplay/main", "com.ralbetec.jalnoren.android.videoplay.VideoPlayActivity");
        PAGES.put("/videorecord/main", "com.ralbetec.jalnoren.android.videorecord.VideoRecordActivity");
    }

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** One navigation: the path and the extras for the page. */
    public static final class Postcard {
        private final String path;
        private final Bundle extras = new Bundle();

        Postcard(String path) {
            this.path = path;
        }

        public Postcard with(Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public Postcard withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        /** Opens the page; false when the path has no page. */
        public boolean navigation() {
            Context context = BaseApplication.getContext();
            Class<?> page;
            try {
                page = Class.forName(String.valueOf(PAGES.get(path)));
            } catch (ClassNotFoundException e) {
                LogUtil.warn("RouterManager", "no page for " + path);
                return false;
            }
            context.startActivity(new Intent(context, page).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
    }
}
