/*
 * Shows one GDT native express ad as an interstitial inside a host-supplied container, with an
 * optional countdown and skip control. init reads the interstitial parameters, inflates an overlay
 * layout into the container, builds the NativeExpressAD and requests one ad. The SDK then calls
 * onADLoaded (render, attach, report load) and onADExposure (wire skip, report show, start
 * countdown). A skip tap, countdown end, close(), onNoAD, onRenderFail and onADClosed each run
 * destroy() and then ask the contract to reload with the stored position and interval. pause() and
 * resume() share isOnPause and remainShowTime, so a countdown that ends while paused is finished
 * on resume.
 */
package com.ralbetec.jalnoren.android.ad.gdt;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.ralbetec.jalnoren.android.ad.base.AdConstant;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLACE;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;
import com.ralbetec.jalnoren.android.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * @Desc:腾讯GDT插屏管理类
 */
public class GdtNativeExpressInterstitialManager implements NativeExpressAD.NativeExpressADListener, AdManagerInterface {
    /**
     * Receives the load, show and reload reports; every reload passes this manager, position,
     * intervalDuration and false.
     */
    private AdContract adContract;
    //广告容器
    private ViewGroup adContainerView;
    //广告视图
    private NativeExpressAD nativeExpressAD;
    /**
     * First view from the last load; destroyed by removeAdContainerView().
     */
    private NativeExpressADView nativeExpressADView;
    //业务相关
    private WeakReference<Context> weakReferenceContext;
    /**
     * Seconds left in the countdown; -1 while none runs, so resume() only finishes a countdown
     * that reached 0 while paused.
     */
    private int remainShowTime = -1;
    /**
     * Set by pause() and cleared by resume(); while true, a countdown reaching 0 only stops its
     * timer and leaves teardown to resume().
     */
    private boolean isOnPause = false;
    //广告UI相关
    private FrameLayout fl_ad_container;
    /**
     * Views from the inflated overlay; the skip row is shown once a countdown starts.
     */
    private LinearLayout ll_ad_skip;
    private TextView tv_ad_second;
    private TextView tv_ad_skip;
    //广告参数相关
    private int width;
    private int height;
    private boolean isShowAdSkipView;
    private String position;
    /**
     * Not used here except to pass unchanged into each onAdReload call.
     */
    private int intervalDuration;
    /**
     * Countdown length in seconds; a value of 0 or less starts no countdown on exposure.
     */
    private int showTime;
    /**
     * Subscription of the running countdown, disposed when it reaches 0 and by destroy().
     */
    private Disposable disposable;


    /**
     * The overlay is inflated and attached before the ad is requested, because the load and
     * exposure callbacks write into fl_ad_container and the skip views.
     */
    @Override
    public void init(Context context, AdContract adContract, AdParamBean adParamBean) {
        //开启多进程支持
        MultiProcessFlag.setMultiProcess(true);

        weakReferenceContext = new WeakReference<>(context);
        this.adContract = adContract;
        adContainerView = adParamBean.getAdContainerView();
        width = adParamBean.getAdInterstitialBean().getWidth();
        height = adParamBean.getAdInterstitialBean().getHeight();
        isShowAdSkipView = adParamBean.getAdInterstitialBean().isShowAdSkipView();
        showTime = adParamBean.getAdInterstitialBean().getShowTime();
        intervalDuration = adParamBean.getAdInterstitialBean().getIntervalDuration();
        position = adParamBean.getAdInterstitialBean().getPosition();

        //获取广告视图
        View view = LayoutInflater.from(weakReferenceContext.get()).inflate(R.layout.ad_view_splash_gdt, adContainerView, false);
        fl_ad_container = view.findViewById(R.id.ad_splash_fl_ad_container);
        ll_ad_skip = view.findViewById(R.id.ad_splash_ll_ad_skip);
        tv_ad_second = view.findViewById(R.id.ad_splash_tv_second);
        tv_ad_skip = view.findViewById(R.id.ad_splash_tv_skip);

        // The layout was inflated with attachToRoot false, so it must be added here explicitly.
        adContainerView.addView(view);

        /*如果选择支持视频的模板样式，请使用{@link com.qq.e.ads.nativ.ADSize#FULL_WIDTH,com.qq.e.ads.nativ.ADSize#AUTO_HEIGHT}*/

        nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adParamBean.getPlatformAppId(), adParamBean.getPlatformPlaceId(), this);

