/*
 * Base Activity for the engine: onCreate calls the subclass's init, which has to build the layout
 * and set mGLSurfaceView before onResume forwards to it. Pause and resume are passed on to the GL
 * view, and runOnGLThread queues work on its render thread. The screen and call hooks do nothing
 * here, so subclasses override the ones they need.
 */
package com.jalnoren.cocos2dx;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 引擎基础Activity：创建引擎的GL视图，把生命周期交给它，并提供屏幕与来电状态的回调
 */
public abstract class BBCocos2dxActivity extends Activity {

    /** 引擎GL视图 */
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 创建布局（含GL视图），由子类实现
     */
    public abstract void init();

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * 是否运行在模拟器上（模拟器的GL配置不同）
     */
    public static boolean isAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
    }

    /**
     * 在引擎（GL）线程执行
     */
    public void runOnGLThread(Runnable runnable) {
        // Throws a NullPointerException if init has not set mGLSurfaceView.
        mGLSurfaceView.queueEvent(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        // The view pauses before the Activity does, the reverse of onResume's order.
        mGLSurfaceView.onPause();
        super.onPause();
    }

    /** 亮屏，子类处理 */
    protected void onScreenOn() {
    }

    /** 灭屏，子类处理 */
    protected void onScreenOff() {
    }

    /** 解锁，子类处理 */
    protected void onUserPresent() {
    }

    /** 通话结束，子类处理 */
    protected void onCallIdle() {
    }

    /** 通话接通，子类处理 */
    protected void onCallOffHook() {
    }

    /** 来电响铃，子类处理 */
    protected void onCallRinging() {
    }
}
