package com.ralbetec.jalnoren.android.ad.mvp;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;

import java.util.List;

/**
 * A page that shows ads: the answer to an ad request ({@code getAdSuccess} with the manager to load,
 * or {@code getAdFailed}), then the manager's reports as {@link AdPresenter} hands them on.
 */
public interface AdView {

    void getAdSuccess(AdManagerInterface manager);

    void getAdFailed(String msg);

    void onAdLoad(List<AdBean> list);

    void onAdVideoLoad(Object object);

    void onAdReload(String position, int duration, boolean isLoadFailed);

    void onAdShow(int platform, int place, int type, String position);

    void onAdDismiss(String position);

    void onAdFailed();

    void onAdClick(int platform, int place, int type, String position);

    void onAdAnalyse(String analyse);
}
