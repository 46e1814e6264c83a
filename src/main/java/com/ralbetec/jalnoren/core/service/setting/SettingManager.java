package com.ralbetec.jalnoren.core.service.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.core.util.StorageUtil;

/**
 * The app's stored settings and counters (parent settings, network permissions, usage and ad
 * timers). Times of day are zero-padded "HH:mm" texts; durations are in seconds. Reads and writes
 * are safe from any thread.
 */
public final class SettingManager {
    private static final long MIN_CACHE_SPACE = 200L * 1024 * 1024;
    private static SettingManager instance;
    private SharedPreferences prefs;
    private OnModeChangeListener modeChangeListener;

    private SettingManager() {
        load();
    }

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /** Opens the settings store. */
    public void load() {
        prefs = BaseApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Seconds the app has been used, the player page included. */
    public int getAppTimeCount() {
        return prefs.getInt("app_time_count", 0);
    }

    public void setAppTimeCount(int seconds) {
        put("app_time_count", seconds);
    }

    /** Seconds of use since the last interstitial ad, counted once the ad slot's delay is reached. */
    public int getIntervalTimeOnAd() {
        return prefs.getInt("interval_time_on_ad", 0);
    }

    public void setIntervalTimeOnAd(int seconds) {
        put("interval_time_on_ad", seconds);
    }

    /** Seconds to wait between two interstitial ads. */
    public int getFixedIntervalTimeOnAd() {
        return prefs.getInt("fixed_interval_time_on_ad", 0);
    }

    public void setFixedIntervalTimeOnAd(int seconds) {
        put("fixed_interval_time_on_ad", seconds);
    }

    public int getAdRequestCount() {
        return prefs.getInt("ad_request_count", 0);
    }

    public void setAdRequestCount(int count) {
        put("ad_request_count", count);
    }

    public void setSleepRemindShown(boolean shown) {
        put("sleep_remind_shown", shown);
    }

    /** Once the sleep reminder has been unlocked, a quick return to the app skips the splash. */
    public boolean shouldSkipSplash() {
        return prefs.getBoolean("sleep_remind_shown", false);
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        modeChangeListener = listener;
    }

    public void applyNormalMode() {
        setBlueFilterOpened(false);
    }

    /** Sleep mode turns the blue-light filter on. */
    public void applySleepMode() {
        setBlueFilterOpened(true);
    }

    /** The blue-light filter (eye protection) is on. */
    public boolean isBlueFilterOpened() {
        return prefs.getBoolean("blue_filter", false);
    }

    public void setBlueFilterOpened(boolean opened) {
        put("blue_filter", opened);
    }

    public boolean isSleepTimeEnabled() {
        return prefs.getBoolean("sleep_time_enabled", false);
    }

    public String getBedTime() {
        return prefs.getString("bed_time", "21:00");
    }

    public String getWakeUpTime() {
        return prefs.getString("wake_up_time", "07:00");
    }

    public boolean isNapTimeEnabled() {
        return prefs.getBoolean("nap_time_enabled", false);
    }

    public String getNapStartTime() {
        return prefs.getString("nap_start_time", "12:00");
    }

    public String getNapEndTime() {
        return prefs.getString("nap_end_time", "14:00");
    }

    /** The parent let play go on in the bedtime or nap time now under way. */
    public boolean isSleepTimeCancelled() {
        return prefs.getBoolean("sleep_time_cancelled", false);
    }

    public void setSleepTimeCancelled(boolean cancelled) {
        put("sleep_time_cancelled", cancelled);
    }

    /** 1 when the daily watch-time limit is on, 0 when it is off. */
    public int getWatchTimeType() {
        return prefs.getInt("watch_time_type", 0);
    }

    public void setWatchTimeType(int type) {
        put("watch_time_type", type);
    }

    public int getWatchedTime() {
        return prefs.getInt("watched_time", 0);
    }

    public void setWatchedTime(int seconds) {
        put("watched_time", seconds);
    }

    public int getWatchTimeLimit() {
        return prefs.getInt("watch_time_limit", 30 * 60);
    }

    /** The day ("yyyy-MM-dd") the watched time counts for. */
    public String getWatchDate() {
        return prefs.getString("watch_date", "");
    }

    public void setWatchDate(String date) {
        prefs.edit().putString("watch_date", date).apply();
    }

    public void setPlayPolicy(int policy) {
        put("play_policy", policy);
    }

    public boolean isMobileNetPlayAllowed() {
        return prefs.getBoolean("mobile_net_play", false);
    }

    public void setMobileNetPlayConfirmed(boolean confirmed) {
        put("mobile_net_play", confirmed);
    }

    public boolean isMobileNetCacheAllowed() {
        return prefs.getBoolean("mobile_net_cache", false);
    }

    public boolean isVideoCacheEnabled() {
        return prefs.getBoolean("video_cache", true);
    }

    /** There is room left for the video cache. */
    public boolean isVideoCacheAvailable() {
        return StorageUtil.getAvailableSize() > MIN_CACHE_SPACE;
    }
}
