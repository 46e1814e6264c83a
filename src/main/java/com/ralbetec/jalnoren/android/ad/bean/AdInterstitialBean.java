/*
 * Immutable interstitial request filled through its Builder. Each setter stores one value and
 * returns the builder for chaining, and build copies all six fields into a new bean. Unset fields
 * keep 0, false or null, and nothing checks ranges or that width and height were given.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * An interstitial request: size in pixels, whether the skip text shows, the show time and the
 * interval before the next one (seconds), and the slot's position tag.
 */
public class AdInterstitialBean {
    private final int width;
    private final int height;
    private final boolean isShowAdSkipView;//是否显示跳过
    private final int showTime;//展示时长
    private final int intervalDuration;//间隔时长
    private final String position;//自定义标记

    /**
     * Values are copied at construction, so changing the builder afterwards does not affect beans
     * already built; build after setShowTime(5), then setShowTime(8), and the first bean still
     * reports 5.
     */
    public AdInterstitialBean(Builder builder) {
        width = builder.width;
        height = builder.height;
        isShowAdSkipView = builder.isShowAdSkipView;
        showTime = builder.showTime;
        intervalDuration = builder.intervalDuration;
        position = builder.position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isShowAdSkipView() {
        return isShowAdSkipView;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getIntervalDuration() {
        return intervalDuration;
    }

    public String getPosition() {
        return position;
    }

    public static class Builder {
        private int width;
        private int height;
        private boolean isShowAdSkipView;
        private int showTime;
        private int intervalDuration;
        private String position;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setShowAdSkipView(boolean showAdSkipView) {
            isShowAdSkipView = showAdSkipView;
            return this;
        }

        public Builder setShowTime(int showTime) {
            this.showTime = showTime;
            return this;
        }

        public Builder setIntervalDuration(int intervalDuration) {
            this.intervalDuration = intervalDuration;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        public AdInterstitialBean build() {
            return new AdInterstitialBean(this);
        }
    }
}
