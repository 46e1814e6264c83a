/*
 * Drives the player page through PlayerPage. Each test taps row 1 of home tab 2, and a runnable
 * run just before the tap edits the settings, the shared preferences or the app configuration. The
 * tests then advance the main looper and check the popup shown, the media player's state and the
 * ad containers.
 */
package com.ralbetec.jalnoren.android.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.DateUtil;
import com.ralbetec.jalnoren.core.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

/**
 * The parent's limits and the server's ads on the player page.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayLimitsTest {
    /**
     * Play URL the tests wait for when the album's first video starts.
     */
    private static final String FIRST = "http://vod1.example/tok701_2.mp4";

    @Test
    public void whenTheDaysWatchTimeIsOverPlayStopsAndGoesOnOnlyPastTheParentsCheck() throws Exception {
        SettingManager setting = SettingManager.getInstance();
        // Watch-time type 1 with today's date leaves two below the limit, so a few seconds of
        // play, the 3000 ms idle, use it up.
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1, () -> {
            setting.load();
            setting.setWatchTimeType(1);
            setting.setWatchDate(DateUtil.getCurrentDate(new SimpleDateFormat("yyyy-MM-dd")));
            setting.setWatchedTime(setting.getWatchTimeLimit() - 2);
        })) {
            p.waitForPlaying(FIRST);
            p.idle(3000);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals("今天的观看时间用完啦", p.text(popup.getContentView(), R.id.video_tv_popup_message));
            assertFalse(p.player().isReallyPlaying());
            // When the popup shows, the watched time is back at 0.
            assertEquals(0, setting.getWatchedTime());

            // Continue opens the parents' sum check. Answering it resumes play and sets the
            // watch-time type to 0.
            popup.getContentView().findViewById(R.id.video_tv_popup_continue).performClick();
            p.idle(0);
            PlayerPage.answerParentCheck();
            p.idle(0);
            assertTrue(p.player().isReallyPlaying());
            assertEquals(0, setting.getWatchTimeType());
        }
    }

    @Test
    public void atBedtimePlayStopsWithItsPopupAndExitLeaves() throws Exception {
        // With sleep time on and bedtime and wake-up both 00:00, the test expects the bedtime
        // popup at any hour.
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1, () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("sleep_time_enabled", true)
                .putString("bed_time", "00:00").putString("wake_up_time", "00:00").apply())) {
            // The test waits for ready rather than playing, because play never starts at bedtime.
            p.waitFor(() -> p.ready());
            p.idle(0);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("到睡觉时间啦，明天再看吧", p.text(popup.getContentView(), R.id.video_tv_popup_message));
            assertFalse(p.player().isReallyPlaying());
            popup.getContentView().findViewById(R.id.video_tv_popup_exit).performClick();
            assertTrue(p.page.isFinishing());
        }
    }

    @Test
    public void theServersAdsFillTheInterstitialAndBannerSlotsAndTheVideoWaitsForTheInterstitial() throws Exception {
        // Interstitial ant2 has type 2, a 30 s duration and skipping allowed. Banner1 has one
        // placement with showpercent 1.
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1, () -> AppConfigManager.getInstance().setAppConfig(
                JsonUtil.fromJson("{'adConfig': {'switchState': 1, 'adList': ["
                + "{'adCode': 'ant2', 'adType': 2, 'duration': 30, 'picIsSkip': 1, 'arg1': 'gdt-app', 'arg2': 'gdt-ant'},"
                + "{'adCode': 'banner1', 'placeAdInfoList': [{'showpercent': 1, 'adType': 2, 'duration': 30, 'arg1': 'gdt-app', 'arg2': 'gdt-banner'}]}]}}",
                AppConfigBean.class)))) {
            ViewGroup interstitial = (ViewGroup) p.page.findViewById(R.id.video_fl_ad_container6);
            // The video is prepared but stays paused while the interstitial shows. Tapping skip
            // starts it.
            p.waitFor(() -> interstitial.getVisibility() == View.VISIBLE && p.ready());
            p.idle(1000);
            assertFalse(p.player().isReallyPlaying());
            p.tap(R.id.ad_splash_tv_skip);
            assertTrue(p.player().isReallyPlaying());

            p.idle(2000);
            ViewGroup banner = (ViewGroup) p.page.findViewById(R.id.video_fl_ad_container);
            assertTrue(banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
        }
    }

    @Test
    public void anInterstitialOfAPlatformNotLoadedKeepsNoVideoWaiting() throws Exception {
        // With only a type 1 interstitial configured, the test expects the first video to play
        // without any wait for the ad.
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1, () -> AppConfigManager.getInstance().setAppConfig(
                JsonUtil.fromJson("{'adConfig': {'switchState': 1, 'adList': [{'adCode': 'ant2', 'adType': 1, 'duration': 30}]}}",
                AppConfigBean.class)))) {
            p.waitForPlaying(FIRST);
        }
    }
}
