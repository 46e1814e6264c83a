package com.ralbetec.jalnoren.android.ad.util;

import android.content.Context;

import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.base.AdConstant.STYLE;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.gdt.GdtBannerManager;
import com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressInterstitialManager;
import com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressManager;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;

/**
 * The ad module's helpers: the manager for a platform and style, and the counts of own ads.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * A new manager for the platform and style (codes of AdConstant), or null where the app has no
     * manager for the pair.
     */
    public static AdManagerInterface getAdManagerInterface(int platform, int style) {
        if (platform == PLATFORM.GDT) {
            switch (style) {
                case STYLE.BANNER:
                    return new GdtBannerManager();
                case STYLE.NATIVE_EXPRESS:
                    return new GdtNativeExpressManager();
                case STYLE.NATIVE_EXPRESS_INTERSTITIAL:
                    return new GdtNativeExpressInterstitialManager();
                default:
                    break;
            }
        }
        return null;
    }

    /** Counts a showing of the own ad on the platform's ad. */
    public static void postAdViewCount(Context context, AdInfoBean adInfoBean, int platform) {
        AnalysisManager.getInstance().recordEvent(context, "G002", "native_adver", label(adInfoBean, platform));
    }

    /** Counts a click of the own ad on the platform's ad. */
    public static void postAdClickCount(Context context, AdInfoBean adInfoBean, int platform) {
        AnalysisManager.getInstance().recordEvent(context, "G001", "native_adver", label(adInfoBean, platform));
    }

    private static String label(AdInfoBean adInfoBean, int platform) {
        return platform + "_" + (adInfoBean == null ? "" : adInfoBean.getAdId());
    }
}
