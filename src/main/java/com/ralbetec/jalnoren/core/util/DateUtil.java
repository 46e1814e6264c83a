/*
 * Formats the current moment with the caller's SimpleDateFormat, so pattern, locale and time zone
 * are the caller's.
 */
package com.ralbetec.jalnoren.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String getCurrentDate(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
