/*
 * Immutable splash-ad settings assembled by the nested Builder: each setter stores one value and
 * returns the same builder so calls can be chained, and build() hands the builder to the
 * constructor, which copies its three values into final fields.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * A splash ad request: whether a skip view shows, and the images (URLs) of its background and
 * button.
 */
public class AdSplashBean {
    private final boolean isShowAdSkipView;//是否显示跳过
    private final String backgroundResource;//背景图
    private final String buttonResource;//按钮图

    /**
     * Reads the builder's values only at this moment, so changing the builder afterwards leaves
     * this bean as it was; a null builder throws NullPointerException.
     */
    public AdSplashBean(Builder builder) {
        isShowAdSkipView = builder.isShowAdSkipView;
        backgroundResource = builder.backgroundResource;
        buttonResource = builder.buttonResource;
    }

    public static class Builder {
        /**
         * Values never set keep Java's defaults: false for the skip view and null for both images.
         */
        private boolean isShowAdSkipView;
        private String backgroundResource;
        private String buttonResource;

        public Builder setShowAdSkipView(boolean showAdSkipView) {
            isShowAdSkipView = showAdSkipView;
            return this;
        }

        public Builder setBackgroundResource(String backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        public Builder setButtonResource(String buttonResource) {
            this.buttonResource = buttonResource;
            return this;
        }

        public AdSplashBean build() {
            return new AdSplashBean(this);
        }
    }
}
