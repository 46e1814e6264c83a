package com.ralbetec.jalnoren.core.util;

import android.os.SystemClock;

/**
 * Tells a repeated tap apart from a new one.
 */
public final class ClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private ClickUtil() {
    }

    /** True when the previous tap was less than half a second ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
