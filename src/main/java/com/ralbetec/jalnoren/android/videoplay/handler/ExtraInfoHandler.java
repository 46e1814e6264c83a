package com.ralbetec.jalnoren.android.videoplay.handler;

import android.text.format.DateFormat;

import com.ralbetec.jalnoren.android.videocore.control.PlayerHandler;
import com.ralbetec.jalnoren.android.videoplay.popup.PlayerActionCallback;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.DateUtil;

import java.text.SimpleDateFormat;

/**
 * The parent's limits while a video plays: each second played counts to the day's watch time
 * (from 0 on a new day). When the player becomes ready and each second after, the bedtime and
 * the nap time ask for actions 1 and 2 (until the page cancels them for the time they are in),
 * and a watch time over the day's limit asks for action 0.
 */
public class ExtraInfoHandler extends PlayerHandler {
    private final PlayerActionCallback callback;

    public ExtraInfoHandler(PlayerActionCallback callback) {
        this.callback = callback;
    }

    /** The daily limit is on and the day's watch time has reached it. */
    public static boolean isWatchTimeOver() {
        SettingManager setting = SettingManager.getInstance();
        return setting.getWatchTimeType() == 1 && setting.getWatchedTime() >= setting.getWatchTimeLimit();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == 3) {
            checkLimits();
        }
    }

    @Override
    public void onPlaying(long position) {
        SettingManager setting = SettingManager.getInstance();
        String today = DateUtil.getCurrentDate(new SimpleDateFormat("yyyy-MM-dd"));
        if (!today.equals(setting.getWatchDate())) {
            setting.setWatchDate(today);
            setting.setWatchedTime(0);
        }
        setting.setWatchedTime(setting.getWatchedTime() + 1);
        checkLimits();
    }

    private void checkLimits() {
        SettingManager setting = SettingManager.getInstance();
        // zero-padded "HH:mm" texts compare in time order; the bedtime wraps midnight
        // unless it is earlier than the wake-up time
        String time = DateFormat.format("HH:mm", System.currentTimeMillis()).toString();
        int sleepType = 0;
        if (setting.isSleepTimeEnabled() && (setting.getBedTime().compareTo(setting.getWakeUpTime()) >= 0
                ? time.compareTo(setting.getBedTime()) > 0 || time.compareTo(setting.getWakeUpTime()) < 0
                : time.compareTo(setting.getBedTime()) > 0 && time.compareTo(setting.getWakeUpTime()) < 0)) {
            sleepType = 1;
        } else if (setting.isNapTimeEnabled()
                && time.compareTo(setting.getNapStartTime()) > 0 && time.compareTo(setting.getNapEndTime()) < 0) {
            sleepType = 2;
        }
        if (sleepType == 0) {
            setting.setSleepTimeCancelled(false);
        } else if (!setting.isSleepTimeCancelled()) {
            callback.onPlayerAction(sleepType);
            return;
        }
        if (isWatchTimeOver()) {
            callback.onPlayerAction(0);
        }
    }
}
