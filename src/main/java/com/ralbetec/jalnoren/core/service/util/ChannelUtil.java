package com.ralbetec.jalnoren.core.service.util;

import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.core.R;
import com.ralbetec.jalnoren.core.util.AppUtil;

import java.util.Arrays;

/**
 * Rules of the app's distribution channel.
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /** Union ads (Baidu, Pear) are not shown on the channels listed in {@code restricted_channels}. */
    public static boolean isRestricted() {
        String[] channels = BaseApplication.getContext().getResources().getStringArray(R.array.restricted_channels);
        return Arrays.asList(channels).contains(AppUtil.getChannel());
    }
}
