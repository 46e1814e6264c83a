package com.ralbetec.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.KeyChainStore;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the game as the launcher does, with the stand-ins' records emptied first
 * (they are static and outlive a test).
 */
class GameRun {

    /** Starts the game; a recording Plugin stands under each name given, beside the manifest's plugins. */
    static ActivityController<Main> launch(Intent launchIntent, String... pluginNames) {
        CallNative.notifications.clear();
        CallNative.userDefaults.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
        MobclickAgent.calls.clear();
        // the keychain's path and cache are static: its file and cache from an earlier test go
        KeyChainStore.getInstance().deleteStoreFile();
        KeyChainStore.getInstance().clear();
        PluginManager.getInstance().plugins = null;
        for (String name : pluginNames) {
            PluginManager.getInstance().hasPlugin(name);
            PluginManager.getInstance().registerPlugin(name, new Plugin());
        }
        Plugin.calls.clear();
        SplashAct splash = Robolectric.buildActivity(SplashAct.class, launchIntent).setup().get();
        return Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static ActivityController<Main> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper's due work, then waits until the list holds at least n entries. */
    static void await(List<?> list, int n) throws InterruptedException {
        await(() -> list.size() >= n);
    }

    /** Runs the main looper's due work until done holds (or 2 s have passed). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Cocos2dxGLSurfaceView glView(View view) {
        if (view instanceof Cocos2dxGLSurfaceView) {
            return (Cocos2dxGLSurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Cocos2dxGLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A plugin that records the calls it gets. */
    public static class Plugin extends LifecycleComponent {
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        protected void onResume() {
            calls.add("resume");
        }

        @Override
        protected void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }

        @Override
        public void onDestory() {
            calls.add("destroy");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onWelcomeScene() {
            calls.add("welcome");
        }

        @Override
        public void onGameplayScene() {
            calls.add("gameplay");
        }

        @Override
        public void onKeyChainInit() {
            calls.add("keyChainInit");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permissions " + requestCode);
        }

        public void startUp() {
            calls.add("startUp");
        }

        public void requestIconLib() {
            calls.add("requestIconLib");
        }

        public void addAd(int position) {
            calls.add("addAd " + position);
        }

        public void addGameBanner() {
            calls.add("addGameBanner");
        }

        public void loadInterstitial() {
            calls.add("loadInterstitial");
        }

        public void pauseInterstitial() {
            calls.add("pauseInterstitial");
        }
    }
}
