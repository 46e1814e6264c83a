/*
 * Layers plugin and ad handling over FrameworkActivity. Each lifecycle step, activity result,
 * permission result, screen change and call state is forwarded to PluginManager. After the base
 * onCreate it starts analytics and loads splash ads, config, keys and default ads.
 * App.activityCount counts started activities: a session begins on the first onStart and ends when
 * onStop brings the count back to zero. After a return with request code 8402, it reports through
 * CallNative whether the package in uninstallPackage is still installed.
 */
package com.ralbetec.jalnoren;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.analytics.SessionTracker;
import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.manager.ConfigManager;
import com.jalnoren.manager.DefaultAdLoader;
import com.jalnoren.manager.InterstitialAdManager;
import com.jalnoren.manager.KeyManager;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.manager.SplashAdManager;
import com.jalnoren.util.DeviceState;

/**
 * 基础Activity，内置广告
 */
public class PluginActivity extends FrameworkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengTracker.getInstance().init();
        PluginManager.getInstance().dispatchCreate();
        loadPlugins();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check comes before the increment. With a count of 0 the session starts, and the
        // count then becomes 1.
        if (App.get().activityCount == 0) {
            SessionTracker.startSession();
        }
        App.get().activityCount++;
    }

    @Override
    protected void onResume() {

        // Plugins resume and interstitials load before super.onResume. onPause mirrors this by
        // pausing them before super.onPause.
        resumePlugins();
        InterstitialAdManager.getInstance().loadAds();

        super.onResume();
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.getInstance().pauseAds();
        pausePlugins();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The decrement comes first, so the session ends when the last started activity stops.
        App.get().activityCount--;
        if (App.get().activityCount == 0) {
            SessionTracker.endSession();
        }
        stopPlugins();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        destroyPlugins();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理跳转页面返回
        dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception here is swallowed; plugin dispatch and the base result handling have
        // already run above.
        try {
            // 卸载页面返回后通知卸载结果
            if (requestCode == 8402 && !TextUtils.isEmpty(App.get().uninstallPackage)) {
                boolean isInstalled = DeviceState.isAppInstalled(App.get().uninstallPackage);

                if (isInstalled) {
                    // "0" means the package is still installed, and "1" means it is gone.
                    CallNative.postNotificationWithKeyAndValue("UNINSTALL_CALLBACK", "UNINSTALL_OK", "0");
                } else {

                    CallNative.postNotificationWithKeyAndValue("UNINSTALL_CALLBACK", "UNINSTALL_OK", "1");
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void finish() {
        finishPlugins();

        super.finish();
    }

    @Override
    protected void onScreenOff() {
        // Plugins pause when the screen turns off. They resume on unlock (onUserPresent), not when
        // the screen turns on.
        pausePlugins();
        super.onScreenOff();
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();
    }

    @Override
    protected void onUserPresent() {
        resumePlugins();
        super.onUserPresent();
    }

    @Override
    protected void onCallIdle() {
        // A call ending resumes plugins and ringing pauses them; answering a call changes nothing
        // here.
        resumePlugins();
        super.onCallIdle();
    }

    @Override
    protected void onCallOffHook() {
        super.onCallOffHook();
    }

    @Override
    protected void onCallRinging() {
        pausePlugins();
        super.onCallRinging();
    }

    /**
     * 加载插件
     */
    private void loadPlugins() {
        SplashAdManager.getInstance().loadAds();
        ConfigManager.getInstance().updateConfig();
        KeyManager.getInstance().requestKeys();
        DefaultAdLoader.getInstance().load();
    }

    /**
     * 通知插件恢复
     */
    private void resumePlugins() {
        PluginManager.getInstance().dispatchResume();
    }

    /**
     * 通知插件暂停
     */
    private void pausePlugins() {
        PluginManager.getInstance().dispatchPause();
    }

    /**
     * 通知插件停止
     */
    private void stopPlugins() {
        PluginManager.getInstance().dispatchStop();
    }

    /**
     * 通知插件销毁
     */
    private void destroyPlugins() {
        PluginManager.getInstance().dispatchDestroy();
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class sends the analytics event first, then plugins receive the same result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 通知插件结束
     */
    private void finishPlugins() {
        PluginManager.getInstance().dispatchFinish();
    }
}
