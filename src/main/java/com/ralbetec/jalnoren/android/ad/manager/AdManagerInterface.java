package com.ralbetec.jalnoren.android.ad.manager;

import android.content.Context;

import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;

/**
 * One ad platform's manager of one kind of ad (banner, interstitial, feed, ...). {@code init} loads
 * the ad into the container of the {@link AdParamBean} and reports through the {@link AdContract};
 * the rest follow the page's life.
 */
public interface AdManagerInterface {

    void init(Context context, AdContract adContract, AdParamBean adParamBean);

    void resume();

    void stop();

    void pause();

    void close();

    void release();
}