        /*
         *  设置视频选项（非静音自动播放），需在获取广告之前调用
         */
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build());
        // Runs last so the video option is already set when the request goes out.
        loadInterstitial();
    }

    private void loadInterstitial() {
        // Asks for a single ad; onADLoaded uses only the first entry anyway.
        nativeExpressAD.loadAD(1);
    }

    /**
     * remainShowTime is exactly 0 only when a countdown ended during pause; an unpaused end tears
     * down at once and resets it to -1, so this branch finishes only the deferred case.
     */
    @Override
    public void resume() {
        L.e("BbAd", "resume=" + remainShowTime);
        isOnPause = false;
        if (remainShowTime == 0) {
            destroy();
            adContract.onAdReload(this, position, intervalDuration, false);
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Only sets the flag; the interval keeps ticking, so a 5-second countdown paused after 2
     * seconds still reaches 0 three seconds later and waits for resume().
     */
    @Override
    public void pause() {
        L.e("BbAd", "pause=" + remainShowTime);
        isOnPause = true;
    }

    /**
     * Host-driven dismissal, handled the same way as a skip tap.
     */
    @Override
    public void close() {
        destroy();
        adContract.onAdReload(this, position, intervalDuration, false);
    }

    /**
     * Tears down without calling onAdReload, so no further ad is requested from here.
     */
    @Override
    public void release() {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_release");
        destroy();
    }


    /**
     * A failed load is handled like a finished ad: the container is hidden and a reload is
     * requested.
     */
    @Override
    public void onNoAD(AdError error) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onNoAD：" + error.getErrorMsg());
        destroy();
        adContract.onAdReload(this, position, intervalDuration, false);
    }

    /**
     * A null or empty list returns without teardown or reload, so this load produces no further
     * callback to the contract.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADLoaded：");
        if (list == null || list.isEmpty()) {
            return;
        }

        nativeExpressADView = list.get(0);

        // Rendering starts before the view is attached; its outcome arrives through
        // onRenderSuccess or onRenderFail.
        nativeExpressADView.render();

        //添加至viewgroup中
        fl_ad_container.addView(nativeExpressADView);

        // The load is reported as one AdBean carrying only the platform and position.
        List<AdBean> adBeanList = new ArrayList<>();
        AdBean adBean = new AdBean();
        adBean.setPlatform(PLATFORM.GDT);
        adBean.setPosition(position);
        adBeanList.add(adBean);

        adContract.onAdLoad(adBeanList);
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onRenderFail：");
        destroy();
        adContract.onAdReload(this, position, intervalDuration, false);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onRenderSuccess：");

    }

    /**
     * The skip listener is attached only at exposure, so the skip text has no handler of its own
     * before the ad is shown.
     */
    @Override
    public void onADExposure(final NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADExposure：");
        tv_ad_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                adContract.onAdReload(GdtNativeExpressInterstitialManager.this, position, intervalDuration, false);
            }
        });
        //展示
        adContract.onAdShow(PLATFORM.GDT, PLACE.INTERSTITIAL, 3, position);

        // With showTime 0 the ad stays until skip, close() or an SDK close.
        if (showTime > 0) {
            runShowTime(showTime);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADClicked：");

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADClosed：");
        destroy();
        adContract.onAdReload(this, position, intervalDuration, false);
    }


    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADLeftApplication：");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADOpenOverlay：");

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressInterstitialManager_onADCloseOverlay：");
    }


    /**
     * Ticks are observed on the main thread, so the text updates and the teardown in onNext run on
     * the UI thread.
     */
    private void runShowTime(final int showTime) {
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // For example, showTime 5 shows 5 at subscribe, then 4, 3, 2, 1 and 0 on
                        // each one-second tick, so the ad ends after 5 seconds.
                        remainShowTime = showTime;
                        // The format is picked by isShowAdSkipView; tv_ad_skip is made visible
                        // only in skip mode, while ll_ad_skip is shown in both.
                        if (isShowAdSkipView) {
                            tv_ad_second.setText(String.format(Locale.ENGLISH, AdConstant.SKIP_TEXT, remainShowTime));
                            tv_ad_skip.setVisibility(View.VISIBLE);
                        } else {
                            tv_ad_second.setText(String.format(Locale.ENGLISH, AdConstant.TEXT, remainShowTime));
                        }
                        ll_ad_skip.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Long tick) {
                        L.e("BbAd", "runShowTime=" + tick);
                        // One decrement per tick, so the label follows the seconds remaining.
                        remainShowTime--;
                        if (isShowAdSkipView) {
                            tv_ad_second.setText(String.format(Locale.ENGLISH, AdConstant.SKIP_TEXT, remainShowTime));
                        } else {
                            tv_ad_second.setText(String.format(Locale.ENGLISH, AdConstant.TEXT, remainShowTime));
                        }
                        // At 0 the timer is stopped first; if paused, remainShowTime stays 0 so
                        // resume() can complete the dismissal.
                        if (remainShowTime == 0) {
                            if (disposable != null) {
                                disposable.dispose();
                            }
                            if (!isOnPause) {
                                L.e("BbAd", "GdtNativeExpressInterstitialManager_onAdDismiss");
                                destroy();
                                adContract.onAdReload(GdtNativeExpressInterstitialManager.this, position, intervalDuration, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the ad stays on screen and no reload is
                        // requested.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Destroys the SDK view, then removes every child of the container, including the inflated
     * overlay.
     */
    private void removeAdContainerView() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (adContainerView != null && adContainerView.getChildCount() > 0) {
            adContainerView.removeAllViews();
        }
    }

    /**
     * 清除广告相关资源
     */
    private void destroy() {
        // Only the countdown is reset, so a later call repeats destroy() on the same ad view.
        remainShowTime = -1;
        // Views are removed before the container is hidden, and the countdown is stopped after
        // both.
        removeAdContainerView();
        if (adContainerView != null) {
            adContainerView.setVisibility(View.GONE);
        }
        //清除timer等资源
        if (disposable != null) {
            // Stops further ticks, so a torn-down ad's countdown cannot run onNext again.
            disposable.dispose();
        }
    }
}
