package com.ralbetec.jalnoren.android.ad.bean;

/**
 * A kind of ad a page can show: platform and style, as codes of
 * {@link com.ralbetec.jalnoren.android.ad.base.AdConstant}.
 */
public class AdManagerBean {
    private final int platform;//广告平台
    private final int style;//广告样式

    public AdManagerBean(int platform, int style) {
        this.platform = platform;
        this.style = style;
    }

    public int getPlatform() {
        return platform;
    }

    public int getStyle() {
        return style;
    }
}
