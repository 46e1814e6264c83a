package com.ralbetec.jalnoren.android.ad.mvp;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;

import java.util.List;

/**
 * What an ad manager reports: the codes are those of
 * {@link com.ralbetec.jalnoren.android.ad.base.AdConstant}, {@code position} the slot's own tag.
 */
public interface AdContract {

    void onAdLoad(List<AdBean> list);

    void onAdFailed();

    void onAdShow(int platform, int place, int type, String position);

    void onAdClick(int platform, int place, int type, String position);

    void onAdDismiss(String position);

    /** The manager has ended its ad; the slot may load again after {@code duration}. */
    void onAdReload(AdManagerInterface manager, String position, int duration, boolean isLoadFailed);
}
