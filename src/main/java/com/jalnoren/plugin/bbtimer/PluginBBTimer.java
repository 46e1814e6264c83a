/*
 * Connects host lifecycle callbacks to the shared TimerManager singleton: onCreate initialises it,
 * entering a gameplay scene starts the per-second timer, and the public methods forward start,
 * stop, reload, rest and tip queries to it. Timing starts or stops only after a gameplay scene has
 * been seen and only when the device is not restricted.
 */
package com.jalnoren.plugin.bbtimer;

import android.content.Intent;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.plugin.bbtimer.manager.TimerManager;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;

public class PluginBBTimer extends LifecycleComponent {


    /**
     * Set by the first gameplay scene and never cleared here, so startTime and stopTime do nothing
     * before that scene arrives.
     */
    private boolean gameplayStarted;

    @Override
    public void onCreate() {
        TimerManager.getInstance().init();
    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onGameplayScene() {
        super.onGameplayScene();
        gameplayStarted = true;
        LogUtils.logTestError("onGameplayScene");
        startTime();
    }

    /**
     * 游戏进入：开始计算时间
     */
    public void startTime() {
        if (DeviceState.isRestricted() || !gameplayStarted) {
            return;
        }
        TimerManager.getInstance().startTiming();
    }

    /**
     * 游戏退出：停止计算时间
     */
    public void stopTime() {
        if (DeviceState.isRestricted() || !gameplayStarted) {
            return;
        }
        TimerManager.getInstance().stopTiming();
    }

    /**
     * 更新数据
     */
    public void updateData() {
        TimerManager.getInstance().loadSettings();
    }

    /**
     * 获取休息的剩余时间
     */
    public int getResidualRestTime() {
        return TimerManager.getInstance().getResidualRestTime();
    }

    /**
     * 获取当前提醒的类型代码
     */
    public String getTimeTip() {
        return TimerManager.getInstance().getTimeTipCode();
    }

    /**
     * 判断是否到了提醒时间
     */
    public boolean isTimeToHint() {
        return TimerManager.getInstance().isHintDue();
    }

    /**
     * 进入休息状态
     */
    public void intoRest() {
        // Sets the used time equal to the limit, so the timer's next tick records a rest start
        // unless a rest period is already running.
        TimerManager.getInstance().markUseLimitReached();
    }
}
