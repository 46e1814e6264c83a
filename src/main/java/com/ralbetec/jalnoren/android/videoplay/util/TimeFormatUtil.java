package com.ralbetec.jalnoren.android.videoplay.util;

import java.util.Locale;

/**
 * Play times as the player shows them.
 */
public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    /** Milliseconds as "mm:ss": 75000 gives "01:15", an hour and a half "90:00". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
