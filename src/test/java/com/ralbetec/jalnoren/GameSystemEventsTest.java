/*
 * Checks how the game screen reacts to the device under Robolectric: the delayed storage prompt
 * and the report of its answer, the tablet screen timeout, plugin pause and resume on screen and
 * call events, the analytics session, and uninstall results passed to the engine. Each test starts
 * the game with GameRun.launch and then reads what the recording classes collected
 * (MobclickAgent.calls, CallNative.notifications, GameRun.Plugin.calls). Posted work runs only
 * when a test advances the main looper, so timing is checked by idling it for set durations.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** What the game does around the device. */
@RunWith(RobolectricTestRunner.class)
public class GameSystemEventsTest {

    @Test
    public void storagePromptComesTwoSecondsAfterStartAndTheAnswerIsReported() throws Exception {
        Main game = GameRun.launch().get();
        // At 1900 ms nothing has been asked yet, and the next 100 ms cross the 2000 ms mark, so
        // the prompt comes at two seconds and not at start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(game).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The same request code has to be passed back in onRequestPermissionsResult below for the
        // game to take the answer as this prompt's answer.
        assertEquals(8453, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The denial is given by hand because Robolectric shows no dialog; GameRun.await then
        // waits until the analytics list holds one entry more than it did before the answer.
        game.onRequestPermissionsResult(8453, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        GameRun.await(MobclickAgent.calls, MobclickAgent.calls.size() + 1);
        assertTrue(MobclickAgent.calls.contains("onEvent b90b858468b548539acc0079a9f7f269 否"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void tabletGetsAFiveMinuteScreenTimeoutWhilePlaying() {
        // The tablet-sized qualifier on this test selects the tablet case, and a known earlier
        // timeout of 60000 ms lets the test see both the raise and the restore.
        ContentResolver resolver = App.get().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ActivityController<Main> controller = GameRun.launch();
        // While the game plays, the system timeout is 300000 ms (five minutes), and the window
        // does not also set FLAG_KEEP_SCREEN_ON.
        assertEquals(300000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertFalse((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pausing puts the earlier 60000 ms back, so the raised timeout lasts only while the game
        // is in front.
        controller.pause();
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void screenAndPhoneEventsPauseAndResumeThePlugins() {
        // Registers GameRun.Plugin under the meta-data key plugin_test before launch, so the game
        // loads it and the plugin records its lifecycle calls.
        App.get().metaData.putString("plugin_test", GameRun.Plugin.class.getName());
        // Expected order: create and resume at launch, pause on screen off, resume on user
        // present, pause on ringing, resume on idle.
        GameRun.launch().windowFocusChanged(true);
        Context app = App.get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Receivers run on the main looper, so each broadcast is idled through before the next
        // event is sent.
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList("create", "resume", "pause", "resume", "pause", "resume"), GameRun.Plugin.calls);
    }

    @Test
    public void sessionRunsFromTheFirstStartToTheLastStop() {
        ActivityController<Main> controller = GameRun.launch();
        // Exactly one onResume after launch shows that the session opens once.
        assertEquals(1, MobclickAgent.calls.stream().filter("onResume"::equals).count());
        controller.pause().stop();
        assertEquals("onPause", MobclickAgent.calls.get(MobclickAgent.calls.size() - 1));
    }

    @Test
    public void uninstallResultReachesTheEngine() {
        Main game = GameRun.launch().get();
        // Records the package of the pending uninstall on the app object before the request
        // starts.
        App.get().uninstallPackage = "com.example.paint";
        Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.paint"));
        game.startActivityForResult(uninstall, 8402);
        // First case: RESULT_OK while the package manager does not have the package gives
        // UNINSTALL_OK=1.
        shadowOf(game).receiveResult(uninstall, Activity.RESULT_OK, null);
        PackageInfo stillThere = new PackageInfo();
        stillThere.packageName = "com.example.paint";
        shadowOf(game.getPackageManager()).installPackage(stillThere);
        game.startActivityForResult(uninstall, 8402);
        // Second case: RESULT_CANCELED with the package installed gives UNINSTALL_OK=0; the result
        // code and the package's presence both differ from the first case.
        shadowOf(game).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        // APP_ON_START comes first, from launch, and the two callbacks follow in the order the
        // results were delivered.
        assertEquals(Arrays.asList("APP_ON_START", "UNINSTALL_CALLBACK UNINSTALL_OK=1", "UNINSTALL_CALLBACK UNINSTALL_OK=0"),
                CallNative.notifications);
    }

    private static void callState(int state) {
        // The shadow TelephonyManager reports the given state, the broadcast tells listeners it
        // changed, and the idle runs them before the next state is set.
        shadowOf((TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        App.get().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
