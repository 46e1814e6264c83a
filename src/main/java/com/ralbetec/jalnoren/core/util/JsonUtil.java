/*
 * One Gson, built once with default settings, serves every conversion in both directions, so both
 * methods follow Gson's default field mapping.
 */
package com.ralbetec.jalnoren.core.util;

import com.google.gson.Gson;

/**
 * JSON to objects and back (Gson).
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
