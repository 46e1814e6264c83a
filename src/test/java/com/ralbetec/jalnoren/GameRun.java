/*
 * Launches the game the way the launcher does, after emptying the static call records kept by
 * CallNative, Cocos2dxLuaJavaBridge, MobclickAgent and Plugin, wiping the keychain store and
 * resetting PluginManager's plugin map. A recording Plugin is registered under each given class
 * name, then SplashAct is set up and Main is built from the intent SplashAct started. Tests poll
 * with await, which drains the main looper between short sleeps so that work posted from other
 * threads gets run. glView finds the engine's view in a view tree. Plugin writes lifecycle
 * callbacks to calls and bridge-invoked methods to named, and both lists are static, shared by
 * every instance.
 */
package com.ralbetec.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.bean.DeviceInfoBean;
import com.jalnoren.bean.UserInfoBean;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.KeyChainStore;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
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
        // A server is created only when no proxy host is set; an IOException becomes unchecked so
        // that launch needs no throws clause.
        if (System.getProperty("http.proxyHost") == null) {
            // the start's requests stay on this machine: a server with no routes answers each with 404
            try {
                new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // These lists are emptied before any activity is built, because the start writes into them
        // and tests compare them by exact content.
        CallNative.notifications.clear();
        CallNative.userDefaults.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
        MobclickAgent.calls.clear();
        // the keychain's path and cache are static: its file and cache from an earlier test go
        KeyChainStore.getInstance().deleteStoreFile();
        KeyChainStore.getInstance().clear();
        // Setting plugins to null drops every plugin registered by an earlier test; hasPlugin's
        // result is ignored, and the call is made only for its effect on the manager before
        // registerPlugin.
        PluginManager.getInstance().plugins = null;
        for (String name : pluginNames) {
            PluginManager.getInstance().hasPlugin(name);
            Plugin plugin = new Plugin();
            // Only the part after the last dot is kept: "com.a.PluginX" gives "PluginX". A name
            // with no dot stays whole, because lastIndexOf gives -1 and substring(0) returns the
            // whole string.
            plugin.name = name.substring(name.lastIndexOf('.') + 1);
            PluginManager.getInstance().registerPlugin(name, plugin);
        }
        // The records are emptied after registration, so only the calls made from the game's start
        // onward remain.
        Plugin.calls.clear();
        Plugin.named.clear();
        // setup() takes SplashAct through create, start and resume, and Main is built from the
        // intent SplashAct started next.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class, launchIntent).setup().get();
        // The controller is returned already set up, so callers can drive pause, resume, stop and
        // destroy themselves.
        return Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static ActivityController<Main> launch() {
        // The launcher's plain ACTION_MAIN intent, with no recording plugins.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper's due work, then waits until the list holds at least n entries. */
    static void await(List<?> list, int n) throws InterruptedException {
        // With n = 0 the condition holds at once, so the call does no waiting and only drains the
        // looper once.
        await(() -> list.size() >= n);
    }

    /** Runs the main looper's due work until done holds (or 2 s have passed). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds with 10 ms sleeps, about 2 s in all. A timeout returns quietly,
        // leaving the caller's assertions to report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain after the condition holds runs the work posted by whatever made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first from view and returns the first Cocos2dxGLSurfaceView met in child
     * order, or null if the tree holds none.
     */
    static Cocos2dxGLSurfaceView glView(View view) {
        if (view instanceof Cocos2dxGLSurfaceView) {
            return (Cocos2dxGLSurfaceView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Cocos2dxGLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A plugin that records the calls it gets; the methods the bridges call by name also go to
     * {@code named} as "Name.method[args]" (Name: the last part of the class name it stands under)
     * and answer with a value other than the bridge's default.
     */
    public static class Plugin extends LifecycleComponent {
        /**
         * Copy-on-write lists, so records added from the GL thread or other threads can be read
         * while a test iterates over them.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();
        static final List<String> named = new CopyOnWriteArrayList<>();
        /**
         * Empty by default, so a Plugin registered directly rather than through launch records
         * named entries as ".method[...]".
         */
        String name = "";

        /**
         * Appends "Name.method[args]" to named and hands back result unchanged, so a method can
         * record and answer in one expression: name "PluginJalnorenBox" with switchCamera(2) gives
         * "PluginJalnorenBox.switchCamera[2]".
         */
        private <T> T record(T result, String method, Object... args) {
            named.add(name + "." + method + Arrays.toString(args));
            return result;
        }

        @Override
        public void onCreate() {
            // Each lifecycle callback adds one fixed word to calls, and tests compare the order of
            // these words.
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
            // startUp, loadInterstitial and pauseInterstitial go only to calls, never to named.
            calls.add("startUp");
        }

        public void requestIconLib() {
            // The string that record returns is what calls receives, so this method and
            // addGameBanner appear in both lists.
            calls.add(record("requestIconLib", "requestIconLib"));
        }

        public void addAd(int position) {
            // Records in both lists, e.g. addAd(3) gives "addAd 3" in calls and "Name.addAd[3]" in
            // named.
            calls.add("addAd " + position);
            record(null, "addAd", position);
        }

        public void addGameBanner() {
            calls.add(record("addGameBanner", "addGameBanner"));
        }

        public void loadInterstitial() {
            calls.add("loadInterstitial");
        }

        public void pauseInterstitial() {
            calls.add("pauseInterstitial");
        }

        // the other methods the bridges call, by their exact names
        public void removeAd() { record(null, "removeAd"); }
        public void showInterstitial() { record(null, "showInterstitial"); }
        public void loadVideoAd() { record(null, "loadVideoAd"); }
        public void showAdVideo() { record(null, "showAdVideo"); }
        public void removeAdVideo() { record(null, "removeAdVideo"); }
        /**
         * The Boolean, boolean and int answers are boxed values from record, unboxed where the
         * return type is primitive.
         */
        public Boolean isVunglePrepare() { return record(true, "isVunglePrepare"); }
        public Boolean showPanel() { return record(true, "showPanel"); }
        public Boolean hidePanel() { return record(true, "hidePanel"); }
        public Boolean showNative() { return record(true, "showNative"); }
        public boolean hasCamera() { return record(true, "hasCamera"); }
        public boolean canSwitchCamera() { return record(true, "canSwitchCamera"); }
        public void switchCamera(int type) { record(null, "switchCamera", type); }
        public int getCamarePosition() { return record(1, "getCamarePosition"); }
        public boolean isCameraOpen() { return record(true, "isCameraOpen"); }
        public void openCamera(int type) { record(null, "openCamera", type); }
        public void closeCamera() { record(null, "closeCamera"); }
        public void photograph() { record(null, "photograph"); }
        public void downloadApp(String key, String path) { record(null, "downloadApp", key, path); }
        public void downloadApk(String url, String path, String suffix) { record(null, "downloadApk", url, path, suffix); }
        public String getUrlFromServer(String key, int type) { return record("http://d/" + key, "getUrlFromServer", key, type); }
        public void downloadFromServer(String url, String path, String suffix) { record(null, "downloadFromServer", url, path, suffix); }
        public int getDownloadProcess() { return record(50, "getDownloadProcess"); }
        public void pauseDownload() { record(null, "pauseDownload"); }
        public void resumeDownload() { record(null, "resumeDownload"); }
        public void unzip(String path) { record(null, "unzip", path); }
        public String installApk(String url) { return record("com.example.app", "installApk", url); }
        public void installWonderlandApk(String url) { record(null, "installWonderlandApk", url); }
        public void checkPurchase() { record(null, "checkPurchase"); }
        public void purchase() { record(null, "purchase"); }
        public void showVendingView() { record(null, "showVendingView"); }
        public void openLocalBox() { record(null, "openLocalBox"); }
        public String getUninstallApkData() { return record("[]", "getUninstallApkData"); }
        public Boolean isOpenLocalBox() { return record(true, "isOpenLocalBox"); }
        public void showJalnorenPushAd(String url, String icon, String name, String pkg) { record(null, "showJalnorenPushAd", url, icon, name, pkg); }
        public void start() { record(null, "start"); }
        public void stop() { record(null, "stop"); }
        public void createNotification() { record(null, "createNotification"); }
        public void pepare() { record(null, "pepare"); }
        public Boolean existsMovie(String movie) { return record(true, "existsMovie", movie); }
        public void release() { record(null, "release"); }
        public void playMovie(String movie) { record(null, "playMovie", movie); }
        public void resumeMovie() { record(null, "resumeMovie"); }
        public void pauseMovie() { record(null, "pauseMovie"); }
        public void stopMovie() { record(null, "stopMovie"); }
        public void playTo(int ms) { record(null, "playTo", ms); }
        public Boolean isPlaying() { return record(true, "isPlaying"); }
        public void setSize(int x, int y, int w, int h) { record(null, "setSize", x, y, w, h); }
        public void playOnlineVideo(String url, int dp, boolean volume, boolean landscape) { record(null, "playOnlineVideo", url, dp, volume, landscape); }
        public void showParentCenter(String gameId) { record(null, "showParentCenter", gameId); }
        public void addParentCenterImage() { record(null, "addParentCenterImage"); }
        public void update4WeiXin() { record(null, "update4WeiXin"); }
        public Boolean showRedHint() { return record(true, "showRedHint"); }
        /**
         * USER and DEVICES are static, so every Plugin hands out the same objects.
         */
        public UserInfoBean getUserInfoBean() { return record(USER, "getUserInfoBean"); }
        public List<DeviceInfoBean> getDevicelist() { return record(DEVICES, "getDevicelist"); }
        public void toLogin(String startGame) { record(null, "toLogin", startGame); }
        public void updateUser() { record(null, "updateUser"); }
        public void offDevice(String logined, String product, String did, String current) { record(null, "offDevice", logined, product, did, current); }
        public Boolean needDownLoadZip() { return record(true, "needDownLoadZip"); }
        public String getBrushPath() { return record("brush/", "getBrushPath"); }
        public String getEatPath() { return record("eat/", "getEatPath"); }
        public String getSiestaPath() { return record("siesta/", "getSiestaPath"); }
        public String getSittingPath() { return record("sitting/", "getSittingPath"); }
        public Boolean isLogin() { return record(true, "isLogin"); }
        public Boolean openBabyAlarm() { return record(true, "openBabyAlarm"); }
        public Boolean openSittingTip() { return record(true, "openSittingTip"); }
        public Integer getBabyAge() { return record(4, "getBabyAge"); }
        public Boolean isPaid() { return record(true, "isPaid"); }
        public Boolean removeKeys() { return record(true, "removeKeys"); }

        /**
         * These are set when the class initialises, before any instance method can run, so
         * declaring them after the methods that return them is fine.
         */
        static final UserInfoBean USER = new UserInfoBean();
        static final List<DeviceInfoBean> DEVICES = Collections.singletonList(new DeviceInfoBean());
    }
}
