package com.ralbetec.jalnoren.core.util;

import android.app.Activity;

/**
 * Activity state.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /** True when the activity is gone or going: its views must not be touched any more. */
    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
