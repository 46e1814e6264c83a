package com.ralbetec.jalnoren.core.util;

import android.content.res.Resources;

/**
 * Converts sizes in dp to pixels of the device's screen.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
