/*
 * Sets up the process at startup in a fixed order: logging and monitoring, settings, the network
 * client, services, the share and analytics tools, the database, Aiolos, and last the encryption
 * key. The class registers itself for activity lifecycle callbacks and counts started screens to
 * detect a return to the foreground. Resume and pause times of every screen except one whose class
 * is named VideoPlayActivity give the seconds added on each pause to a stored usage total. Once
 * the first ant1 ad item's delay is reached, those seconds also go to an ad interval counter.
 */
package com.ralbetec.jalnoren.android.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosAgent;
import com.meituan.android.walle.WalleChannelReader;
import com.ralbetec.jalnoren.android.main.network.HeaderInterceptor;
import com.ralbetec.jalnoren.android.main.network.ParamsInterceptor;
import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.android.audio.MediaNotificationManager;
import com.ralbetec.jalnoren.core.crypto.CipherType;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.cache.strategy.CacheStrategy;
import com.ralbetec.jalnoren.core.service.ServiceInitializer;
import com.ralbetec.jalnoren.core.service.appconfig.AdConfigItem;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.AppUtil;
import com.ralbetec.jalnoren.core.util.CacheUtil;
import com.ralbetec.jalnoren.core.util.EncryptUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.widget.state.StateViewManager;
import com.ralbetec.jalnoren.monitor.AppMonitor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds process-wide timestamps for activity resume, pause and stop. It accumulates usage time in
 * seconds into SettingManager and forwards activity lifecycle calls to Aiolos when a key is
 * configured.
 */
