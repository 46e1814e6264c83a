package com.ralbetec.jalnoren.android.ad.bean;

/**
 * A feed ad request: the own ad it stands beside (for the counts), the ad size in pixels and how
 * many ads to load.
 */
public class AdNativeBean {
    private final AdInfoBean adInfoBean;//自有广告信息
    private final int width;
    private final int height;
    private final int count;//请求数量

    public AdNativeBean(AdInfoBean adInfoBean, int width, int height, int count) {
        this.adInfoBean = adInfoBean;
        this.width = width;
        this.height = height;
        this.count = count;
    }

    public AdInfoBean getAdInfoBean() {
        return adInfoBean;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }
}
