/*
 * Shows a banner from the com.qq.e ad SDK inside a caller-supplied container and drives its life
 * cycle with a message handler. init copies settings from AdParamBean and calls loadBanner, which
 * creates and attaches the BannerView, reports the load to AdContract and may schedule a switch.
 * The SDK then calls back onADReceiv or onNoAD, which schedule or trigger handler messages.
 * Message 0 switches banners or hands off a reload, 1 dismisses after the show time, and 2 reloads
 * after an interval. The callbacks and the handler share the duration fields, isLoadFailed and
 * isCanShowCycle, and release clears every pending message.
 */
package com.ralbetec.jalnoren.android.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.util.AdError;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLACE;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.STYLE;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;
import com.ralbetec.jalnoren.android.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广点通横幅广告
 */

public class GdtBannerManager extends AbstractBannerADListener implements AdManagerInterface {

    private AdContract adContract;
    /**
     * The context is held weakly so the manager does not keep the Activity alive. loadBanner casts
     * it to Activity, so callers must pass an Activity, and once the reference is cleared the
     * handler drops all messages.
     */
    private WeakReference<Context> weakReferenceContext;
    private boolean isCanReload;
    private boolean isLoadFailed;
    private String platformAppId;
    private String platformPlaceId;
    private ViewGroup adContainerView;
    private BannerView bannerView;
    private int width;
    private int height;
    /**
     * These durations go straight to sendEmptyMessageDelayed, so they are in milliseconds. A value
     * of zero or less disables the matching timer.
     */
    private int showDuration;
    private int intervalDuration;
    private int changeDuration;
    /**
     * Lets only the first successful receive in a show cycle arm the dismiss timer. Message 1 sets
     * it true again when an interval follows.
     */
    private boolean isCanShowCycle=true;
    private AdHandler handler;//处理切换
    private boolean isNeedAnimation;//是否需要加载动画
    private int animationStyle;//动画样式
    private String position;//自定义标记

    /**
     * Must run before any other method, because it creates the handler and fills the fields that
     * every callback reads. It ends by loading the first banner.
     */
    @Override
    public void init(final Context context, final AdContract adContract, final AdParamBean adParamBean) {
        //启用多进程
        MultiProcessFlag.setMultiProcess(true);
        //公共
        weakReferenceContext=new WeakReference<>(context);
        this.adContract=adContract;
        platformAppId=adParamBean.getPlatformAppId();
        platformPlaceId=adParamBean.getPlatformPlaceId();
        adContainerView=adParamBean.getAdContainerView();
        isCanReload=adParamBean.isCanReload();
        isLoadFailed=adParamBean.isLoadFailed();
        //独有
        width=adParamBean.getAdBannerBean().getWidth();
        height=adParamBean.getAdBannerBean().getHeight();
        showDuration=adParamBean.getAdBannerBean().getShowDuration();
        intervalDuration=adParamBean.getAdBannerBean().getIntervalDuration();
        changeDuration=adParamBean.getAdBannerBean().getChangeDuration();
        isNeedAnimation=adParamBean.getAdBannerBean().isNeedAnimation();
        animationStyle=adParamBean.getAdBannerBean().getAnimationStyle();
        position=adParamBean.getAdBannerBean().getPosition();
        //初始化
        handler=new AdHandler();
        loadBanner();
    }

    private void loadBanner(){
        L.e("BbAd","GdtBannerManager_loadBanner");
        bannerView=new BannerView((Activity)weakReferenceContext.get(), ADSize.BANNER,platformAppId, platformPlaceId);
        if(bannerView!=null){
            bannerView.setRefresh(0);
            bannerView.setADListener(this);
            bannerView.loadAD();
            //添加广告布局
            adContainerView.addView(bannerView);
            //通知广告加载
            List<AdBean> list=new ArrayList<>();
            // The load is reported with a single AdBean that holds only platform and position. It
            // fires right after loadAD starts, before onADReceiv or onNoAD says whether an ad
            // arrived.
            AdBean adBean=new AdBean();
            adBean.setPlatform(PLATFORM.GDT);
            adBean.setPosition(position);
            list.add(adBean);
            adContract.onAdLoad(list);
            //循环播放
            if(changeDuration>0){
                // While isCanReload is false, message 0 reloads the banner and reaches this line
                // again. For example, 30000 swaps the banner every 30 s.
                handler.sendEmptyMessageDelayed(0,changeDuration);
            }
        }
    }

    /**
     * These life-cycle hooks do nothing; only release tears the banner down.
     */
    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void close() {

    }

    /**
     * Destroys the view, hides the container and drops every pending message, so no switch,
     * dismiss or interval fires afterwards.
     */
    @Override
    public void release() {
        L.e("BbAd","GdtBannerManager_release");
        destroy();
    }

    @Override
    public void onNoAD(AdError adError) {
        L.e("BbAd","GdtBannerManager_onNoAD："+adError.getErrorCode());
        // Only the first failure in a row acts here. onADReceiv resets the flag, so repeated no-ad
        // responses do not keep rescheduling.
        if(!isLoadFailed){
            isLoadFailed=true;
            //可重新加载时延长展示时长
            if(isCanReload){
                // Keeps message 0's remaining time equal to the original show time. For example,
                // showDuration 60000 with changeDuration 20000 becomes 80000, so message 0 passes
                // 60000 to onAdReload.
                showDuration+=changeDuration;
            }
            // Replaces any pending switch with an immediate one, so the failure is handled now
            // rather than after changeDuration.
            if(handler.hasMessages(0)){
                handler.removeMessages(0);
            }
            handler.sendEmptyMessage(0);
        }
        L.e("BbAd","GdtBannerManager_onNoAD2："+adError.getErrorCode());
        // The contract hears about every no-ad callback, including repeats skipped by the check
        // above.
        adContract.onAdFailed();
    }

