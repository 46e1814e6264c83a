/*
 * Decides where the app goes on launch, and may show a splash ad first. On each active resume it
 * starts the splash presenter and reads the resource and ad config. If the current network is
 * allowed, it asks the ad presenter for an ad for the configured place id. Ad callbacks post to a
 * handler: message 0 navigates and message 1 builds the ad parameters and loads the ad into the
 * container. Navigation works out a launch type from the sleep, nap and watch-time settings on a
 * new thread, opens the matching screen on the main thread, then finishes. Pause and stop clear
 * pending messages and drop isActive, which makes later resumes skip loading and take a shorter
 * fallback delay.
 */
package com.ralbetec.jalnoren.android.main;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.STYLE;
import com.ralbetec.jalnoren.android.ad.base.BbAd;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdManagerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.bean.AdSplashBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.mvp.AdView;
import com.ralbetec.jalnoren.android.main.splash.SplashContract;
import com.ralbetec.jalnoren.android.main.splash.SplashPresenter;
import com.ralbetec.jalnoren.android.videoplay.util.SleepModeHelper;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.appconfig.AdConfigItem;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.appconfig.ResourceConfig;
import com.ralbetec.jalnoren.core.service.setting.OnModeChangeListener;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ChannelUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.util.NetworkUtil;
import com.ralbetec.jalnoren.core.util.RomUtil;
import com.ralbetec.jalnoren.core.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends com.ralbetec.jalnoren.core.service.BaseActivity implements AdView, SplashContract.View {

    @BindView(R.id.splash_fl_ad_container)
    ViewGroup fl_ad_container;

    @BindView(R.id.splash_iv_splash)
    ImageView iv_splash;

    /**
     * Set in onResume only when the app config has a resource config; while null, the ad is built
     * with empty background and button strings.
     */
    private ResourceConfig resourceConfig;
    /**
     * Starts true and is cleared by onPause, onStop and most ad clicks, but nothing here sets it
     * back. So config and ad loading happen only on the first resume, and later resumes take the
     * 2-second path in scheduleFinish.
     */
    private boolean isActive = true;
    private AdPresenter adPresenter;
    /**
     * Subscription from navigateToNext, kept so onDestroy can dispose it if it is still live.
     */
    private Disposable disposable;
    /**
     * Null until getAdSuccess delivers a manager, so every pause, stop and resume call on it is
     * null-checked.
     */
    private AdManagerInterface adManager;
    /**
     * Created without a Looper, so it runs on the thread that builds the activity. Message 0 means
     * navigate now and message 1 means show the loaded ad.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clears every other pending 0, such as the 5-second fallback, so a dismiss
                    // and a timer cannot both navigate.
                    handler.removeCallbacksAndMessages(null);
                    navigateToNext();
                    break;
                case 1:
                    // Made visible before loading so the ad has a shown container to draw into.
                    fl_ad_container.setVisibility(View.VISIBLE);
                    String imageUrl = "";
                    String imageId = "";
                    if (resourceConfig != null && resourceConfig.getLaunchAdvertBgImage_1440() != null && !resourceConfig.getLaunchAdvertBgImage_1440().isEmpty()) {
                        // One random index is used for both the background list and the button
                        // list, so each button matches its background; one past the buttons gets
                        // none. For example, size 3 gives 0, 1 or 2.
                        int currentPosition = (int)(Math.random()*resourceConfig.getLaunchAdvertBgImage_1440().size());
                        imageUrl = resourceConfig.getLaunchAdvertBgImage_1440().get(currentPosition).getUrl();
                        if (resourceConfig.getLaunchAdvertButtonImage_2x() != null && currentPosition < resourceConfig.getLaunchAdvertButtonImage_2x().size()) {
                            imageId = resourceConfig.getLaunchAdvertButtonImage_2x().get(currentPosition).getUrl();
                        }
                    }
                    AdSplashBean.Builder adSplashBuilder = new AdSplashBean.Builder();
                    adSplashBuilder.setShowAdSkipView(true)
                            .setBackgroundResource(imageUrl)
                            .setButtonResource(imageId);
                    AdParamBean.Builder paramBeanBuilder = new AdParamBean.Builder();
                    paramBeanBuilder.setAppName(getResources().getString(R.string.replaceable_string_app_name))
                            .setPlaceId(getResources().getString(R.string.key_release_ad_place_id))
                            .setAdContainerView(fl_ad_container)
                            .setAdSplashBean(adSplashBuilder.build());
                    // A failure here is only printed and posts no message of its own, so leaving
                    // the screen then depends on a 0 message already pending.
                    try {
                        adPresenter.loadSplashAd(adManager, paramBeanBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return createSplashPresenter();
    }

    /**
     * Protected factory that createPresenter delegates to, so a subclass can supply another
     * presenter; onResume casts the result to SplashContract.Presenter.
     */
    protected SplashContract.Presenter createSplashPresenter() {
        return new SplashPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void setupWindow() {
        // 从后台唤起且离开不久时，直接关闭启动页
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The time since MainApplication.stopTime is checked against 300000 ms, which is five
            // minutes.
            long currentTime = System.currentTimeMillis();
            int type = getLaunchType();
            if (currentTime - MainApplication.stopTime < 300000L && (type == 0 || SettingManager.getInstance().shouldSkipSplash())) {
                // Returning before super.setupWindow skips the ad init, the mode listener and the
                // status bar colour for a splash that is closing anyway.
                finish();
                return;
            }
        }
        // Initialises the ad library before onResume creates the ad presenter and requests ads.
        BbAd.init(this).setLog(false);
        SettingManager.getInstance().setOnModeChangeListener(new OnModeChangeListener() {
            @Override
            public void onModeChange(int mode) {
                // Mode 0 applies normal mode and any other value applies sleep mode.
                switch (mode) {
                    case 0:
                        SettingManager.getInstance().applyNormalMode();
                        break;
                    default:
                        SettingManager.getInstance().applySleepMode();
                        break;
                }
            }
        });
        super.setupWindow();
        // 根据模式，设置状态栏颜色
        if (SettingManager.getInstance().isBlueFilterOpened() && !RomUtil.isSpecialRom()) {
            StatusBarUtil.setColor(this, Color.parseColor("#26ff9f00"));
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.common_white));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isActive) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean isMusicActive = audioManager.isMusicActive();
            LogUtil.d("asdf", "ssss：" + isMusicActive);
            Intent intent = getIntent();
            boolean fromNotify = intent != null && intent.getBooleanExtra("from-notify", false);
            if (intent != null && !fromNotify && !isMusicActive) {
            }
            ((SplashContract.Presenter) presenter).start();
            AppConfigBean appConfig = AppConfigManager.getInstance().getAppConfig();
            if (appConfig != null && AppConfigManager.getInstance().hasResourceConfig()) {
                resourceConfig = appConfig.getResourceConfig();
            }
            // An empty list means no network restriction, so the ad is requested on any network
            // type.
            List<String> supportList = new ArrayList<>();
            if (appConfig != null && AppConfigManager.getInstance().isAdConfigEnabled()) {
                List<AdConfigItem> adList = appConfig.getAdConfig().getAdList();
                // Every item is scanned, so if several carry "lunchAD" the last one with a support
                // list wins.
                for (AdConfigItem adItem : adList) {
                    if ("lunchAD".equals(adItem.getAdCode()) && adItem.getSupportNetList() != null) {
                        supportList = new ArrayList<>(Arrays.asList(adItem.getSupportNetList().split(",")));
                        // remove drops only the first empty entry, such as the one from
                        // "wifi,,4g".
                        supportList.remove("");
                    }
                }
            }
            adPresenter = new AdPresenter(this, this);
            if (supportList.isEmpty() || supportList.contains(NetworkUtil.getNetworkType())) {
                // The sources are passed in this order: own splash, GDT native splash, GDT splash,
                // then Baidu only when the channel is not restricted.
                List<AdManagerBean> adManagerBeans = new ArrayList<>();
                adManagerBeans.add(new AdManagerBean(PLATFORM.OWN, STYLE.SPLASH));
                adManagerBeans.add(new AdManagerBean(PLATFORM.GDT, STYLE.NATIVE_SPLASH));
                adManagerBeans.add(new AdManagerBean(PLATFORM.GDT, STYLE.SPLASH));
                if (!ChannelUtil.isRestricted()) {
                    adManagerBeans.add(new AdManagerBean(PLATFORM.BAIDU, STYLE.SPLASH));
                }
                try {
                    // If the place id string is not numeric, parseInt throws, the error is
                    // printed, and scheduleFinish's 5-second fallback still navigates.
                    adPresenter.getAdConfigByPlaceId(Integer.parseInt(getResources().getString(R.string.key_release_ad_place_id)), adManagerBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 当前网络不在广告支持列表中，不请求广告
                handler.sendEmptyMessageDelayed(0, 2000);
                // The return skips scheduleFinish, so the 2-second message is the only pending
                // navigation.
                return;
            }
        }
        // Reached on every resume except the unsupported-network branch.
        scheduleFinish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Dropping pending messages keeps navigation from firing while the splash is in the
        // background.
        handler.removeCallbacksAndMessages(null);
        if (adManager != null) {
            adManager.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        handler.removeCallbacksAndMessages(null);
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Detach and dispose run before super.onDestroy, so late ad or navigation callbacks find
        // no view to act on.
        if (adPresenter != null) {
            adPresenter.detachView();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onAdStart() {

    }

    /**
     * While active, 5000 ms is a fallback in case no ad shows. After a pause or ad click, the user
     * returns to a 2000 ms exit and the paused ad resumes.
     */
    public void scheduleFinish() {
        if (isActive) {
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            handler.sendEmptyMessageDelayed(0, 2000);
            if (adManager != null) {
                adManager.resume();
            }
        }
    }

    private void navigateToNext() {
        // The Observable emits one launch type and never completes. getLaunchType runs on a new
        // thread and the result is handled on the main thread.
        new Observable<Integer>(){

            @Override
            protected void subscribeActual(Observer<? super Integer> observer) {
                observer.onNext(getLaunchType());
            }
        }.subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer launchType) {
                        Intent intent;
                        // Type 0 opens the main screen, 3 opens the watch-time lock, and 1 or 2
                        // open the sleep screen with the type passed as sleep_time.
                        if (launchType == 0) {
                            intent = new Intent(mContext, MainActivity.class);
                        } else if (launchType == 3) {
                            intent = new Intent(mContext, WatchTimeVerticalActivity.class);
                            intent.putExtra("type", 0);
                            SleepModeHelper.stop();
                        } else {
                            intent = new Intent(mContext, SleepVerticalActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("sleep_time", launchType);
                            SleepModeHelper.stop();
                        }
                        startActivity(intent);
                        // Finishing after starting the next screen keeps the splash out of the
                        // back stack.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns 0 for normal use, 1 inside bedtime, 2 inside the nap window and 3 once the watch
     * limit is reached. Zero-padded 24-hour "HH:mm" strings sort in time order, so string
     * comparison works.
     */
    private int getLaunchType() {
        int launchType = 0;
        String time = DateFormat.format("HH:mm", System.currentTimeMillis()).toString();
        SettingManager setting = SettingManager.getInstance();

        boolean isSleep = false;
        if (setting.isSleepTimeEnabled()) {
            // Bedtime wraps midnight unless it is earlier than the wake-up time. With bed 21:00 and
            // wake 07:00, both 22:30 and 06:15 count as sleep; with bed 00:30, 06:15 does and 22:30
            // does not.
            isSleep = setting.getBedTime().compareTo(setting.getWakeUpTime()) >= 0
                    ? time.compareTo(setting.getBedTime()) > 0 || time.compareTo(setting.getWakeUpTime()) < 0
                    : time.compareTo(setting.getBedTime()) > 0 && time.compareTo(setting.getWakeUpTime()) < 0;
        }
        if (!isSleep && setting.isNapTimeEnabled()) {
            // Here isSleep means outside the nap window, bounds included. With nap 12:00–14:00,
            // 13:00 gives 2, while 12:00 and 15:00 stay 0.
            isSleep = time.compareTo(setting.getNapStartTime()) <= 0 || time.compareTo(setting.getNapEndTime()) >= 0;
            if (!isSleep) {
                launchType = 2;
            }
        } else if (isSleep){
            launchType = 1;
        }

        boolean isWatchTime = false;
        if (launchType == 0) {
            // Checked only when no sleep or nap type applies, and only for watch-time type 1. With
            // a limit of 60 and 60 watched, the result is 3.
            if (1 == setting.getWatchTimeType()) {
                isWatchTime = setting.getWatchedTime() >= setting.getWatchTimeLimit();
                if (isWatchTime) {
                    launchType = 3;
                }
            }
        }
        return launchType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the activity's default key handling, back included,
        // does not run from here.
        return false;
    }

    @Override
    public void getAdSuccess(AdManagerInterface adManagerInterface) {
        LogUtil.d("ad", "getAdSuccess=");
        // Stored before posting 1 so the handler's load call gets this manager.
        adManager = adManagerInterface;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void getAdFailed(String msg) {
        LogUtil.d("ad", "getAdFailed：" + msg);
        // A 5-second fallback may also be pending, but whichever 0 runs first clears the other.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onAdLoad(List<AdBean> list) {
        LogUtil.d("ad", "onAdLoad");
    }

    @Override
    public void onAdVideoLoad(Object object) {

    }

    @Override
    public void onAdReload(String position, int duration, boolean isLoadFailed) {

    }

    @Override
    public void onAdShow(int platform, int place, int type, String position) {
        LogUtil.d("ad", "onAdShow");
        // Cancels the fallback timer so it does not cut off a visible ad; navigation then waits
        // for onAdDismiss or onAdFailed.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    @Override
    public void onAdDismiss(String position) {
        LogUtil.d("ad", "onAdDismiss");
        // Dismissal navigates at once, with no delay.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onAdFailed() {
        LogUtil.d("ad", "onAdFailed");
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onAdClick(int platform, int place, int type, String position) {
        LogUtil.d("ad", "onAdClick：" + type);
        // A click with a type other than 3 or 4 stops the timers and the ad. Navigation then
        // waits for the next resume.
        if (4 != type && 3 != type) {
            isActive = false;
            handler.removeCallbacksAndMessages(null);
            if (adManager != null) {
                adManager.stop();
            }
        }
    }

    @Override
    public void onAdAnalyse(String analyseCode) {
        LogUtil.d("ad", "onAdAnalyse：" + analyseCode);
        // The same skip event is recorded whatever analyseCode is passed.
        AnalysisManager.getInstance().recordEvent(mContext, "G003", "splash_skip", "开屏广告跳过按钮点击");
    }

}
