/*
 * Looks up an ad place in the app configuration, picks the first candidate manager whose platform
 * the place offers, and answers the view with that manager or a failure message. The chosen
 * PlaceAdInfo and platform are kept for a later loadSplashAd, so a successful getAdConfigByPlaceId
 * must come first for splash ads. Each load method records the manager and calls its init with
 * this presenter as the AdContract, so the manager's reports come back here and go on to the view.
 * detachView releases every manager recorded since the last detach.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import android.app.Activity;

import com.ralbetec.jalnoren.android.ad.base.AdConstant.PLATFORM;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdManagerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.appconfig.AdConfigItem;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.appconfig.PlaceAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds a page's ad in the app configuration, starts its manager and hands the manager's reports
 * on to the page until it detaches; then the managers it started are released.
 */
public class AdPresenter extends BasePresenter<AdView> implements AdContract {
    /**
     * The platform (AdConstant code) of each ad type the configuration gives: 1 Baidu, 2 GDT,
     * 3 Pear, 4 XM.
     */
    private static final int[] PLATFORM_OF_AD_TYPE = {-1, PLATFORM.BAIDU, PLATFORM.GDT, PLATFORM.PEAR, PLATFORM.XM};

    /**
     * Passed as the Context to every manager's init.
     */
    private final Activity activity;
    private PlaceAdInfo placeAdInfo;//选中的平台配置
    /**
     * Platform code of the candidate picked by the last successful lookup; each later successful
     * lookup overwrites it and placeAdInfo together.
     */
    private int platform;
    /**
     * Every manager given to init, in order; a manager started twice is listed twice.
     */
    private final List<AdManagerInterface> started = new ArrayList<>();

    public AdPresenter(Activity activity, AdView view) {
        this.activity = activity;
        attachView(view);
    }

    /**
     * Answers {@code getAdSuccess} with a manager for the first candidate whose platform the
     * place's configuration offers, else {@code getAdFailed}.
     */
    public void getAdConfigByPlaceId(int placeId, List<AdManagerBean> adManagerBeans) {
        AdConfigItem place = null;
        // With ad config disabled the list is never read and the request fails as unconfigured.
        if (AppConfigManager.getInstance().isAdConfigEnabled()) {
            for (AdConfigItem item : AppConfigManager.getInstance().getAppConfig().getAdConfig().getAdList()) {
                // The first item with the place id wins; later items with the same id are ignored.
                if (item.getPlaceId() == placeId) {
                    place = item;
                    break;
                }
            }
        }
        if (place == null) {
            if (view != null) {
                view.getAdFailed("no ad configured for place " + placeId);
            }
            return;
        }
        // A place without its own per-platform list counts as its single entry, so its own ad type
        // and args are used.
        List<PlaceAdInfo> platforms = place.getPlaceAdInfoList() == null || place.getPlaceAdInfoList().isEmpty()
                ? Collections.<PlaceAdInfo>singletonList(place) : place.getPlaceAdInfoList();
        // Candidate order sets priority: each candidate tries every configured entry before the
        // next candidate is tried. With candidates [GDT, Baidu] and entries [type 1 Baidu, type 2
        // GDT], GDT is chosen at the second entry even though Baidu is listed first.
        for (AdManagerBean candidate : adManagerBeans) {
            for (PlaceAdInfo info : platforms) {
                // A manager is asked for only when the entry's ad type maps to the candidate's
                // platform; a null from CommonUtil lets the search go on.
                AdManagerInterface manager = platformOf(info.getAdType()) == candidate.getPlatform()
                        ? CommonUtil.getAdManagerInterface(candidate.getPlatform(), candidate.getStyle()) : null;
                if (manager != null) {
                    placeAdInfo = info;
                    platform = candidate.getPlatform();
                    if (view != null) {
                        view.getAdSuccess(manager);
                    }
                    return;
                }
            }
        }
        // Reached when no pair gave a manager, including an empty candidate list.
        if (view != null) {
            view.getAdFailed("no ad manager for place " + placeId);
        }
    }

    private static int platformOf(int adType) {
        // Types 1 to 4 index the table; 0, negatives and 5 or more give -1. For example, type 2
        // gives PLATFORM.GDT and type 7 gives -1.
        return adType > 0 && adType < PLATFORM_OF_AD_TYPE.length ? PLATFORM_OF_AD_TYPE[adType] : -1;
    }

    /** Loads the splash ad with the platform and its ids of the place found last. */
    public void loadSplashAd(AdManagerInterface manager, AdParamBean adParamBean) {
        // Replaces whatever platform and ids the caller set with those of the last lookup; before
        // any successful lookup placeAdInfo is null and this throws NullPointerException.
        adParamBean.setPlatform(platform);
        adParamBean.setPlatformAppId(placeAdInfo.getArg1());
        adParamBean.setPlatformPlaceId(placeAdInfo.getArg2());
        start(manager, adParamBean);
    }

    /** The page has filled in the platform's ids from its slot. */
    public void loadBannerAd(AdManagerInterface manager, AdParamBean adParamBean) {
        start(manager, adParamBean);
    }

    /** The page has filled in the platform's ids from its slot. */
    public void loadInterstitialAd(AdManagerInterface manager, AdParamBean adParamBean) {
        start(manager, adParamBean);
    }

    private void start(AdManagerInterface manager, AdParamBean adParamBean) {
        // Adding before init means a manager whose init throws is still released on detach.
        started.add(manager);
        manager.init(activity, this, adParamBean);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Releases each recorded entry, then clears the list, so a second detach releases nothing.
        for (AdManagerInterface manager : started) {
            manager.release();
        }
        started.clear();
    }

    @Override
    public void onAdLoad(List<AdBean> list) {
        // Each forwarded report checks view, so reports that arrive while it is null are dropped.
        if (view != null) {
            view.onAdLoad(list);
        }
    }

    @Override
    public void onAdFailed() {
        if (view != null) {
            view.onAdFailed();
        }
    }

    @Override
    public void onAdShow(int platform, int place, int type, String position) {
        if (view != null) {
            view.onAdShow(platform, place, type, position);
        }
    }

    @Override
    public void onAdClick(int platform, int place, int type, String position) {
        if (view != null) {
            view.onAdClick(platform, place, type, position);
        }
    }

    @Override
    public void onAdDismiss(String position) {
        if (view != null) {
            view.onAdDismiss(position);
        }
    }

    @Override
    public void onAdReload(AdManagerInterface manager, String position, int duration, boolean isLoadFailed) {
        // The manager argument stays here; the page gets only the slot tag, the delay and the
        // failure flag.
        if (view != null) {
            view.onAdReload(position, duration, isLoadFailed);
        }
    }
}
