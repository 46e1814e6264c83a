package com.ralbetec.jalnoren.core.util;

/**
 * The episode number shown before an episode's name.
 */
public final class IndexFormatUtil {

    private IndexFormatUtil() {
    }

    /** 3 gives "03 ". */
    public static String formatIndex(int index) {
        return StringUtil.formatNumber(index) + " ";
    }
}
