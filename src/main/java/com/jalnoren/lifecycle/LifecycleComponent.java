/*
 * Base class for components that receive the main Activity's lifecycle, screen, call-state and
 * permission callbacks, with subclasses filling in the abstract steps. onExResume and onExPause
 * use a private status so that onResume and onPause fire only when the state actually changes.
 * canDo is a shared click throttle that keeps its last accepted time in App.lastClickTime.
 */
package com.jalnoren.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.app.App;

/**
 * 应用生命周期分发类
 */
public abstract class LifecycleComponent {

    /*  当前这个应用的生命周期状态
    */
    private int status;

    /*  Activity容器
        当前Activity
    */
    protected Activity mActivity;

    public LifecycleComponent() {
        // mainActivity is read once at construction, so a later change to App's main activity is
        // not picked up here.
        mActivity = App.get().mainActivity;
    }

    /* * * * * * * * * * * * * * * * *
     * 当前这个应用的生命周期 状态值*
     * * * * * * * * * * * * * * * **/
    // 应用恢复
    public static final int STATUS_ON_RESUME = 1;
    // 应用暂停
    public static final int STATUS_ON_PAUSE = 2;

    // Activity create
    public abstract void onCreate();

    // Activity pause -> resume
    public void onExResume() {
        // status starts at 0, which matches neither constant, so the first resume or pause call
        // always goes through. A second resume with no pause in between is dropped.
        if (status != STATUS_ON_RESUME) {
            // 目前的生命周期
            onResume();
            status = STATUS_ON_RESUME;
        }
    }

    /**
     * App的启动界面
     */
    public void onWelcomeScene() {

    }

    /**
     * 游戏主界面
     */
    public void onGameplayScene() {
    }

    protected abstract void onResume();

    // Activity onResume -> onPause
    public void onExPause() {
        if (status != STATUS_ON_PAUSE) {
            // 目前的生命周期
            onPause();
            // status is set only after onPause returns, so an exception in onPause leaves the
            // state unchanged and a later call runs it again.
            status = STATUS_ON_PAUSE;
        }
    }

    protected abstract void onPause();

    // Activity onStop
    public abstract void onStop();

    // 权限反馈
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestory();

    public abstract void onFinish();

    /**
     * 亮屏
     */
    public void onActionScreenOn() {
    }

    /**
     * 灭屏
     */
    public void onActionScreenOff() {
    }

    /**
     * 解锁
     */
    public void onActionUserPresent() {
    }

    public void onCallStateIdle() {
    }

    public void onCallStateOffHook() {
    }

    public void onCallStateRinging() {
    }

    public void onKeyChainInit() {
    }

    /**
     * 两次点击的动作之间，最小需要间隔多少毫秒。
     * 为防止手指长时间触屏或者快速点击屏幕造成的若干次执行行为。
     */
    private final static int MIN_CLICK_DELAY_TIME = 500;

    /**
     * 是否可以来一次行为
     *
     * @return 距上次行为已超过最小间隔时返回true
     */
    public static boolean canDo() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Rejected calls don't move lastClickTime, so the 500 ms window counts from the last
        // accepted action. For example, with the last accepted time at 1000, a call at 1300 gives
        // 300 and returns false; a call at 1600 gives 600, returns true and stores 1600.
        if ((curClickTime - App.get().lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = false;
        } else {
            App.get().lastClickTime = curClickTime;
            flag = true;
        }
        return flag;
    }
}
