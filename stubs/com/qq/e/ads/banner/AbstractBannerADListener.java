package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's banner listener: a load ends in
 * {@code onADReceiv} or {@code onNoAD}; the other events are optional.
 */
public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClosed() {
    }

    public void onADClicked() {
    }

    public void onADLeftApplication() {
    }

    public void onADOpenOverlay() {
    }

    public void onADCloseOverlay() {
    }
}
