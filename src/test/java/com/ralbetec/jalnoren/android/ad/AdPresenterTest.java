/*
 * Tests how AdPresenter picks an ad manager for a place from the app config and loads a splash ad,
 * and which pairs CommonUtil maps to a manager. The config is the back end's default app-config
 * data, and the page records each callback in page.calls. Once detached, the presenter must send
 * nothing more to the page. Each AdManagerBean is a platform and type pair, and in this config
 * place 1 is on platform 1.
 */
package com.ralbetec.jalnoren.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbetec.jalnoren.android.ad.bean.AdInterstitialBean;
import com.ralbetec.jalnoren.android.ad.bean.AdManagerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.gdt.GdtBannerManager;
import com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressInterstitialManager;
import com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressManager;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.google.gson.JsonParser;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdPresenterTest {
    /** The candidates the splash asks with (own, GDT native splash, GDT splash, Baidu splash). */
    private static final List<AdManagerBean> SPLASH = Arrays.asList(new AdManagerBean(0, 2),
            new AdManagerBean(1, 4), new AdManagerBean(1, 2), new AdManagerBean(2, 2));

    @Test
    public void placeAnswersAManagerForTheFirstCandidateItsPlatformHasElseFails() throws Exception {
        // the default configuration the back end gives (its "lunchAD" is place 1, on GDT)
        String config = new JsonParser().parse(StubServer.data("video/app-config.json")).getAsJsonObject().get("default").toString();
        // The config is set before the presenter is built, so every lookup below reads place 1 on
        // platform 1.
        AppConfigManager.getInstance().setAppConfig(JsonUtil.fromJson(config, AppConfigBean.class));
        RecordingAdView page = new RecordingAdView();
        AdPresenter presenter = new AdPresenter(page.activity, page);

        // The splash list fails although it holds the platform 1 pairs (1,4) and (1,2). Place 9
        // fails even with (1,7). The last list passes over (2,3) and (1,2) and answers the manager
        // for (1,7).
        presenter.getAdConfigByPlaceId(1, SPLASH);
        presenter.getAdConfigByPlaceId(9, Arrays.asList(new AdManagerBean(1, 7)));
        presenter.getAdConfigByPlaceId(1, Arrays.asList(new AdManagerBean(2, 3), new AdManagerBean(1, 2),
                new AdManagerBean(1, 7), new AdManagerBean(1, 3)));
        assertEquals(Arrays.asList("failed", "failed", "success GdtNativeExpressInterstitialManager"), page.calls);

        AdParamBean param = new AdParamBean.Builder().setAdContainerView(page.container)
                .setAdInterstitialBean(new AdInterstitialBean.Builder().setPosition("lunchAD").build()).build();
        // loadSplashAd fills the param with the app id and place id that the config gives the
        // platform before loading.
        presenter.loadSplashAd(page.manager, param);
        assertEquals("gdt-app", param.getPlatformAppId());
        assertEquals("gdt-splash", param.getPlatformPlaceId());
        assertEquals(1, param.getPlatform());
        // The load and show calls appear only after this idle, as the next two entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("load lunchAD", "show 133 lunchAD"), page.calls.subList(3, 5));

        // After detachView, closing the manager adds no call, so the list stays at five entries.
        presenter.detachView();
        page.manager.close();
        assertEquals("nothing reaches a detached page", 5, page.calls.size());
    }

    @Test
    public void eachGdtPairHasItsManagerAndOtherPairsNone() {
        // Of the pairs tried, only (1,3), (1,7) and (1,6) give managers; (1,5) and the platform 2
        // pair give null, and lookups skip such pairs.
        assertTrue(CommonUtil.getAdManagerInterface(1, 3) instanceof GdtBannerManager);
        assertTrue(CommonUtil.getAdManagerInterface(1, 7) instanceof GdtNativeExpressInterstitialManager);
        assertTrue(CommonUtil.getAdManagerInterface(1, 6) instanceof GdtNativeExpressManager);
        assertNull(CommonUtil.getAdManagerInterface(1, 5));
        assertNull(CommonUtil.getAdManagerInterface(2, 3));
    }
}
