/*
 * Tests MainApplication's process-wide behaviour under Robolectric against one local server shared
 * by the whole class: the channel and database set at process start, the app config request and
 * its parameters, a notice shown only once, and usage time counted on pause. Usage time tests do
 * not wait for real time. They move MainApplication.resumeTime back between resume and pause, so
 * the pause sees that many milliseconds as elapsed, and then read the totals back from
 * SettingManager. Each test first empties the HTTP cache through LaunchTest.newHttpCache, so every
 * request reaches the server's log.
 */
package com.ralbetec.jalnoren.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.module.config.AppConfigLoader;
import com.ralbetec.jalnoren.core.service.module.notice.NoticeManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.AppUtil;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.qa.NetErrorFixActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.VideoBackend;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private static StubServer server;

    /** Stands for the player page, which the usage time leaves to itself (matched by simple name). */
    public static class VideoPlayActivity extends Activity {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = VideoBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void newHttpCache() throws Exception {
        LaunchTest.newHttpCache();
    }

    @Test
    public void processStartSetsUpChannelDatabaseAndNetworkThatReachesTheBackEnd() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals("A001", AppUtil.getChannel());
        assertTrue(app.getDatabasePath("jalnoren.db").exists());

        AppConfigLoader.getInstance().load();
        waitFor(() -> AppConfigManager.getInstance().getAppConfig() != null);
        // The config request is the last one in the log once the app config has arrived.
        StubServer.Request request = server.seen.get(server.seen.size() - 1);
        assertEquals("/app/config", request.path);
        assertEquals("A001", request.param("channel"));
        assertEquals(app.getPackageName(), request.param("package"));
        assertTrue(AppConfigManager.getInstance().isAdConfigEnabled());
    }

    @Test
    public void theNewestNoticeIsShownOnce() throws Exception {
        NetErrorFixActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        NoticeManager.getInstance().show(activity, fragments);
        waitFor(() -> fragments.findFragmentByTag("notice") != null);
        ((DialogFragment) fragments.findFragmentByTag("notice")).dismissAllowingStateLoss();
        fragments.executePendingTransactions();

        // The log size before the second show marks where that call's request will be.
        int seen = server.seen.size();
        NoticeManager.getInstance().show(activity, fragments);
        waitFor(() -> server.seen.size() > seen);
        // Runs the main-thread work left by the response before checking that no second notice
        // dialog was added.
        shadowOf(Looper.getMainLooper()).idle();
        // The second request carries lastId 1, and no notice fragment follows.
        assertEquals("1", server.seen.get(seen).param("lastId"));
        assertNull(fragments.findFragmentByTag("notice"));
    }

    @Test
    public void pauseAddsWholeSecondsAndAdTimeOnceTheFirstAnt1DelayIsReachedWithTheSwitchOn() {
        ActivityController<NetErrorFixActivity> page = Robolectric.buildActivity(NetErrorFixActivity.class).setup();
        SettingManager settings = SettingManager.getInstance();
        // 125,400 ms of use adds 125 whole seconds; the 400 ms remainder is dropped, and with no
        // config no ad time is counted.
        usePage(page, 125_400);
        assertEquals(125, settings.getAppTimeCount());
        assertEquals(0, settings.getIntervalTimeOnAd());

        AppConfigManager.getInstance().setAppConfig(config(1));
        // With the switch on and the first ant1 delay at 300 s, 270 + 20 = 290 stays below it, and
        // the next 20 s bring the count to 310, which reaches it and adds those 20 s as ad time.
        settings.setAppTimeCount(270);
        usePage(page, 20_000);
        assertEquals("290 is below the first ant1 delay", 0, settings.getIntervalTimeOnAd());
        usePage(page, 20_000);
        assertEquals(310, settings.getAppTimeCount());
        assertEquals(20, settings.getIntervalTimeOnAd());

        // With the switch off, usage still grows from 310 to 330 but ad time stays at 20.
        AppConfigManager.getInstance().setAppConfig(config(0));
        usePage(page, 20_000);
        assertEquals(330, settings.getAppTimeCount());
        assertEquals("the ad switch is off", 20, settings.getIntervalTimeOnAd());
    }

    @Test
    public void playerPauseIsNotCountedAndEveryStopRecordsTimeAndWhetherItWasThePlayer() {
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        // A minute passes on the player page, yet pausing it adds nothing to the usage count.
        MainApplication.resumeTime -= 60_000;
        player.pause().stop();
        assertEquals(0, SettingManager.getInstance().getAppTimeCount());
        assertTrue(MainApplication.fromVideo);
        // The stop records fromVideo and stopTime; stopTime is within a second of now.
        assertTrue(System.currentTimeMillis() - MainApplication.stopTime < 1000);

        Robolectric.buildActivity(NetErrorFixActivity.class).setup().pause().stop();
        assertFalse(MainApplication.fromVideo);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms and idling the main looper each round so callbacks
        // posted from network threads run; the final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Resumes the page, lets the given time pass on the usage clock, and pauses it. */
    private static void usePage(ActivityController<?> page, long millis) {
        page.resume();
        // resume() sets resumeTime, so subtracting here makes the pause see exactly millis
        // elapsed.
        MainApplication.resumeTime -= millis;
        page.pause();
    }

    /** Ad slots: an ant2 with no delay (not counted), the first ant1 with 300 s, a later ant1 with none. */
    private static AppConfigBean config(int adSwitch) {
        // The JSON has unquoted keys, which JsonUtil parses into an AppConfigBean with the given
        // switch state.
        return JsonUtil.fromJson("{adConfig:{switchState:" + adSwitch + ",adList:[{adCode:ant2,delayDuration:0},"
                + "{adCode:ant1,delayDuration:300},{adCode:ant1,delayDuration:0}]}}", AppConfigBean.class);
    }
}
