/*
 * Loads ad managers from CommonUtil through AdPresenter into a RecordingAdView page, then advances
 * virtual time and checks the page's recorded callbacks and its container's children. Banner and
 * feed timers run on the paused main looper, moved by idleFor. The interstitial countdown runs on
 * an RxJava TestScheduler installed through RxJavaPlugins, so those tests advance that clock and
 * then idle the looper to deliver what it posted. JUnit builds a fresh instance per test, so every
 * test starts with its own activity, container, call log and presenter. resetRx restores the
 * default schedulers after each test.
 */
package com.ralbetec.jalnoren.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.ralbetec.jalnoren.android.ad.bean.AdBannerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInterstitialBean;
import com.ralbetec.jalnoren.android.ad.bean.AdNativeBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.gdt.R;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The GDT managers as the player loads them (through AdPresenter) on the GDT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdtManagersTest {
    /**
     * Created per test instance, so call indexes such as calls.get(2) count only this test's
     * callbacks.
     */
    private final RecordingAdView page = new RecordingAdView();
    /**
     * The page is both the presenter's activity source and its view, so every answer and report
     * the managers send lands in page.calls.
     */
    private final AdPresenter presenter = new AdPresenter(page.activity, page);

    @After
    public void resetRx() {
        // Without this reset, the TestScheduler handlers installed by one interstitial test would
        // stay active for later tests, and their computation and new-thread timers would only move
        // when a clock that no longer exists is advanced.
        RxJavaPlugins.reset();
    }

    /**
     * Fires every delayed main-looper message due within the span of virtual time; idleFor(0) runs
     * only what is already due.
     */
    private void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The player's banner slot: GDT ids from its config, times in ms, switched in place or handed back. */
    private AdParamBean banner(String position, String placeId, boolean canReload) {
        // Durations are in milliseconds: shown for 25 s, changed in place every 10 s, started
        // again 60 s after a dismissal. The two no-ad cases differ only in an empty place id and
        // canReload true.
        return new AdParamBean.Builder().setPlatform(2).setPlatformAppId("gdt-app").setPlatformPlaceId(placeId)
                .setAdContainerView(page.container).setCanReload(canReload)
                .setAdBannerBean(new AdBannerBean.Builder().setNeedAnimation(true).setAnimationStyle(5).setPosition(position)
                        .setShowDuration(25000).setIntervalDuration(60000).setChangeDuration(10000).build()).build();
    }

    @Test
    public void bannerIsShownSwitchedDismissedAfterItsShowTimeAndRestartedAfterItsInterval() {
        // The banner view is added to the container synchronously during the load, before the
        // looper runs.
        presenter.loadBannerAd(CommonUtil.getAdManagerInterface(1, 3), banner("banner1", "gdt-banner", false));
        // Kept so the 10 s switch can be shown to put a different view in the same slot.
        View first = page.container.getChildAt(0);
        idleFor(0);
        // "show 123" is platform 1, place 2 and type 3 joined with no separator by
        // RecordingAdView.onAdShow.
        assertEquals("[load banner1, show 123 banner1]", page.calls.toString());
        first.performClick();
        assertEquals("click 123 banner1", page.calls.get(2));

        // Reaching the 10 s change duration replaces the banner in place: still one child, but a
        // new view, and a second show report.
        idleFor(10);
        assertEquals(1, page.container.getChildCount());
        assertNotSame(first, page.container.getChildAt(0));
        assertEquals(2, page.count("show 123 banner1"));

        // At 25 s in total the show duration ends: the position is dismissed last, and the
        // container is emptied and hidden. Three loads have been recorded by then.
        idleFor(15);
        assertEquals(3, page.count("load banner1"));
        assertEquals("dismiss banner1", page.calls.get(page.calls.size() - 1));
        assertEquals(0, page.container.getChildCount());
        assertEquals(View.GONE, page.container.getVisibility());

        // Dismissed at 25 s with a 60 s interval, the banner restarts at 85 s: at 75 s the
        // container is still empty, and at 90 s a BannerView is back after a fourth load.
        idleFor(50);
        assertEquals(0, page.container.getChildCount());
        idleFor(15);
        assertTrue(page.container.getChildAt(0) instanceof BannerView);
        assertEquals(4, page.count("load banner1"));
    }

    @Test
    public void detachingThePageReleasesTheManagersItStarted() {
        // Detaching after the first show must remove the banner and stop the switch due at 10 s;
        // 12 s of idling would reach it otherwise.
        presenter.loadBannerAd(CommonUtil.getAdManagerInterface(1, 3), banner("banner1", "gdt-banner", false));
        idleFor(0);
        presenter.detachView();
        idleFor(12);
        assertEquals("no banner is switched in after the page is gone", 0, page.container.getChildCount());
    }

    @Test
    public void bannerWithNoAdReportsTheFailureAndHandsItsSlotBack() {
        // An empty place id gets no ad. With canReload true, the slot is handed back through
        // onAdReload carrying the show duration (25000) and isLoadFailed true.
        presenter.loadBannerAd(CommonUtil.getAdManagerInterface(1, 3), banner("banner2", "", true));
        idleFor(0);
        assertEquals("[load banner2, no ad, reload banner2 25000 true]", page.calls.toString());
        assertEquals(0, page.container.getChildCount());
        // 100 s of idling adds nothing: once handed back, no retry is scheduled.
        idleFor(100);
        assertEquals(3, page.calls.size());
    }

    /** The player's interstitial slot ant1: show time and interval in seconds. */
    private AdManagerInterface interstitial(int showTime, boolean skipView) {
        // Returns the manager so the tests can pause and resume it as the player does. The 600
        // interval appears verbatim in the reload report.
        AdManagerInterface manager = CommonUtil.getAdManagerInterface(1, 7);
        presenter.loadInterstitialAd(manager, new AdParamBean.Builder().setPlatform(2).setPlatformAppId("gdt-app")
                .setPlatformPlaceId("gdt-interstitial-1").setAdContainerView(page.container)
                .setAdInterstitialBean(new AdInterstitialBean.Builder().setShowAdSkipView(skipView).setShowTime(showTime)
                        .setIntervalDuration(600).setPosition("ant1").build()).build());
        return manager;
    }

    @Test
    public void interstitialCountsDownToZeroAndEndsWithReloadOnceNotPaused() {
        // Both computation and new-thread work go to the same TestScheduler, so the countdown
        // advances only through advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> clock);
        AdManagerInterface manager = interstitial(1, true);
        idleFor(0);
        // "show 133" is platform 1, place 3 and type 3.
        assertEquals("[load ant1, show 133 ant1]", page.calls.toString());
        TextView second = page.container.findViewById(R.id.ad_splash_tv_second);
        // The countdown text starts at the show time, here 1 second.
        assertEquals("1", second.getText().toString());
        assertEquals(View.VISIBLE, page.container.findViewById(R.id.ad_splash_tv_skip).getVisibility());

        // Pausing before the tick lets the text reach 0 but holds the end. resume then sends the
        // reload synchronously and empties and hides the container.
        manager.pause();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idleFor(0);
        assertEquals("0", second.getText().toString());
        assertEquals("paused: the end waits", 2, page.calls.size());
        manager.resume();
        assertEquals("reload ant1 600 false", page.calls.get(2));
        assertEquals(0, page.container.getChildCount());
        assertEquals(View.GONE, page.container.getVisibility());

        // Five more seconds bring no second reload: the end happens once.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idleFor(0);
        assertEquals(3, page.calls.size());
    }

    @Test
    public void interstitialEndsByItselfAndTheResumesAroundItEndNothing() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> clock);
        AdManagerInterface manager = interstitial(2, false);
        // A resume before anything is shown must not end the ad early.
        manager.resume(); // the player resumes while the ad loads
        idleFor(0);
        assertEquals("[load ant1, show 133 ant1]", page.calls.toString());
        // Two seconds end the countdown by itself. The later resume finds it already ended and
        // adds no call.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idleFor(0);
        assertEquals("reload ant1 600 false", page.calls.get(2));
        manager.resume();
        assertEquals(3, page.calls.size());
    }

    @Test
    public void interstitialEndsWithReloadOnSkipAndOnItsCloseButton() {
        // A show time of 0 keeps the ad up until a click. The skip click is the third call: load,
        // show, reload.
        interstitial(0, true);
        idleFor(0);
        page.container.findViewById(R.id.ad_splash_tv_skip).performClick();
        assertEquals("reload ant1 600 false", page.calls.get(2));

        // A second manager shares the page and container, so its load, show and reload follow at
        // indexes 3 to 5. Its close button is the second child of the ad view inside
        // ad_splash_fl_ad_container.
        interstitial(0, false);
        idleFor(0);
        ViewGroup ad = (ViewGroup) ((ViewGroup) page.container.findViewById(R.id.ad_splash_fl_ad_container)).getChildAt(0);
        ad.getChildAt(1).performClick();
        assertEquals("reload ant1 600 false", page.calls.get(5));
        assertEquals(0, page.container.getChildCount());
    }

    @Test
    public void feedAdAddsTheFirstAdAndItsCloseEmptiesTheContainer() {
        // The feed manager is initialised directly with the presenter as listener, not loaded
        // through it, so no "load" call is recorded. No position is set, which is why "show 103 "
        // ends in an empty position.
        CommonUtil.getAdManagerInterface(1, 6).init(page.activity, presenter, new AdParamBean.Builder()
                .setPlatformAppId("gdt-app").setPlatformPlaceId("gdt-feed").setAdContainerView(page.container)
                .setAdNativeBean(new AdNativeBean(null, 600, 300, 2)).build());
        idleFor(0);
        assertEquals(1, page.container.getChildCount());
        assertEquals("[show 103 ]", page.calls.toString());
        // The first message under the analytics log tag must be the native ad view event.
        assertTrue("its showing is counted as the own ad's view",
                ShadowLog.getLogsForTag("Umeng").get(0).msg.startsWith("G002 {native_adver=1_}"));

        ((ViewGroup) page.container.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second child of the first ad view removes the ad, leaving the container
        // empty and gone.
        assertEquals(0, page.container.getChildCount());
        assertEquals(View.GONE, page.container.getVisibility());
    }
}
