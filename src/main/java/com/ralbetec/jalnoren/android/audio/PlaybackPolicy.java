package com.ralbetec.jalnoren.android.audio;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.ralbetec.jalnoren.android.videocore.control.AudioStateListener;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;

/**
 * The parent's limits on audio play: while audio plays it checks every second whether it is bedtime
 * (type 1) or nap time (type 2), and, with the daily watch time on, counts the second into the
 * watched time and checks it against the limit (type 0). A limit reached ends the check and goes to
 * the listener. Times of day are compared as "HH:mm" texts; bedtime runs over midnight.
 */
public class PlaybackPolicy {
    private static final long TICK = 1000;
    private final AudioStateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (check(true)) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public PlaybackPolicy(AudioStateListener listener) {
        this.listener = listener;
    }

    /** Playback started: checks now, then each second. */
    public void start() {
        handler.removeCallbacks(tick);
        if (check(false)) {
            handler.postDelayed(tick, TICK);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** False when a limit was reached (and told). */
    private boolean check(boolean played) {
        SettingManager setting = SettingManager.getInstance();
        String time = DateFormat.format("HH:mm", System.currentTimeMillis()).toString();
        int setType = -1;
        if (setting.isSleepTimeEnabled() && (setting.getBedTime().compareTo(setting.getWakeUpTime()) >= 0
                ? time.compareTo(setting.getBedTime()) > 0 || time.compareTo(setting.getWakeUpTime()) < 0
                : time.compareTo(setting.getBedTime()) > 0 && time.compareTo(setting.getWakeUpTime()) < 0)) {
            setType = 1;
        } else if (setting.isNapTimeEnabled()
                && time.compareTo(setting.getNapStartTime()) > 0 && time.compareTo(setting.getNapEndTime()) < 0) {
            setType = 2;
        } else if (setting.getWatchTimeType() == 1) {
            int watched = setting.getWatchedTime();
            if (played) {
                setting.setWatchedTime(++watched);
            }
            if (watched >= setting.getWatchTimeLimit()) {
                setType = 0;
            }
        }
        if (setType < 0) {
            return true;
        }
        stop();
        listener.onAudioPolicyInterrupt(setType);
        return false;
    }
}
