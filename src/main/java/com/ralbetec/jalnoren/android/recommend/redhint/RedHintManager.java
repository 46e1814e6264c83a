package com.ralbetec.jalnoren.android.recommend.redhint;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbetec.jalnoren.core.BaseApplication;

/**
 * Remembers which columns the user has opened, so a column's red dot shows only until then.
 */
public final class RedHintManager {
    private static final RedHintManager INSTANCE = new RedHintManager();

    public static RedHintManager getInstance() {
        return INSTANCE;
    }

    public boolean isRead(int columnId) {
        return prefs().getBoolean(String.valueOf(columnId), false);
    }

    public void markRead(int columnId) {
        prefs().edit().putBoolean(String.valueOf(columnId), true).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences("red_hint", Context.MODE_PRIVATE);
    }
}