    @Override
    public void onADReceiv() {
        L.e("BbAd","GdtBannerManager_onADReceiv");
        if(isNeedAnimation){
            loadAnimation();
        }
        // Clears the flag so the next onNoAD is handled again.
        isLoadFailed=false;
        //展示时长结束后关闭广告
        if(isCanShowCycle){
            // For example, 15000 hides the banner 15 s after the first ad arrives. Switches made
            // by message 0 in between do not restart this timer.
            if(showDuration>0){
                handler.sendEmptyMessageDelayed(1,showDuration);
            }
            isCanShowCycle=false;
        }
        adContract.onAdShow(PLATFORM.GDT,PLACE.BANNER,STYLE.BANNER,position);
    }

    private void loadAnimation(){
        // Slides the banner in over 3000 ms, starting a full width or height away in pixels. For
        // example, style 2 with height 150 starts 150 px below and ends at 0.
        TranslateAnimation mHiddenAction= new TranslateAnimation(0, 0, -height, 0);
        int style=animationStyle;
        //5：随机
        if(5==style){
            // Random picks run from 0 to 4. A 0, like any other unmatched style, keeps the default
            // slide from above.
            style=(int) (Math.random()*5);
        }
        switch (style){
            case 1://上
                mHiddenAction= new TranslateAnimation(0, 0, -height, 0);
                break;
            case 2://下
                mHiddenAction= new TranslateAnimation(0, 0, height, 0);
                break;
            case 3://左
                mHiddenAction= new TranslateAnimation(-width, 0, 0, 0);
                break;
            case 4://右
                mHiddenAction= new TranslateAnimation(width, 0, 0, 0);
                break;
        }
        mHiddenAction.setDuration(3000);
        bannerView.startAnimation(mHiddenAction);
    }

    @Override
    public void onADExposure() {
        L.e("BbAd","GdtBannerManager_onADExposure");
    }

    @Override
    public void onADClosed() {
        L.e("BbAd","GdtBannerManager_onADClosed");
    }

    @Override
    public void onADClicked() {
        L.e("BbAd","GdtBannerManager_onADClicked");
        // Clicks are forwarded with the same platform, place, style and position codes as the show
        // report.
        adContract.onAdClick(PLATFORM.GDT,PLACE.BANNER,STYLE.BANNER,position);
    }

    @Override
    public void onADLeftApplication() {
        L.e("BbAd","GdtBannerManager_onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        L.e("BbAd","GdtBannerManager_onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        L.e("BbAd","GdtBannerManager_onADCloseOverlay");
    }

    /**
     * Destroys the SDK view and empties the container but leaves it visible and keeps pending
     * messages, so a new banner can be loaded in the same place.
     */
    private void removeAdContainerView(){
        if(bannerView!=null){
            bannerView.destroy();
        }
        if(adContainerView!=null){
            if(adContainerView.getChildCount()>0){
                adContainerView.removeAllViews();
            }
        }
    }

    /**
     * Full teardown: it also hides the container and cancels every message.
     */
    private void destroy(){
        removeAdContainerView();
        if(adContainerView!=null){
            adContainerView.setVisibility(View.GONE);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 处理循环播放
     */
    private class AdHandler extends Handler{
        /**
         * The handler is created in init, so it runs on the looper of the thread that called init.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared context means the Activity is gone, so all queued messages are dropped and
            // nothing else runs.
            if(weakReferenceContext.get()!=null){
                switch (msg.what){
                    case 0:
                        if(isCanReload){
                            // This is the show time left after one switch. For example, 60000 -
                            // 20000 gives 40000, which goes to onAdReload; at zero or less,
                            // message 1 dismisses the banner at once.
                            int duration=showDuration-changeDuration;
                            if(duration<=0){
                                sendEmptyMessage(1);
                            }
                            else{
                                // Tears down first, so the contract receives a manager with no
                                // view or timers left.
                                destroy();
                                adContract.onAdReload(GdtBannerManager.this,position,duration,isLoadFailed);
                            }
                        }
                        else{
                            removeAdContainerView();
                            loadBanner();
                        }
                        break;
                    case 1:
                        L.e("BbAd","GdtBannerManager_onAdDismiss");
                        destroy();
                        adContract.onAdDismiss(position);
                        // This is scheduled after destroy has emptied the queue, so this interval
                        // message is the only one left pending.
                        if(intervalDuration>0){
                            isCanShowCycle=true;
                            handler.sendEmptyMessageDelayed(2,intervalDuration);
                        }
                        break;
                    case 2:
                        if(isCanReload){
                            // Unlike message 0, this passes the remainder even when it is zero or
                            // less. It does not destroy first, because message 1 already did.
                            int duration=showDuration-changeDuration;
                            adContract.onAdReload(GdtBannerManager.this,position,duration,isLoadFailed);
                        }
                        else{
                            // Without reload, the manager loads a new banner itself. That starts
                            // the next show cycle, since message 1 set isCanShowCycle back to
                            // true.
                            removeAdContainerView();
                            loadBanner();
                        }
                        break;
                }
            }
            else{
                removeCallbacksAndMessages(null);
            }
        }
    }
}
