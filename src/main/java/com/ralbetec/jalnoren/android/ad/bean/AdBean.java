package com.ralbetec.jalnoren.android.ad.bean;

/**
 * An ad that a manager has loaded: its platform and the slot's position tag.
 */
public class AdBean {
    private int platform;//广告平台
    private String position;//自定义标记

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
