/*
 * Formats the current local time as HH:mm:ss and checks whether today is Saturday or Sunday, both
 * in the device's default time zone. Locale.US keeps the digits ASCII in any device language.
 */
package com.jalnoren.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具（本地时区）
 */
public class TimeUtils {

    /**
     * 当前时间，格式HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * 今天是否是周末
     */
    public static boolean isWeekend() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
