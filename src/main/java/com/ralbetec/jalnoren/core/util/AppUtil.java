package com.ralbetec.jalnoren.core.util;

import com.ralbetec.jalnoren.core.BaseApplication;

/**
 * App facts: the distribution channel (read at start) and the seed of the app's cipher key.
 */
public final class AppUtil {
    private static String channel = "";

    private AppUtil() {
    }

    public static void setChannel(String channelId) {
        channel = channelId;
    }

    public static String getChannel() {
        return channel;
    }

    /** The seed the cipher key is derived from: the app's package name. */
    public static String getKeySeed() {
        return BaseApplication.getContext().getPackageName();
    }
}
