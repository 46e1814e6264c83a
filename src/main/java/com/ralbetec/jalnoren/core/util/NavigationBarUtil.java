/*
 * Reads and sets the on-screen navigation bar through the activity's window and the platform's own
 * dimension resource.
 */
package com.ralbetec.jalnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * The navigation bar (the system's back, home and recent keys on screen).
 */
public final class NavigationBarUtil {

    private NavigationBarUtil() {
    }

    public static boolean isNavigationBarHidden(Activity activity) {
        // The bar counts as hidden only when the decor view's system UI flags include
        // HIDE_NAVIGATION.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        // setNavigationBarColor exists from Android 5.0, which is the version isSpecialRom checks
        // for.
        if (!RomUtil.isSpecialRom()) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }
}
