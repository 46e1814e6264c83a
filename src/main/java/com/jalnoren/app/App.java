/*
 * Holds app-wide state as fields on the single Application instance, which get() returns once
 * onCreate has stored it. onCreate reads the flags and the channel from the manifest meta-data,
 * then measureScreen derives the game area and its borders from the display size and the
 * meta-data's GAME_WIDTH and GAME_HEIGHT. attachActivity later records the current game Activity,
 * which also becomes the log receiver. The static flags are read without an instance;
 * AnalyticsManager sets writeDataFile from debug.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.jalnoren.util.MetaDataUtils;

/**
 * 游戏Application：全局状态，取值来自清单的meta-data和屏幕尺寸
 */
public class App extends Application {

    private static App instance;

    /** 是否使用钥匙串存储（否则用SharedPreferences） */
    public static boolean useKeyChain;
    /** 调试时是否把统计日志写入data.txt */
    public static boolean writeDataFile;

    /** 应用的meta-data（含plugin_*插件类名） */
    public Bundle metaData;
    public SharedPreferences prefs;
    public boolean debug;
    /** 是否显示日志面板 */
    public boolean logEnabled;
    public boolean skipSplash;
    public boolean forceLandscape;
    public boolean orientationFixed;
    public boolean isPortrait;
    public boolean isFromWonderland;
    public boolean logSendDisabled;
    /** 只用本地资源（不请求资源域名） */
    public boolean localResource;
    /** 测试模式：计时插件的使用时长缩短30倍 */
    public boolean testMode;
    /** 渠道号 */
    public String channel;
    /** 应用标识（包名） */
    public String appId;
    /** 等待卸载结果的包名 */
    public String uninstallPackage;
    public int screenWidth;
    public int screenHeight;
    /** 游戏区域宽度 */
    public int frameWidth;
    /** 游戏区域高度（也是左右边框的高度） */
    public int sideFrameHeight;
    /** 左右边框宽度 */
    public int sideFrameWidth;
    /** 上下边框高度 */
    public int frameHeight;
    /** 界面缩放比例：游戏区域宽度 / 设计宽度（LayoutUtils按它换算设计尺寸） */
    public float scale = 1f;
    /** 视频广告区域（游戏区域）的宽高，单位长度是它们的百分之一 */
    public int videoWidth;
    public int videoHeight;
    public int unitWidth;
    public int unitHeight;
    /** 视频广告关闭按钮避开边框的偏移 */
    public int marginOffsetX;
    public int marginOffsetY;
    /** 关闭按钮不加边框偏移 */
    public boolean skipMarginOffset;
    /** Unity引擎的游戏（本壳是cocos2d-x，为false） */
    public boolean isUnity;
    /** 外部存储不可用时文件存到应用的内部目录 */
    public boolean useSecondaryPath;
    /** 已启动的Activity数 */
    public int activityCount;
    /** 统计日志序号 */
    public int logCount;
    public long lastClickTime;
    /** 当前的游戏Activity */
    public Activity mainActivity;
    /** 接收日志的对象（有addLog方法） */
    public Object logReceiver;

    /** 当前应用，运行配置（testMode等）也在App上 */
    public static App get() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that the later steps, and anything they call, can reach the instance
        // through get().
        instance = this;
        metaData = MetaDataUtils.getApplicationMetaData();
        // An empty Bundle keeps the reads below working: every missing flag reads as false, a
        // missing size as 0 and the channel as "".
        if (metaData == null) {
            metaData = new Bundle();
        }
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        debug = metaData.getBoolean("DEBUG");
        logEnabled = metaData.getBoolean("LOG_ENABLED");
        skipSplash = metaData.getBoolean("SKIP_SPLASH");
        forceLandscape = metaData.getBoolean("FORCE_LANDSCAPE");
        orientationFixed = metaData.getBoolean("ORIENTATION_FIXED");
        useKeyChain = metaData.getBoolean("USE_KEY_CHAIN");
        localResource = metaData.getBoolean("LOCAL_RESOURCE");
        testMode = metaData.getBoolean("TEST_MODE");
        channel = metaData.getString("UMENG_CHANNEL", "");
        appId = getPackageName();
        // True when external storage is not mounted, so files go to the internal directory.
        useSecondaryPath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        measureScreen();
    }

    /**
     * 屏幕尺寸与游戏区域：屏幕比游戏设计尺寸（GAME_WIDTH x GAME_HEIGHT）宽时加左右边框，高时加上下边框
     */
    private void measureScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // With forceLandscape a portrait reading is swapped so the width is the longer side, e.g.
        // 1080x1920 becomes 1920x1080.
        if (forceLandscape && screenWidth < screenHeight) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }
        isPortrait = screenHeight > screenWidth;
        frameWidth = screenWidth;
        sideFrameHeight = screenHeight;
        int gameWidth = metaData.getInt("GAME_WIDTH");
        int gameHeight = metaData.getInt("GAME_HEIGHT");
        if (gameWidth > 0 && gameHeight > 0) {
            // Compares aspect ratios by cross-multiplying integers; e.g. screen 1920x1080 with
            // game 1280x800 gives 1,536,000 > 1,382,400, so the screen is wider: frameWidth =
            // 1080*1280/800 = 1728 and sideFrameWidth = (1920-1728)/2 = 96.
            if (screenWidth * gameHeight > screenHeight * gameWidth) {
                frameWidth = screenHeight * gameWidth / gameHeight;
                sideFrameWidth = (screenWidth - frameWidth) / 2;
            } else if (screenWidth * gameHeight < screenHeight * gameWidth) {
                sideFrameHeight = screenWidth * gameHeight / gameWidth;
                frameHeight = (screenHeight - sideFrameHeight) / 2;
            }
            // First example: 1728/1280 = 1.35; second: the width is unchanged, 1080/1280 =
            // 0.84375. Without valid game sizes, scale stays 1 and the area is the whole screen.
            scale = (float) frameWidth / gameWidth;
        }
        videoWidth = frameWidth;
        videoHeight = sideFrameHeight;
        // One percent of the area, truncated: 1728/100 gives 17.
        unitWidth = videoWidth / 100;
        unitHeight = videoHeight / 100;
        // The offsets equal the border sizes, so they are zero on the axis that has no border.
        marginOffsetX = sideFrameWidth;
        marginOffsetY = frameHeight;
    }

    /**
     * 设置当前的游戏Activity，它也接收日志面板的日志
     */
    public void attachActivity(Activity activity) {
        mainActivity = activity;
        logReceiver = activity;
    }
}
