package com.ralbetec.jalnoren.android.ad.util;

import android.util.Log;

import com.ralbetec.jalnoren.android.ad.base.BbAd;

/**
 * The ad module's log: writes only while {@link BbAd}'s log switch is on.
 */
public final class L {

    private L() {
    }

    public static void e(String tag, String msg) {
        if (BbAd.isLog()) {
            Log.e(tag, msg);
        }
    }
}
