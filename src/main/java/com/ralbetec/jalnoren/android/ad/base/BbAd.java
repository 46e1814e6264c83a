package com.ralbetec.jalnoren.android.ad.base;

import android.content.Context;

/**
 * The ad module's global set-up: the app calls {@code BbAd.init(context).setLog(...)} once at the
 * start. The log switch decides whether {@link com.ralbetec.jalnoren.android.ad.util.L} writes.
 */
public final class BbAd {
    private static final BbAd INSTANCE = new BbAd();
    private boolean log;//是否输出日志

    private BbAd() {
    }

    /** The ad platforms here keep no context of their own, so it is not held. */
    public static BbAd init(Context context) {
        return INSTANCE;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public static boolean isLog() {
        return INSTANCE.log;
    }
}
