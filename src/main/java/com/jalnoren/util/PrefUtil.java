/*
 * Reads and writes single values in App's one SharedPreferences. Writes use apply, so the disk
 * write is asynchronous, but later reads in the process already see the new value.
 */
package com.jalnoren.util;

import com.jalnoren.app.App;

/**
 * 偏好设置：读写App的同一个SharedPreferences
 */
public class PrefUtil {

    public static void saveInt(String key, int value) {
        App.get().prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return App.get().prefs.getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        App.get().prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return App.get().prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return App.get().prefs.getBoolean(key, defValue);
    }
}
