package com.ralbetec.jalnoren.core.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app caches its network answers.
 */
public final class CacheUtil {

    private CacheUtil() {
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "http");
    }
}
