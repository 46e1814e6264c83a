/*
 * Drives the app's launch path under Robolectric against a local HTTP server from VideoBackend,
 * with settings written straight into the "settings" preferences and the network set through the
 * connectivity shadow before each launch. launch() empties the HTTP cache and the queue of started
 * activities, then builds a launcher intent for SplashActivity. next() advances the main looper to
 * just under two seconds after that launch and then past it, and returns the intent the splash
 * started. That intent decides which screen a test builds next. The static launched time ties
 * next() to the latest launch(), so each next() needs a launch() before it. Other test classes
 * reuse openMain, network and newHttpCache.
 */
package com.ralbetec.jalnoren.android.main;

import static com.ralbetec.jalnoren.android.audio.MediaSessionHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.audio.MediaSessionHost;
import com.ralbetec.jalnoren.android.audio.MusicService;
import com.ralbetec.jalnoren.android.videoplay.util.SleepModeHelper;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadHelper;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The video app from its launcher against the back end's stand-in: the splash and the screen it
 * opens (main screen, sleep lock by night or by day, watch-time lock), and the lock screens'
 * prompts, unlock and keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class LaunchTest {
    // Uptime in milliseconds of the latest launch() call; next() measures its 1.9 s quiet window
    // from here, so time spent in setup between the two counts against that window.
    private static long launched;
    private StubServer server;

    @Before
    public void startTheBackEnd() throws Exception {
        // Binds a MusicService set up by Robolectric before each test, so the MediaSessionHost
        // shadows named in @Config have a service to work with.
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        // Every source the shadow media player opens reports a 3000 ms duration and no preparation
        // delay, so the lock screens' prompts can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A fresh server for each test; stopTheBackEnd closes it, so its request log starts empty.
        server = VideoBackend.start();
    }

    @After
    public void stopTheBackEnd() {
        server.close();
    }

    /**
     * Each test is a new process: what an earlier test fetched is not in the HTTP cache (the
     * process's client is made once, by the first test).
     */
    public static void newHttpCache() throws IOException {
        // The Retrofit instance is a private field of NetworkManager, read by reflection; the null
        // check skips eviction while that field is unset.
        Retrofit retrofit = ReflectionHelpers.getField(NetworkManager.getInstance(), "retrofit");
        if (retrofit != null) {
            ((OkHttpClient) retrofit.callFactory()).cache().evictAll();
        }
    }

    /** The launcher's start of the splash, with the flags (the screens started before are forgotten). */
    static ActivityController<SplashActivity> launch(int flags) throws IOException {
        newHttpCache();
        // Drains the shared queue of started activities, so the intent that next() reads comes
        // from this launch and not from an earlier screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        launched = SystemClock.uptimeMillis();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches a tap on the launcher icon; callers pass
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT to act as a return from the background.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(flags)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // The controller is returned unstarted, so a caller can stop at create() or run setup().
        return Robolectric.buildActivity(SplashActivity.class, intent);
    }

    /** Runs the splash: nothing opens before 2 s, then it opens its next screen and closes. */
    static Intent next(SplashActivity splash) throws Exception {
        // Idles up to 1900 ms after launched: with launched at 1000 and uptime now 1200, it idles
        // 1700 ms and reaches 2900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launched + 1900 - SystemClock.uptimeMillis()));
        assertNull("nothing before 2 s", shadowOf(splash).peekNextStartedActivity());
        // The last 100 ms reaches the two-second mark, at which the splash is expected to start
        // its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(splash::isFinishing);
        // The shadow's getNextStartedActivity consumes the intent, so a second call would not
        // return it again.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The main screen as a user reaches it from the launcher (the host binds its music service). */
    public static MainActivity openMain() throws Exception {
        // Rebinds here because callers in other test classes do not run this class's @Before.
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        Intent main = next(launch(0).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void theSplashIgnoresBackAndWithOrWithoutAnAdConfigOpensTheMainScreenAfter2s() throws Exception {
        // Wi-Fi (type WIFI, subtype 0) is the network for the first launch.
        network(ConnectivityManager.TYPE_WIFI, 0);
        SplashActivity first = launch(0).setup().get();
        // With eye protection off, the splash status bar is white; the back key press that follows
        // must not close the splash.
        assertEquals(Color.WHITE, first.getWindow().getStatusBarColor());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        Intent main = next(first);
        // Building the main screen loads the app config; the wait below holds until its ad config
        // is enabled, so the second launch runs with an ad config in place.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> AppConfigManager.getInstance().isAdConfigEnabled());

        assertEquals(MainActivity.class.getName(), next(launch(0).setup().get()).getComponent().getClassName());
        // A UMTS mobile network is 3G; the launch on it must still open the main screen after two
        // seconds.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("no ad on 3G", MainActivity.class.getName(), next(launch(0).setup().get()).getComponent().getClassName());
    }

    @Test
    public void theMainScreenHasTwoTabsOnAFixedPagerAsksItsPermissionsAndShowsTheNotice() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next(launch(0).setup().get()));
        MainActivity main = controller.setup().get();
        TabLayout tabs = main.findViewById(R.id.main_bottom_tab_layout);
        ViewPager pager = main.findViewById(R.id.main_viewPager);
        assertEquals("[首页 selected, 离线观看]", tabs(tabs));
        // Waits until both the notice dialog fragment and the app config are present, so the
        // permission request has been made by then.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("notice") != null
                && AppConfigManager.getInstance().getAppConfig() != null);
        // Robolectric records the runtime permission request as a started activity whose extra
        // lists the permissions in the order they were asked for.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));

        long now = SystemClock.uptimeMillis();
        // A drag from x=400 to x=10 at y=300, all with the same event time; with the pager fixed,
        // the page must not turn.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 400 : 10, 300, 0));
        }
        assertEquals("a swipe turns no page", 0, pager.getCurrentItem());
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[首页, 离线观看 selected]", tabs(tabs));
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performClick();
        // A new intent with origin "video_play" makes the screen switch to the offline tab (index
        // 1), even though tab 0 was selected just before.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("origin", "video_play"));
        assertEquals("back from the player's offline link", 1, pager.getCurrentItem());

        // The first back press only shows the toast and keeps the screen; the second one finishes
        // it.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Drains earlier service starts, so the next service read below is the one that destroy()
        // sends.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            continue;
        }
        // Tearing down the main screen must send MusicService the music_exit command in its
        // MUSIC_CMD extra.
        controller.pause().stop().destroy();
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName() + " music_exit", exit.getComponent().getClassName() + " "
                + exit.getStringExtra(MusicService.MUSIC_CMD));
    }

    @Test
    public void theMainScreenCountsAVideoDownloadWhenItEndsAndOnceRecreatedNoLonger() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next(launch(0).setup().get())).setup();
        MainActivity old = screen.get();
        // Recreating replaces the instance; the old one must be unregistered from EventBus, or it
        // would also receive the download event.
        MainActivity main = screen.recreate().get();
        assertFalse("a destroyed main screen hears no events", EventBus.getDefault().isRegistered(old));
        // A stored download policy for video 42 lets startDownload go ahead; its "p42" value must
        // appear in the count request body.
        VideoDownloadPolicyStore.savePolicy(new VideoItemDownloadPolicyBean(42, "p42", "hd", "vod-key-1", "vod-secret-1"));
        VideoDetailBean video = new VideoDetailBean();
        video.setVideoId(42);
        video.setVideoToken("tok42");
        // Clears the server log so the search below finds only the count request sent for this
        // download.
        server.seen.clear();
        VideoDownloadHelper.startDownload(main, video, message -> { });
        waitFor(() -> server.seen.toString().contains("/video/download/count"));
        // Takes the body of the first /video/download/count request; the assertion message prints
        // the whole body when a field is missing.
        String sent = server.seen.stream().filter(request -> request.path.equals("/video/download/count"))
                .findFirst().get().body;
        assertTrue(sent, sent.contains("\"videoId\":42") && sent.contains("\"status\":1") && sent.contains("p42"));
    }

    @Test
    public void aReturnWithin5MinutesSkipsTheSplashWhoseStatusBarFollowsEyeProtection() throws Exception {
        // 299 s since the last stop is inside the five-minute window, so the brought-to-front
        // splash finishes while it is still being created.
        MainApplication.stopTime = System.currentTimeMillis() - 299000;
        assertTrue("it closes in its creation", launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).create().get().isFinishing());
        // 301 s is past the window, so the splash stays; with the blue filter on, its status bar
        // takes the eye-protection colour asserted below.
        MainApplication.stopTime = System.currentTimeMillis() - 301000;
        SettingManager.getInstance().setBlueFilterOpened(true);
        SplashActivity splash = launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).setup().get();
        assertFalse(splash.isFinishing());
        assertEquals(0x26ff9f00, splash.getWindow().getStatusBarColor());
    }

    @Test
    public void bedtimeLocksWithTheNightScreenUntilALongPressOpensTheMainScreen() throws Exception {
        // Picks a bedtime window that leaves out the current hour: before noon it is 13:00 to
        // 20:00, otherwise 00:30 to 07:00, so this launch is not locked.
        boolean morning = LocalTime.now().getHour() < 12;   // a bedtime earlier than the wake-up, not now
        settings().putBoolean("sleep_time_enabled", true).putString("bed_time", morning ? "13:00" : "00:30")
                .putString("wake_up_time", morning ? "20:00" : "07:00").commit();
        assertEquals(MainActivity.class.getName(), next(launch(0).setup().get()).getComponent().getClassName());

        // With these bed and wake values, the next launch opens the sleep lock instead of the main
        // screen.
        settings().putString("bed_time", "").putString("wake_up_time", "~").commit();
        Intent lock = next(launch(0).setup().get());
        // Expects type 0 and sleep_time 1 in the lock intent; in the nap test below, sleep_time is
        // 2.
        assertEquals(SleepVerticalActivity.class.getName() + " 0 1", lock.getComponent().getClassName() + " "
                + lock.getIntExtra("type", -1) + " " + lock.getIntExtra("sleep_time", -1));
        SleepVerticalActivity sleep = Robolectric.buildActivity(SleepVerticalActivity.class, lock).setup().get();
        assertEquals(R.drawable.replaceable_drawable_main_sleep_night, background(sleep, R.id.main_rl_video_player_sleep_time));
        assertEquals(R.raw.video_prompt_sleep_night, prompt().getSourceResId());

        // A long press on the unlock text must set the skip-splash flag, clear SleepModeHelper's
        // static player, start the main screen and finish the lock.
        sleep.findViewById(R.id.main_tv_video_player_sleep_time_unlock).performLongClick();
        assertTrue(SettingManager.getInstance().shouldSkipSplash());
        assertNull("the prompt stops", ReflectionHelpers.getStaticField(SleepModeHelper.class, "player"));
        assertEquals(MainActivity.class.getName(), shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sleep.isFinishing());
    }

    @Test
    public void napTimeAndTheWatchLimitLockTooAndBackTwiceLeaves() throws Exception {
        // Nap lock values; with them the lock intent carries sleep_time 2 and the day background
        // and prompt.
        settings().putBoolean("nap_time_enabled", true).putString("nap_start_time", "").putString("nap_end_time", "~").commit();
        Intent lock = next(launch(0).setup().get());
        assertEquals(2, lock.getIntExtra("sleep_time", -1));
        SleepVerticalActivity nap = Robolectric.buildActivity(SleepVerticalActivity.class, lock).setup().get();
        assertEquals(R.drawable.replaceable_drawable_main_sleep_day, background(nap, R.id.main_rl_video_player_sleep_time));
        assertEquals(R.raw.video_prompt_sleep_day, prompt().getSourceResId());
        // Back twice leaves a type 0 lock: the first press shows the toast, the second finishes
        // it.
        back(nap);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(nap.isFinishing());
        back(nap);
        assertTrue(nap.isFinishing());

        // clear() drops the nap settings, so only the watch limit (type 1, 1800 watched) decides,
        // and the launch opens the watch-time lock with type 0.
        settings().clear().putInt("watch_time_type", 1).putInt("watched_time", 1800).commit();
        lock = next(launch(0).setup().get());
        assertEquals(WatchTimeVerticalActivity.class.getName() + " 0", lock.getComponent().getClassName() + " "
                + lock.getIntExtra("type", -1));
        WatchTimeVerticalActivity watch = Robolectric.buildActivity(WatchTimeVerticalActivity.class, lock).setup().get();
        assertEquals(R.raw.video_prompt_watch_time, prompt().getSourceResId());
        back(watch);
        back(watch);
        assertTrue(watch.isFinishing());
    }

    @Test
    public void theMusicServicesLocksSwallowEveryKeyAndUnlockOnlyCloses() {
        Context app = RuntimeEnvironment.getApplication();
        Activity sleep = Robolectric.buildActivity(SleepVerticalActivity.class, new Intent(app, SleepVerticalActivity.class)
                .putExtra("type", 1).putExtra("sleep_time", 1)).setup().get();
        // The watch limit has to be on before the watch-time lock is built; the unlock below must
        // then turn it off to 0.
        settings().putInt("watch_time_type", 1).commit();
        Activity watch = Robolectric.buildActivity(WatchTimeVerticalActivity.class, new Intent(app, WatchTimeVerticalActivity.class)
                .putExtra("type", 1)).setup().get();
        // Type 1 locks, as used by the music service, ignore back: two presses leave both
        // unfinished.
        for (Activity lock : new Activity[]{sleep, watch}) {
            back(lock);
            back(lock);
            assertFalse(lock.isFinishing());
        }
        // Unlocking a type 1 watch lock only closes it: it finishes and starts no other activity.
        watch.findViewById(R.id.main_tv_video_player_watch_time_unlock).performLongClick();
        assertEquals("the limit is off", 0, SettingManager.getInstance().getWatchTimeType());
        assertTrue(watch.isFinishing());
        assertNull(shadowOf(watch).getNextStartedActivity());
    }

    // Sends a key-down and a key-up for BACK, as a real press does; the screens above react to the
    // pair.
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Each bottom tab's title, and "selected" when its view shows so. */
    private static String tabs(TabLayout tabs) {
        // Each entry is the tab title, followed by " selected" when that tab's item view is
        // selected, e.g. "[首页 selected, 离线观看]".
        List<String> all = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            all.add(((TextView) tab.findViewById(R.id.main_tab_title)).getText()
                    + (tab.findViewById(R.id.main_tab_item).isSelected() ? " selected" : ""));
        }
        return all.toString();
    }

    private static int background(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns the drawable resource id the view's background was created from, for comparison
        // with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static ShadowMediaPlayer prompt() {
        // SleepModeHelper keeps the prompt player in a private static field; this asserts that it
        // has started before returning its shadow.
        MediaPlayer player = ReflectionHelpers.getStaticField(SleepModeHelper.class, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return shadowOf(player);
    }

    private static android.content.SharedPreferences.Editor settings() {
        // Callers chain puts on the returned editor and commit them before launching, so the
        // splash reads the new values.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
    }

    /** The active network: the type and its subtype, or none for type -1. */
    public static void network(int type, int subtype) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A negative type leaves no active network; otherwise a connected NetworkInfo with the
        // given type and subtype.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }
}
