/*
 * Counts play seconds against a configured limit and starts a timed rest once it is reached.
 * startTiming reloads settings, folds persisted counters back into memory and starts a main-thread
 * ticker; each tick either shows a time-of-day tip or, while the game runs, adds a second and
 * checks rest, limit and sitting thresholds in that order. stopTiming writes both counters to the
 * key store and zeroes them. The tip code field is shared by the tip checks and the dispatch
 * calls, so its value depends on which check ran last.
 */
package com.jalnoren.plugin.bbtimer.manager;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.dispatch.RestDispatcher;
import com.jalnoren.dispatch.TipDispatcher;
import com.jalnoren.manager.GameStateManager;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.plugin.bbtimer.TimeConfig;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ParseUtils;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.util.TimeUtils;

public class TimerManager {

    /**
     * Reset to "0" by each getTimeTipCode call and set to "4" by isSittingLimitReached; the ticker
     * dispatches whatever value it holds at that moment.
     */
    private String timeTipCode; // 0:不提示, 1:早上, 2:晚上, 3:中午, 4:累计使用
    private int curUseTime; // 已使用时间
    private int dailyUseLimit; // 设定使用时间
    private int restSeconds; // 需要强制休息时长
    private int sittingUseTime; // 累计使用时间
    /**
     * Divides the use limit and the sitting threshold but not restSeconds: in test mode a
     * 20-minute limit becomes 1200 / 30 = 40 seconds while a 3-minute rest stays 180 seconds.
     */
    private int timeDivisor = 1;//时间测试除数

    private String useMinutes; // 累计使用时间
    private String restMinutes; // 连续休息时间
    private String alarmSetting; // 时间节点是否弹出提醒
    private String alarmEnabled; // 累计使用时间是否弹出提醒

