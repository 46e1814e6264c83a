/*
 * Reports analytics events and page timings to MobclickAgent, sends some of them to StatsTracker
 * as well, and in debug builds logs each one to logcat and the data file. The public methods check
 * the key, trim it, and choose the SDK call shape from which of the description and label are
 * empty. They then pass the event to a private helper that wraps the MobclickAgent call in a
 * Runnable handed to AppInfoUtils.execute. init sets up the SDK and optional game agent, then
 * starts AnalyticsManager. logEvent numbers lines with a counter, logCount, kept on the App
 * object.
 */
package com.jalnoren.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.stats.StatsTracker;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.AgeUtils;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计
 */
public class UmengTracker {

    /**
     * The holder class is loaded, and builds the single instance, only on the first getInstance
     * call. Java class initialisation is thread-safe, so the instance is built once.
     */
    private static class InstanceHolder {
        private static final UmengTracker INSTANCE = new UmengTracker();
    }

    public static synchronized UmengTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Steps in order: automatic activity tracking is turned off and the SDK debug flag follows App
     * debug. Next, either the emulator check is disabled when DeviceState says to skip it, or, in
     * debug, the old data file is deleted so the log restarts. The game agent starts only when the
     * IS_UGAME meta-data flag is true, and AnalyticsManager.init runs last.
     */
    public void init() {
        // 关闭友盟自动打点
        MobclickAgent.openActivityDurationTrack(false);
        //开启umeng调试模式
        MobclickAgent.setDebugMode(App.get().debug);
        if (DeviceState.shouldSkipDeviceCheck()) {
            //关闭模拟器检测
            MobclickAgent.setCheckDevice(false);
        } else if (App.get().debug) {
            //删除备份日志文件
            DataFileWriter.getInstance().deleteDataFile();
        }
        if (App.get().metaData.getBoolean("IS_UGAME")) {
            LogUtils.logTestError("This is Ugame");
            // 游戏数据采集
            UMGameAgent.init(App.get());
        }
        // 初始化统计分析
        AnalyticsManager.init();
    }

    public void release() {
    }

    /**
     * 发送独立事件统计
     *
     * @param key 表示key值
     */
    public void sendEvent(String key) {
        // Unlike the other overloads, there is no empty check here, and the key is reported and
        // logged untrimmed.
        reportEvent(App.get(), key);
        logEvent("key:" + key);
    }

    /**
     * 发送独立事件统计(带埋点事件前后时间着色的统计)
     *
     * @param key        表示key值
     * @param timedStats 是否进行按时间着色的统计
     */
    public void sendEvent(String key, boolean timedStats) {
        sendEvent(key);

        if (timedStats) {
            StatsTracker.getInstance().startPage(key);//开始计时
        }
    }

    /**
     * 发送无循环事件统计
     *
     * @param key         表示key值
     * @param description 表示描述
     */
    public void sendEvent(String key, String description) {
        //调用友盟统计
        if (TextUtils.isEmpty(key))
            return;
        // The key is already known to be non-empty. The reported key is trimmed while the log
        // keeps the raw key, so " a " is reported as "a" but logged as " a ".
        if (TextUtils.isEmpty(description)) {
            reportEvent(App.get(), key.trim());
            logEvent("key:" + key);
        } else {
            reportEventWithLabel(App.get(), key.trim(), description);
            logEvent("key:" + key + ",eventDescription:" + description);
        }
    }

    /**
     * 发送无循环事件统计(带埋点事件前后时间着色的统计)
     *
     * @param key         表示key值
     * @param description 表示描述
     * @param timedStats  是否进行按时间着色的统计
     */
    public void sendEvent(String key, String description, boolean timedStats) {
        //调用统计
        if (TextUtils.isEmpty(key))
            return;
        if (TextUtils.isEmpty(description)) {
            reportEvent(App.get(), key.trim());
            // With an empty description, timedStats starts a page timer; with a description, it
            // reports a StatsTracker event instead.
            if (timedStats) {
                StatsTracker.getInstance().startPage(key.trim());//开始计时
            }
            logEvent("key:" + key);
        } else {
            reportEventWithLabel(App.get(), key.trim(), description);
            if (timedStats) {
                StatsTracker.getInstance().reportEvent(key.trim(), description);
            }
            logEvent("key:" + key + ",eventDescription:" + description);
        }
    }

    /**
     * 发送非独立事件事件统计(两级)
     *
     * @param key         表示key值
     * @param description 表示二级事件描述
     * @param label       表示三级事件描述
     */
    public void reportNestedEvent(String key, String description, String label) {
        //调用统计
        if (TextUtils.isEmpty(label)) {
            // With no label, the description becomes a plain event label. The key has no empty
            // check, so a null key throws NullPointerException at trim before anything is
            // reported.
            reportEventWithLabel(App.get(), key.trim(), description);
        } else {
            // The map holds one entry, with the description as key and the label as value; for
            // example, description "level" and label "3" give {level=3}.
            Map<String, String> event_dict = new HashMap<String, String>();
            event_dict.put(description, label);
            reportEventWithMap(App.get(), key.trim(), event_dict);
        }
        logEvent("key:" + key + ",2级:" + description + ",3级:" + label);
    }

