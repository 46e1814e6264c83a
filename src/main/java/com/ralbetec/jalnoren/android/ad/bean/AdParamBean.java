/*
 * Carries the settings an ad manager needs to set up one ad: shared values such as app and
 * platform ids, the container view and reload flags, plus one bean for each ad format. Instances
 * are made through the nested Builder. Its chained setters collect values, and build copies them
 * into a new AdParamBean, whose own setters allow later changes. A manager reads only the bean for
 * its own format. GdtBannerManager.init calls getAdBannerBean and reads it straight away, so a
 * banner request must set that bean.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import android.view.ViewGroup;

/**
 * 广告数据参数bean
 */
public class AdParamBean {

    //公共
    private String appName;//应用名称
    private String packageName;//包名
    private String placeId;//广告场景
    private int platform;//广告平台
    private String platformAppId;//平台应用id
    private String platformPlaceId;//平台广告位id
    /**
     * The banner manager adds its BannerView here and, on teardown, removes all children and sets
     * this view to GONE.
     */
    private ViewGroup adContainerView;//广告容器
    /**
     * When true, the banner manager hands each reload back to the contract through onAdReload
     * instead of creating a new banner itself.
     */
    private boolean isCanReload;//广告是否重新加载
    /**
     * This is the starting failure state copied into the manager. While it is true, the manager's
     * first onNoAD skips its immediate-switch handling.
     */
    private boolean isLoadFailed;//广告是否请求失败

    //独有
    private AdNativeBean adNativeBean;//原生广告
    private AdSplashBean adSplashBean;//开屏广告
    private AdBannerBean adBannerBean;//banner广告
    private AdInterstitialBean adInterstitialBean;//插屏广告

    /**
     * Copies each Builder field once, so reassigning a Builder field after build leaves this bean
     * unchanged. The view and the nested beans are shared references, not copies.
     */
    public AdParamBean(Builder builder){
        appName=builder.appName;
        packageName=builder.packageName;
        placeId=builder.placeId;
        platform=builder.platform;
        platformAppId=builder.platformAppId;
        platformPlaceId=builder.platformPlaceId;
        adContainerView=builder.adContainerView;
        isCanReload=builder.isCanReload;
        isLoadFailed=builder.isLoadFailed;
        adNativeBean=builder.adNativeBean;
        adSplashBean=builder.adSplashBean;
        adBannerBean=builder.adBannerBean;
        adInterstitialBean=builder.adInterstitialBean;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getPlatformAppId() {
        return platformAppId;
    }

    public void setPlatformAppId(String platformAppId) {
        this.platformAppId = platformAppId;
    }

    public String getPlatformPlaceId() {
        return platformPlaceId;
    }

    public void setPlatformPlaceId(String platformPlaceId) {
        this.platformPlaceId = platformPlaceId;
    }

    public ViewGroup getAdContainerView() {
        return adContainerView;
    }

    public void setAdContainerView(ViewGroup adContainerView) {
        this.adContainerView = adContainerView;
    }

    public boolean isCanReload() {
        return isCanReload;
    }

    public void setCanReload(boolean canReload) {
        isCanReload = canReload;
    }

    public boolean isLoadFailed() {
        return isLoadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        isLoadFailed = loadFailed;
    }

    public AdNativeBean getAdNativeBean() {
        return adNativeBean;
    }

    public void setAdNativeBean(AdNativeBean adNativeBean) {
        this.adNativeBean = adNativeBean;
    }

    public AdSplashBean getAdSplashBean() {
        return adSplashBean;
    }

    public void setAdSplashBean(AdSplashBean adSplashBean) {
        this.adSplashBean = adSplashBean;
    }

    public AdBannerBean getAdBannerBean() {
        return adBannerBean;
    }

    public void setAdBannerBean(AdBannerBean adBannerBean) {
        this.adBannerBean = adBannerBean;
    }

    public AdInterstitialBean getAdInterstitialBean() {
        return adInterstitialBean;
    }

    public void setAdInterstitialBean(AdInterstitialBean adInterstitialBean) {
        this.adInterstitialBean = adInterstitialBean;
    }

    /**
     * Mirrors the bean's fields and offers chained setters. Fields never set keep Java defaults:
     * platform stays 0, the OWN code, and both flags stay false.
     */
    public static class Builder{
        //公共
        private String appName;//应用名称
        private String packageName;//包名
        private String placeId;//广告场景
        private int platform;//广告平台
        private String platformAppId;//平台应用id
        private String platformPlaceId;//平台广告位id
        private ViewGroup adContainerView;//广告容器
        private boolean isCanReload;//广告是否重新加载
        private boolean isLoadFailed;//广告是否请求失败

        //独有
        private AdNativeBean adNativeBean;//原生广告
        private AdSplashBean adSplashBean;//开屏广告
        private AdBannerBean adBannerBean;//banner广告
        private AdInterstitialBean adInterstitialBean;//插屏广告

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setPlatformAppId(String platformAppId) {
            this.platformAppId = platformAppId;
            return this;
        }

        public Builder setPlatformPlaceId(String platformPlaceId) {
            this.platformPlaceId = platformPlaceId;
            return this;
        }

        public Builder setAdContainerView(ViewGroup adContainerView) {
            this.adContainerView = adContainerView;
            return this;
        }

        public Builder setCanReload(boolean canReload) {
            isCanReload = canReload;
            return this;
        }

        public Builder setLoadFailed(boolean loadFailed) {
            isLoadFailed = loadFailed;
            return this;
        }

        public Builder setAdNativeBean(AdNativeBean adNativeBean) {
            this.adNativeBean = adNativeBean;
            return this;
        }

        public Builder setAdSplashBean(AdSplashBean adSplashBean) {
            this.adSplashBean = adSplashBean;
            return this;
        }

        public Builder setAdBannerBean(AdBannerBean adBannerBean) {
            this.adBannerBean = adBannerBean;
            return this;
        }

        public Builder setAdInterstitialBean(AdInterstitialBean adInterstitialBean) {
            this.adInterstitialBean = adInterstitialBean;
            return this;
        }

        /**
         * Each call makes a new bean from the Builder's current values, so one Builder can produce
         * several beans that differ only in the fields changed between calls.
         */
        public AdParamBean build(){
            return new AdParamBean(this);
        }
    }

}