public class MainApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Read in initAiolos; when it is empty, every Aiolos call in the lifecycle callbacks is
     * skipped.
     */
    private String aiolosKey;
    /**
     * 最近一次界面停止的时间
     */
    public static long stopTime = 0;
    /**
     * Set on every stop, and true only when the stopped screen is VideoPlayActivity.
     */
    public static boolean fromVideo = false;
    /**
     * Epoch milliseconds of the last resume of a screen other than VideoPlayActivity; the next
     * counted pause subtracts it to get the seconds of use.
     */
    public static long resumeTime = 0;
    public static long pauseTime = 0;
    /** Screens started and not stopped: 0 while the app is in the background. */
    private int startedActivities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //Multidex处理
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.init();
        AppMonitor.getInstance().init(getApplicationContext());
        //初始化一些设置
        SettingManager.getInstance();
        //初始化一些UI
        StateViewManager.Defaults.init();
        //初始化网络
        NetworkManager.getInstance()
                .addInterceptor(HeaderInterceptor.create())//拦截器
                .addInterceptor(ParamsInterceptor.create())//拦截器
                .addConverterFactory(GsonConverterFactory.create())//转换器
                .setCacheStrategy(CacheStrategy.DEFAULT)//缓存策略
                .setCacheSize(10 * 1024 * 1024)//缓存容量
                .setCacheTime(60L)//缓存时间
                .setCacheDir(CacheUtil.getCacheDir(this))
                .setBaseUrl("http://api.example/")
                .setDebug(false);
        ServiceInitializer.init(this);//初始化
        //分享
        initShareSdk();
        //初始化数据库
        LitePal.initialize(this);
        // getDatabase makes LitePal open the database and create or upgrade its tables now instead
        // of on first use.
        Connector.getDatabase();
        //初始化Aiolos
        initAiolos();
        // The key is derived from AppUtil's key seed through the XXTEA cipher type and set after
        // everything else in onCreate.
        EncryptUtil.init(this)
                .setKey(CipherType.XXTEA.key(AppUtil.getKeySeed()));

    }

    /**
     * 友盟、分享
     */
    private void initShareSdk() {
        // A001 is the fallback when the package carries no Walle channel; the channel is stored in
        // AppUtil before initAiolos reads it back.
        String channel_id = WalleChannelReader.getChannel(this, "A001");
        AppUtil.setChannel(channel_id);
        //Umeng
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getResources().getString(R.string.key_umeng), channel_id));
        MobclickAgent.setDebugMode(false);
        //Umeng Share
        UMShareAPI.get(this);
        PlatformConfig.setWeixin(getResources().getString(R.string.key_share_weixin_id), getResources().getString(R.string.key_share_weixin_secret));
        PlatformConfig.setQQZone(getResources().getString(R.string.key_share_qzone_id), getResources().getString(R.string.key_share_qzone_key));
    }

    /**
     * 初始化Aiolos
     */
    private void initAiolos() {
        // Callbacks are registered even without an Aiolos key, because usage time and the
        // started-screen count depend on them too.
        registerActivityLifecycleCallbacks(this);
        aiolosKey = getResources().getString(R.string.key_aiolos);
        if (!TextUtils.isEmpty(aiolosKey)) {
            AiolosAgent.getInstance()
                    .setDebug(false);
            AiolosAgent.getInstance()
                    .init(this, aiolosKey, AppUtil.getChannel());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!TextUtils.isEmpty(aiolosKey)) {
            AiolosAgent.getInstance().onStart();
        }
        // Back in the foreground after all screens were left: the music service drops its
        // background notification, and the play limits show their screens again.
        if (startedActivities++ == 0 && stopTime != 0) {
            MediaNotificationManager.sendEnterCommand(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!TextUtils.isEmpty(aiolosKey)) {
            AiolosAgent.getInstance().onResume();
        }
        LogUtil.d("BbAd", "onActivityResumed=" + activity.getClass().getSimpleName());
        //恢复时间
        if(activity == null || !"VideoPlayActivity".equals(activity.getClass().getSimpleName())) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!TextUtils.isEmpty(aiolosKey)) {
            AiolosAgent.getInstance().onPause();
        }
        LogUtil.d("BbAd", "onActivityPaused=" + activity.getClass().getSimpleName());
        if(activity == null || !"VideoPlayActivity".equals(activity.getClass().getSimpleName())) {
            //停止时间
            pauseTime = System.currentTimeMillis();
            // Whole seconds, truncated: a resume at 5000 ms and a pause at 12700 ms give 7.
            int current = (int)((pauseTime - resumeTime)/1000);
            usageAdInterval(current);
        }
    }

    /**
     * Example: 30 seconds now and a stored total of 100 give a total of 130; with an ant1 delay of
     * 120 (between 0 and 130), 30 is also added to the ad interval.
     */
    private void usageAdInterval(int current){
        SettingManager setting = SettingManager.getInstance();
        //全局使用时长
        int total = current + setting.getAppTimeCount();
        setting.setAppTimeCount(total);
        LogUtil.d("BbAd", "onActivityPaused2="+total+"-"+setting.getIntervalTimeOnAd());
        AppConfigBean appConfig = AppConfigManager.getInstance().getAppConfig();
        if(appConfig != null && AppConfigManager.getInstance().isAdConfigEnabled()){
            //服务器设置开启广告开关，只处理第一个 ant1 广告位
            List<AdConfigItem> list = appConfig.getAdConfig().getAdList();
            // The loop ends at the first ant1 entry whether or not its delay qualified, so any
            // later ant1 entries are never checked.
            for (AdConfigItem adItem : list) {
                if("ant1".equals(adItem.getAdCode())){
                    if(adItem.getDelayDuration()>=0&&adItem.getDelayDuration()<=total) {
                        int adTime = setting.getIntervalTimeOnAd() + current;
                        LogUtil.d("BbAd", "onActivityPaused3="+adTime);
                        setting.setIntervalTimeOnAd(adTime);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented first so the count is back at 0 once the last visible screen stops, ready
        // for the foreground check in onActivityStarted.
        startedActivities--;
        if (!TextUtils.isEmpty(aiolosKey)) {
            AiolosAgent.getInstance().onStop();
        }
        //记录停止统计
        stopTime = System.currentTimeMillis();
        if(activity != null && "VideoPlayActivity".equals(activity.getClass().getSimpleName())) {
            fromVideo = true;
        }else {
            fromVideo = false;
        }
        LogUtil.d("haha", activity.getClass().getSimpleName() + " time: " + stopTime + ", fromVideo= " + fromVideo);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
