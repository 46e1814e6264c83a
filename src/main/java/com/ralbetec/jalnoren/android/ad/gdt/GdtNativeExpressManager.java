/*
 * Loads GDT native express ads into a host container as an in-feed ad and reports its views and
 * clicks. init builds the NativeExpressAD with the configured size and requests the configured
 * count; onADLoaded renders the first returned view and adds it to the container. onRenderSuccess
 * reports the show, exposure and click post counts using adInfoBean, and onADClosed clears and
 * hides the container. Lifecycle methods other than release() do nothing, and no path here asks
 * the contract to reload.
 */
package com.ralbetec.jalnoren.android.ad.gdt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLACE;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.android.ad.util.L;

import java.util.List;

/**
 * @Desc：腾讯GDT信息流管理类
 */
public class GdtNativeExpressManager implements NativeExpressAD.NativeExpressADListener, AdManagerInterface {
    /**
     * Used only to report the show when rendering succeeds.
     */
    private AdContract adContract;
    //广告容器
    private ViewGroup adContainerView;
    //广告视图
    private NativeExpressADView nativeExpressADView;
    //业务相关
    private Context context;
    /**
     * Ad metadata passed to the view and click count posts.
     */
    private AdInfoBean adInfoBean;

    /**
     * The NativeExpressAD is kept only as a local; results come back through this object's
     * listener methods.
     */
    @Override
    public void init(Context context, AdContract adContract, AdParamBean adParamBean) {
        //开启多进程支持
        MultiProcessFlag.setMultiProcess(true);

        this.context = context;
        this.adContract = adContract;
        adContainerView = adParamBean.getAdContainerView();
        adInfoBean = adParamBean.getAdNativeBean().getAdInfoBean();

        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(adParamBean.getAdNativeBean().getWidth(), adParamBean.getAdNativeBean().getHeight()), adParamBean.getPlatformAppId(), adParamBean.getPlatformPlaceId(), this);

        /*
         *  设置视频选项（非静音自动播放），需在获取广告之前调用
         */
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build());
        // Requests the configured count, though onADLoaded keeps only the first view.
        nativeExpressAD.loadAD(adParamBean.getAdNativeBean().getCount());
    }

    @Override
    public void resume() {
        //无需用
    }

    @Override
    public void stop() {
        //无需用
    }

    @Override
    public void pause() {
        //无需用
    }

    @Override
    public void close() {
        //无需用
    }

    /**
     * Destroys only the last loaded view; the container's children are left in place.
     */
    @Override
    public void release() {
        L.e("BbAd", "GdtNativeExpressManager_release");
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }


    /**
     * Only logs; nothing is retried, hidden or reported to the contract.
     */
    @Override
    public void onNoAD(AdError error) {
        L.e("BbAd", "GdtNativeExpressManager_onNoAD：" + error.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        L.e("BbAd", "GdtNativeExpressManager_onADLoaded：");
        // A null or empty list leaves the container unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }

        nativeExpressADView = list.get(0);

        // Rendering starts before the view is attached; success is reported from onRenderSuccess.
        nativeExpressADView.render();

        //添加至viewgroup中
        adContainerView.addView(nativeExpressADView);

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onRenderFail：");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onRenderSuccess：");
        // The show is reported on render success rather than exposure, with an empty position.
        adContract.onAdShow(PLATFORM.GDT, PLACE.NATIVE, 3, "");

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADExposure：");
        // Exposure is what counts as a view for the posted statistics.
        CommonUtil.postAdViewCount(context, adInfoBean, PLATFORM.GDT);

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADClicked：");
        CommonUtil.postAdClickCount(context, adInfoBean, PLATFORM.GDT);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADClosed：");
        // Clears and hides only when the container has children; an empty container keeps its
        // visibility.
        if (adContainerView != null && adContainerView.getChildCount() > 0) {
            adContainerView.removeAllViews();
            adContainerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADLeftApplication：");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADOpenOverlay：");

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        L.e("BbAd", "GdtNativeExpressManager_onADCloseOverlay：");
    }

}
