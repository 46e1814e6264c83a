package com.ralbetec.jalnoren.android.ad.bean;

/**
 * An own ad (one the app's ad server serves itself), as the server describes it.
 */
public class AdInfoBean {
    private String adId;//广告id

    public String getAdId() {
        return adId;
    }
}
