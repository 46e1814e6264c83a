/*
 * Drives the timer plugin through BbTimerBridge as the engine's scripts do, and checks the
 * play-time count, the rest period, the timed tips and the night rest. Settings go into
 * KeyChainStore under PC_ keys, and the timer starts once gameplayScene dispatches the scene on
 * the GL thread. Time moves by idling the main looper a given number of seconds, and results are
 * read from CallNative.notifications and the store. After each test the timer is stopped and the
 * default time zone restored, so the next test starts clean.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.plugin.BbTimerBridge;
import com.jalnoren.util.KeyChainStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/** The timer plugin the manifest names, driven as the engine's scripts drive it. */
@RunWith(RobolectricTestRunner.class)
public class GameTimerTest {

    /**
     * The timer sends this notification to the engine once for each second that a rest is in
     * force.
     */
    private static final String REST = "BB_TIMER_REST";
    /**
     * Saved before any test changes the default zone through clock, and put back in stop.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final KeyChainStore store = KeyChainStore.getInstance();
    private Main game;

    @Before
    public void startWithStorage() {
        // Granted before each launch; the keychain keeps its values only when storage is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        BbTimerBridge.stopTimer();
        TimeZone.setDefault(zone);
    }

    @Test
    public void playTimeCountsAcrossStopsUntilTheDailyLimitStartsTheRest() throws Exception {
        game = GameRun.launch().get();
        // With the limit set to 1, USE_TIME reads 30 after 29 idled seconds and survives
        // stopTimer. After a restart, 28 more seconds bring no rest and the 29th starts it.
        store.putValue("PC_Daily_UseTime", "1");
        gameplayScene();
        seconds(29);
        BbTimerBridge.stopTimer();
        assertEquals("30", store.getValue("USE_TIME"));

        BbTimerBridge.startTimer();
        seconds(28);
        assertFalse(CallNative.notifications.contains(REST));
        // A residual of -1 means that no rest is running.
        assertEquals(-1, BbTimerBridge.getResidualRestTime());
        seconds(1);
        // The rest notification is the second entry, right after the one sent at launch.
        assertEquals(Collections.singletonList(REST), CallNative.notifications.subList(1, 2));
        long restStart = Long.parseLong(store.getValue("REST_START"));
        // REST_START is kept in seconds since the epoch, so it is compared with currentTimeMillis
        // divided by 1000, within five seconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - restStart) < 5);
        int rest = BbTimerBridge.getResidualRestTime();
        // A residual between 171 and 180 just after the start fits a rest of 180 seconds counted
        // from REST_START, and no tip is reported while it runs.
        assertTrue(rest > 170 && rest <= 180);
        assertEquals("0", BbTimerBridge.getTimeTip());
    }

    @Test
    public void restRepeatsEachSecondUntilItsTimeIsOverAndIntoRestStartsOne() throws Exception {
        game = GameRun.launch().get();
        // A rest that started 181 seconds ago is already over, so the residual reads -1 and
        // gameplay alone starts no rest.
        store.putValue("REST_START", String.valueOf(System.currentTimeMillis() / 1000 - 181));
        assertEquals(-1, BbTimerBridge.getResidualRestTime());
        gameplayScene();
        seconds(5);
        assertFalse(CallNative.notifications.contains(REST));

        // intoRest starts a rest from now: three seconds give three REST notifications, and the
        // residual is back above 170.
        BbTimerBridge.intoRest();
        seconds(3);
        assertEquals(3, Collections.frequency(CallNative.notifications, REST));
        assertTrue(BbTimerBridge.getResidualRestTime() > 170);
    }

    @Test
    public void tipsComeAtTheSetTimesAndAfterLongSittingWithTheAlarmPlugin() throws Exception {
        // Launches with the alarm plugin named by its class.
        game = GameRun.launch(new Intent(Intent.ACTION_MAIN), "com.jalnoren.plugin.bbalarm.PluginBBAlarm").get();
        // With the limit at 30 the rest is out of reach here, so only tips fire: tip 4 is not
        // there at 1018 seconds, comes on the 1019th, and comes once.
        store.putValue("PC_Daily_UseTime", "30");
        gameplayScene();
        seconds(1018);
        assertFalse(CallNative.notifications.contains("BB_TIMER_TIP TIP_CODE=4"));
        seconds(1);
        assertEquals(1, Collections.frequency(CallNative.notifications, "BB_TIMER_TIP TIP_CODE=4"));
        BbTimerBridge.stopTimer();

        // With PC_BabyAlarm at 1 and the local time at 18:00, getTimeTip reports 2 and the next
        // tick sends TIP_CODE=2.
        store.putValue("PC_BabyAlarm", "1");
        BbTimerBridge.startTimer();
        clock(18, 0);
        assertEquals("2", BbTimerBridge.getTimeTip());
        seconds(1);
        assertTrue(CallNative.notifications.contains("BB_TIMER_TIP TIP_CODE=2"));
    }

    @Test
    public void nightRestForcesTheRestBetweenSleepAndWakeTime() throws Exception {
        game = GameRun.launch().get();
        // The night window runs from 21:00 to 07:00: at noon gameplay starts no rest, and at 06:59
        // the next second falls inside the window and sends REST.
        store.putValue("PC_NightRest", "1");
        store.putValue("PC_SleepTime", "21:00");
        store.putValue("PC_WakeTime", "07:00");
        clock(12, 0);
        gameplayScene();
        assertFalse(CallNative.notifications.contains(REST));
        clock(6, 59);
        seconds(1);
        assertTrue(CallNative.notifications.contains(REST));
    }

    /** The engine's scripts announce the gameplay scene from the GL thread. */
    private void gameplayScene() throws InterruptedException {
        // A copy-on-write list, because the GL thread adds to it while the test thread polls it in
        // GameRun.await.
        List<String> done = new CopyOnWriteArrayList<>();
        game.runOnGLThread(() -> {
            PluginManager.getInstance().dispatchGameplayScene();
            done.add("gameplay");
        });
        GameRun.await(done, 1);
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /** Sets the local time to hh:mm:00 now, through the default time zone's offset. */
    private static void clock(int hour, int minute) {
        long day = 86400000L;
        // The offset is the target time of day minus the current UTC time of day, taken modulo one
        // day. For example, at 10:00 UTC a target of 06:59 gives (25140000 - 36000000 + 86400000)
        // % 86400000 = 75540000.
        long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day become negative, so the zone stays within ±12 h. In the example,
        // 75540000 becomes -10860000 (UTC-3:01), and 10:00 UTC then reads 06:59 locally.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }
}