    //提醒时间点
    private String morningStart; // 早上时间节点
    private String eveningStart; // 晚上时间节点
    private String noonStart;  // 下午时间节点

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final TimerManager instance = new TimerManager();
    }

    public static TimerManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init() {
        if (DeviceState.isRestricted()) {
            return;
        }
        // Set before loadSettings so the first computed limit already uses the divisor.
        if (App.get().testMode) {
            timeDivisor = 30;//测试模式减少30倍时间
        }
        loadSettings();
    }

    private TimerTicker timerTicker;

    /**
     * 开始计时
     */
    public void startTiming() {
        loadSettings();
        loadUseTime();
        if (timerTicker == null) {
            timerTicker = new TimerTicker();
        }
        // start clears any pending tick before posting, so calling startTiming twice does not run
        // two tick chains.
        timerTicker.start();
    }

    /**
     * 停止计时
     */
    public void stopTiming() {
        if (DeviceState.isRestricted()) {
            return;
        }
        LogUtils.logError("BBTimerManager stopTime");
        // Counters are saved and zeroed only when a ticker was running; nulling it makes the next
        // startTiming build a fresh one.
        if(null != timerTicker){
            timerTicker.stop();
            timerTicker = null;
            saveUseTime(curUseTime + "");
            curUseTime = 0;
            saveSittingUseTime(sittingUseTime + "");
            sittingUseTime = 0;
        }
    }

    /**
     * 从数据库中读取计时的设置
     */
    public void loadSettings() {
        String timeSetting = KeyChainStore.getInstance().getValueOrDefault("PC_TimeSetting", "0");
        if (TimeConfig.enabledValue.equals(timeSetting)) {
            loadWeekendSettings();
        } else {
            loadDailySettings();
        }
        // Limits are held in seconds, e.g. useMinutes "45" gives 45 * 60 = 2700; 20 and 3 are
        // passed as the fallbacks to the parse calls.
        dailyUseLimit = ParseUtils.parseIntOrDefault(useMinutes, 20) * 60 / timeDivisor;
        restSeconds = ParseUtils.parseIntOrDefault(restMinutes, 3) * 60;
        alarmSetting = KeyChainStore.getInstance().getValueOrDefault("PC_BabyAlarm", "0");
        morningStart = KeyChainStore.getInstance().getValueOrDefault("",TimeConfig.morningStartTime) + ":00";
        eveningStart = KeyChainStore.getInstance().getValueOrDefault("",TimeConfig.eveningStartTime) + ":00";
        noonStart = KeyChainStore.getInstance().getValueOrDefault("",TimeConfig.noonStartTime) + ":00";
        alarmEnabled = KeyChainStore.getInstance().getValueOrDefault("", TimeConfig.enabledValue);
    }


    /**
     * Adds the stored counters onto the in-memory ones and then overwrites the stored values, so
     * the same seconds are not added again on the next start.
     */
    private void loadUseTime() {
        String useTime = KeyChainStore.getInstance().getValueOrDefault("USE_TIME", "0");
        if (!"0".equals(useTime)) {
            curUseTime += ParseUtils.parseIntSafe(useTime);
            saveUseTime("");
        }

        String sittingUseTimeStr = KeyChainStore.getInstance().getValueOrDefault("Sitting_UseTime", "0");
        if (!"0".equals(sittingUseTimeStr)) {
            sittingUseTime += ParseUtils.parseIntSafe(sittingUseTimeStr);
            saveSittingUseTime("0");
        }
    }

    private boolean isUseLimitReached() {
        // The difference form counts equality as reached: with a 40-second limit the 40th counted
        // second triggers the rest.
        return (GameStateManager.getInstance().isForceRest() || curUseTime - dailyUseLimit >= 0);
    }

    /**
     * 判断当前应该显示的提示
     *
     * @return 提示对应的代码
     */
    public String getTimeTipCode() {
        // 判断当前时间是否满足提示条件
        timeTipCode = "0";
        //只有在系统设置里面允许提示了才执行早中晚提示
        if (TimeConfig.enabledValue.equals(alarmSetting)) {
            // Equality on the full string means a tip fires only on ticks where the current time
            // equals the configured value with ":00" appended, e.g. "07:30:00".
            String value = TimeUtils.getCurrentTime();
            if (morningStart.equals(value)) { //早上
                timeTipCode = "1";
            } else if (eveningStart.equals(value)) { //晚上
                timeTipCode = "2";
            }else if(noonStart.equals(value)){
                timeTipCode = "3";
            }
        }
        return timeTipCode;
    }

    private boolean isSittingLimitReached() {
        alarmEnabled = PrefUtil.getString("", TimeConfig.enabledValue);
        if (TimeConfig.enabledValue.equals(alarmEnabled)) {
            // 只有存在闹钟插件时才进行提示处理
            if (PluginManager.getInstance().hasPlugin("com.jalnoren.plugin.bbalarm.PluginBBAlarm")) {
                // Advances only on ticks that reach this check, i.e. while the game runs, no tip
                // is due, no rest is active and the limit is not hit; once the count, including
                // any value restored at start, reaches 1020 / timeDivisor the code becomes "4".
                sittingUseTime = sittingUseTime + 1;
                if (TimeConfig.sittingTipSeconds / timeDivisor <= sittingUseTime) {
                    timeTipCode = "4";
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否应该显示提示
     *
     * @return true, 显示提示
     */
    public boolean isHintDue() {
        return !TimeConfig.zeroValue.equals(getTimeTipCode());
    }

    /**
     * 从数据库中读取日常设置
     */
    private void loadDailySettings() {
        useMinutes = KeyChainStore.getInstance().getValueOrDefault("PC_Daily_UseTime", TimeConfig.defaultUseMinutes);
        restMinutes = KeyChainStore.getInstance().getValueOrDefault("PC_Daily_RestTime", TimeConfig.defaultRestMinutes);
    }

    /**
     * 从数据库中读周末设置
     */
    private void loadWeekendSettings() {
        if (TimeUtils.isWeekend()) {
            useMinutes = KeyChainStore.getInstance().getValueOrDefault("PC_PR_Weekend_UseTime", TimeConfig.weekendUseMinutes);
            restMinutes = KeyChainStore.getInstance().getValueOrDefault("PC_PR_Weekend_RestTime", TimeConfig.weekendRestMinutes);
        } else {
            useMinutes = KeyChainStore.getInstance().getValueOrDefault("", TimeConfig.weekdayUseMinutes);
            restMinutes = KeyChainStore.getInstance().getValueOrDefault("", TimeConfig.weekdayRestMinutes);
        }
    }

    /**
     * 保存已使用的时间
     *
     * @param value 已使用的时间
     */
    private void saveUseTime(String value) {
        KeyChainStore.getInstance().putValue("USE_TIME", value);
    }

    /**
     * 保存已使用的累计时间
     *
     * @param value 已使用的时间
     */

    private void saveSittingUseTime(String value) {
        KeyChainStore.getInstance().putValue("Sitting_UseTime", value);
    }

    /**
     * True exactly while REST_START lies inside the rest window, because getRemainingRestSeconds
     * never returns 0: the window end is exclusive.
     */
    private boolean isInRestPeriod() {
        return getRemainingRestSeconds() >= 0;
    }

    private void resetUseTime() {
        curUseTime = 0;
        RestDispatcher.resetLimit();
    }

    private void resetSittingTime() {
        sittingUseTime = 0;
        TipDispatcher.showTip(timeTipCode);
    }

    /**
     * REST_START holds epoch seconds written by saveRestStart. Example: start 1000, restSeconds
     * 180, now 1100 gives 80; now 1180 or later, or before 1000, gives -1.
     */
    private int getRemainingRestSeconds() {
        String start = KeyChainStore.getInstance().getValueOrDefault("REST_START", "0");
        if (!TimeConfig.zeroValue.equals(start)) {
            long startTime = Long.parseLong(start);
            long currentTime = System.currentTimeMillis() / 1000L;
            long endTime = startTime + restSeconds;
            if (currentTime >= startTime && currentTime < endTime) {
                return (int) (endTime - currentTime);
            }
        }
        return -1;
    }

    public int getResidualRestTime() {
        // Reloads first so restSeconds matches the current scheme and weekend state before the
        // remaining time is computed.
        loadSettings();
        int time = getRemainingRestSeconds();
        if(time < 0){
            return -1;
        }else {
            return time;
        }
    }

    public void markUseLimitReached() {
        curUseTime = dailyUseLimit;
    }

    private void saveRestStart() {
        long value = System.currentTimeMillis() / 1000L;
        KeyChainStore.getInstance().putValue("REST_START", value + "");
    }

    /**
     * Bound to the main looper so ticks and field updates run on the main thread whatever thread
     * called startTiming.
     */
    private class TimerTicker extends Handler implements Runnable {

        TimerTicker() {
            // 引擎在GL线程调用startTime，计时在主线程进行
            super(Looper.getMainLooper());
        }

        void start() {
            stop();
            post(this);
        }

        void stop() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            // Rescheduled before the body so the one-second chain continues whichever branch runs;
            // only removeCallbacksAndMessages ends it.
            postDelayed(this, 1000L); // 每隔 1 秒调用一次

            // A due time-of-day tip takes precedence, and that tick counts no play time.
            if (isHintDue()) {
                TipDispatcher.showTip(timeTipCode);
            } else if (GameStateManager.getInstance().isGameRunning()) {
                curUseTime = curUseTime + 1;
                LogUtils.logTestError("curUseTime = " + curUseTime);
                LogUtils.logTestError("useTime = " + dailyUseLimit);
                // During rest every tick zeroes the used time, so play during rest does not carry
                // over.
                if (isInRestPeriod()) {
                    resetUseTime();
                } else if (isUseLimitReached()) {
                    // Recording the rest start first makes the next tick see an active rest
                    // period.
                    saveRestStart();
                    resetUseTime();
                } else if (isSittingLimitReached()) {
                    // getTimeTipCode reset the field earlier in this tick and
                    // isSittingLimitReached just set it to "4", so this dispatches the sitting
                    // tip.
                    resetSittingTime();
                }
            }
        }
    }
}
