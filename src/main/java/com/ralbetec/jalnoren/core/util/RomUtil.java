package com.ralbetec.jalnoren.core.util;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public final class RomUtil {

    private RomUtil() {
    }

    /** A system whose status bar cannot be coloured (before Android 5.0). */
    public static boolean isSpecialRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
