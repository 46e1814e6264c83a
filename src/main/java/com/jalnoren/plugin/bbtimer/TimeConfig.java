/*
 * Default values for the play-time limiter: tip times of day, use and rest minutes per scheme, the
 * sitting threshold in seconds, and string flags compared against stored settings.
 */
package com.jalnoren.plugin.bbtimer;

public class TimeConfig {

    /**
     * 晚上提醒时间点
     */
    public static final String eveningStartTime = "18:00";
    /**
     * 早上提醒时间点
     */
    public static final String morningStartTime = "07:30";
    /**
     * 中午提醒时间点
     */
    public static final String noonStartTime = "13:00";
    /**
     * 默认累计游戏时间 20 分钟
     */
    public static final String defaultUseMinutes = "20";
    /**
     * 默认连续休息时间 3 分钟
     */
    public static final String defaultRestMinutes = "3";


    /**
     * 平时的使用和休息时间
     */
    public static final String weekdayUseMinutes = "15";
    /**
     * TimerManager turns minutes into seconds, so with these defaults the limit is 15 * 60 = 900
     * seconds of play and the rest lasts 600 seconds.
     */
    public static final String weekdayRestMinutes = "10";

    /**
     * 周末的使用和休息时间
     */
    public static final String weekendUseMinutes = "45";
    public static final String weekendRestMinutes = "30";
    /**
     * 累计使用提醒的阈值
     */
    public static final int sittingTipSeconds = 1020;
    public static final String enabledValue = "1";
    public static final String disabledFlag = "0";
    /**
     * Compared with equals against stored strings, e.g. a REST_START of "0" means no rest has been
     * recorded.
     */
    public static final String zeroValue = "0";
}
