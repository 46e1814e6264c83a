/*
 * Colours the status bar on Android 5.0 and later and does nothing on older systems.
 */
package com.ralbetec.jalnoren.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Colours the status bar (Android 5.0 and later, see {@link RomUtil#isSpecialRom()}).
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, int color) {
        if (!RomUtil.isSpecialRom()) {
            // The window must draw the system bar backgrounds itself, or the colour set next is
            // not shown.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