    /**
     * 发送非独立事件事件统计(两级)(带埋点事件前后时间着色的统计)
     *
     * @param key         表示key值
     * @param description 表示二级事件描述
     * @param label       表示三级事件描述
     * @param timedStats  是否进行按时间着色的统计
     */
    public void reportNestedEventWithLog(String key, String description, String label, boolean timedStats) {
        //调用统计
        if (TextUtils.isEmpty(label)) {
            reportEventWithLabel(App.get(), key.trim(), description);
            // StatsTracker gets the same two- or three-part event only when timedStats is true;
            // the MobclickAgent report is sent either way.
            if (timedStats) {
                StatsTracker.getInstance().reportEvent(key.trim(), description);
            }
        } else {
            Map<String, String> event_dict = new HashMap<String, String>();
            event_dict.put(description, label);
            reportEventWithMap(App.get(), key.trim(), event_dict);
            if (timedStats) {
                StatsTracker.getInstance().reportEvent(key.trim(), description, label);
            }
        }
        logEvent("key:" + key + ",2级:" + description + ",3级:" + label);
    }

    /**
     * 发送事件级统计
     *
     * @param key   表示key值
     * @param event Map集合
     */
    public void sendEvent(String key, Map event) {
        //调用统计
        if (TextUtils.isEmpty(key))
            return;
        // The map is passed on unchanged, and no log line is written for this overload.
        reportEventWithMap(App.get(), key.trim(), event);
    }

    /**
     * 发送事件级统计(带年龄)
     *
     * @param key         表示key值
     * @param description 表示描述
     */
    public void reportEventWithAge(String key, String description) {
        //调用统计
        if (TextUtils.isEmpty(description)) {
            // With no description, the age from AgeUtils.getAge() is the label. With a
            // description, the age becomes the map key and the description its value. The key is
            // neither checked nor trimmed here.
            reportEventWithLabel(App.get(), key, AgeUtils.getAge());
            logEvent("key:" + key + ",age:" + AgeUtils.getAge());
        } else {
            Map<String, String> event_dict = new HashMap<String, String>();
            event_dict.put(AgeUtils.getAge(), description);
            reportEventWithMap(App.get(), key, event_dict);
            logEvent("key:" + key + ",eventDescription:" + description + ",age:" + AgeUtils.getAge());
        }
    }

    /**
     * 发送事件级统计(带时长)
     *
     * @param key     表示key值
     * @param label   参数值
     * @param counter 时长
     */
    public void reportEventWithDuration(String key, String label, int counter) {
        String value;
        //调用统计
        if (TextUtils.isEmpty(key))
            return;
        // Only an exact "" takes this branch. A null label goes to the map branch, storing null
        // under "value" and logging "value_null".
        if ("".equals(label)) {
            reportEvent(App.get(), key.trim());
            logEvent("key:" + key);
        } else {
            // value only feeds the log line. For example, label "30" with counter 12 gives the map
            // {value=30}, onEventValue with 12, and a log ending
            // "eventDescription:value_30,duration:12".
            value = "value_" + label;
            Map<String, String> event_dict = new HashMap<String, String>();
            event_dict.put("value", label);
            reportEventWithValue(App.get(), key.trim(), event_dict, counter);
            logEvent("key:" + key + ",eventDescription:" + value + ",duration:" + counter);
        }
    }

    /**
     * 将日志输出到文件
     */
    private void logEvent(String log) {
        // Runs only in debug builds, and logCount is incremented before the message is built. For
        // example, logCount 4 and log "key:a" give logCount 5 and "5.key:a,time:" followed by the
        // time in yyyy-MM-dd-HH:mm:ss. appendToFile still checks writeDataFile before writing.
        if (App.get().debug) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String time = format.format(new Date());
            App.get().logCount = App.get().logCount + 1;
            String msg = App.get().logCount + "." + log + ",time:" + time;
            LogUtils.logError("msg = " + msg);
            // CRLF is added after the logcat line, so only the tagged log and the file line end
            // with a line break.
            msg += "\r\n";
            LogUtils.sendLogWithTag(LogUtils.UMENG_LOG_TAG, msg);
            DataFileWriter.getInstance().appendToFile(msg);
        }
    }

    /**
     * 页面计时开始--分页面统计使用
     *
     * @param key 表示key值
     */
    public void startPage(String key) {
        // Only null and an exact "" are skipped; a blank key is passed on untrimmed.
        if (key == null || "".equals(key))
            return;
        reportPageStart(key);
    }

    /**
     * 页面计时结束--分页面统计使用
     *
     * @param key 表示key值
     */
    public void endPage(String key) {
        if (key == null || "".equals(key))
            return;
        reportPageEnd(key);
    }

    public void setChannel(String channelId) {
    }

    public void setAccountId(String account) {
    }

    /**
     * Static, and it only logs; no SDK state is touched.
     */
    public static void kill() {
        LogUtils.logTestError("Umeng kill");
    }

    /**
     * Each helper keeps its arguments in final parameters so the anonymous Runnable can read them
     * when AppInfoUtils.execute runs it.
     */
    private void reportEvent(final Context context, final String eventId) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(context, eventId);
            }
        });
    }

    private void reportEventWithLabel(final Context context, final String eventId, final String label) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(context, eventId, label);
            }
        });
    }

    private void reportEventWithMap(final Context context, final String eventId, final Map<String, String> map) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(context, eventId, map);
            }
        });
    }

    private void reportEventWithValue(final Context context, final String eventId, final Map<String, String> map, final int value) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEventValue(context, eventId, map, value);
            }
        });
    }

    private void reportPageStart(final String key) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageStart(key);
            }
        });
    }

    private void reportPageEnd(final String key) {
        AppInfoUtils.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageEnd(key);
            }
        });
    }
}
