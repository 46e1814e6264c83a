/*
 * Immutable banner request filled through its Builder. Each setter stores one value and returns
 * the builder for chaining, and build copies all eight fields into a new bean. Fields never set
 * keep Java defaults of 0, false or null, and no range is checked, so a banner built without
 * setWidth has width 0.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * A banner request: size in pixels, the times in milliseconds (shown for {@code showDuration},
 * away for {@code intervalDuration}, switched every {@code changeDuration}), the slide-in animation
 * (style 1-4 from top, bottom, left, right; 5 random) and the slot's position tag.
 */
public class AdBannerBean {
    private final int width;
    private final int height;
    private final int showDuration;//展示时长
    private final int intervalDuration;//间隔时长
    private final int changeDuration;//切换时长
    private final boolean isNeedAnimation;//是否需要加载动画
    private final int animationStyle;//动画样式
    private final String position;//自定义标记

    /**
     * The bean copies the builder's values at construction, so later setter calls on the same
     * builder leave beans already built unchanged. For example, build after setWidth(300), then
     * setWidth(200) and build again: the first bean keeps 300.
     */
    public AdBannerBean(Builder builder) {
        width = builder.width;
        height = builder.height;
        showDuration = builder.showDuration;
        intervalDuration = builder.intervalDuration;
        changeDuration = builder.changeDuration;
        isNeedAnimation = builder.isNeedAnimation;
        animationStyle = builder.animationStyle;
        position = builder.position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getShowDuration() {
        return showDuration;
    }

    public int getIntervalDuration() {
        return intervalDuration;
    }

    public int getChangeDuration() {
        return changeDuration;
    }

    public boolean isNeedAnimation() {
        return isNeedAnimation;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public String getPosition() {
        return position;
    }

    public static class Builder {
        private int width;
        private int height;
        private int showDuration;
        private int intervalDuration;
        private int changeDuration;
        private boolean isNeedAnimation;
        private int animationStyle;
        private String position;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setShowDuration(int showDuration) {
            this.showDuration = showDuration;
            return this;
        }

        public Builder setIntervalDuration(int intervalDuration) {
            this.intervalDuration = intervalDuration;
            return this;
        }

        public Builder setChangeDuration(int changeDuration) {
            this.changeDuration = changeDuration;
            return this;
        }

        public Builder setNeedAnimation(boolean needAnimation) {
            isNeedAnimation = needAnimation;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        /**
         * Each call makes a fresh bean from the builder's current values, so one builder can
         * produce several requests.
         */
        public AdBannerBean build() {
            return new AdBannerBean(this);
        }
    }
}
