package com.ralbetec.jalnoren.core.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ralbetec.jalnoren.core.BaseApplication;

/**
 * Log output of the app. Debug lines are written only when the app is debuggable.
 */
public final class LogUtil {
    private static boolean debug;

    private LogUtil() {
    }

    public static void init() {
        debug = (BaseApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
