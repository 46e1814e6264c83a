/*
 * Lazily created singleton that answers two questions from shared state: whether a game Activity
 * is started, from App's activityCount, and whether night rest applies now, from the settings in
 * KeyChainStore.
 */
package com.jalnoren.manager;

import com.jalnoren.app.App;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.TimeUtils;

/**
 * 游戏状态：游戏界面在前台时游戏在运行；家长中心开启夜间休息时，入睡到起床之间强制休息
 */
public class GameStateManager {

    private GameStateManager() {
    }

    private static class InstanceHolder {
        private static final GameStateManager instance = new GameStateManager();
    }

    public static GameStateManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 游戏Activity已启动（未停止）
     */
    public boolean isGameRunning() {
        return App.get().activityCount > 0;
    }

    /**
     * 夜间休息：PC_NightRest为"1"，当前时间在PC_SleepTime与PC_WakeTime（HH:mm，可跨零点）之间
     */
    public boolean isForceRest() {
        KeyChainStore store = KeyChainStore.getInstance();
        String sleep = store.getValueOrDefault("PC_SleepTime", "");
        String wake = store.getValueOrDefault("PC_WakeTime", "");
        if (!"1".equals(store.getValueOrDefault("PC_NightRest", "0")) || sleep.isEmpty() || wake.isEmpty()) {
            return false;
        }
        // The first five characters are compared as text with the stored HH:mm values, which
        // orders correctly only for zero-padded times.
        String now = TimeUtils.getCurrentTime().substring(0, 5);
        boolean afterSleep = now.compareTo(sleep) >= 0;
        boolean beforeWake = now.compareTo(wake) < 0;
        // E.g. sleep 21:00 and wake 07:00 cross midnight, so 23:30 and 06:00 are rest and 12:00 is
        // not; when sleep equals wake the window is empty.
        return sleep.compareTo(wake) <= 0 ? afterSleep && beforeWake : afterSleep || beforeWake;
    }
}
