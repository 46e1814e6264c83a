/*
 * Follows the game's start from the launcher through GameRun.launch and checks what comes of it.
 * Covered are App's state from the intent extras, SplashAct starting the game only once, the GL
 * view's frames and window flags, and the banner call on each resume. Also checked are key events
 * passed to Lua on the GL thread, engine notifications, the storage prompt's timing and the start
 * order of tracker, plugins, recommendations and keys. Recorded calls are read from the static
 * lists that launch empties.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.manager.DefaultAdLoader;
import com.jalnoren.manager.KeyManager;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.pluginnames.PluginClassNames;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The game's start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void launcherStartsTheGameOnceWithItsExtras() {
        Main game = GameRun.launch(new Intent(Intent.ACTION_MAIN).putExtra("IS_FROM_WONDERLAND", true)).get();
        assertTrue(App.get().isFromWonderland);
        assertSame(game, App.get().mainActivity);

        // A second SplashAct while the game runs is expected to finish itself and start nothing.
        SplashAct again = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void gameScreenIsTheGlViewBetweenSideFramesInFullScreen() {
        ActivityController<Main> controller = GameRun.launch();
        Main game = controller.get();
        Cocos2dxGLSurfaceView gl = GameRun.glView(game.getWindow().getDecorView());
        View glFrame = (View) gl.getParent();
        LinearLayout content = (LinearLayout) glFrame.getParent();
        // 320x470 px screen turned landscape, 4:3 game: 426 px wide, 22 px frames on each side
        assertEquals(LinearLayout.HORIZONTAL, content.getOrientation());
        assertEquals(3, content.getChildCount());
        ImageView left = (ImageView) content.getChildAt(0);
        assertEquals(22, left.getLayoutParams().width);
        // The frames are told apart by their first pixel, compared as ARGB ints.
        assertEquals(0xFF2E7D32, ((BitmapDrawable) left.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(0xFF558B2F, ((BitmapDrawable) ((ImageView) content.getChildAt(2)).getDrawable()).getBitmap().getPixel(0, 0));
        // 426 is 320 × 4 / 3 = 426.67 rounded down, and 470 − 426 = 44 px split into the two 22 px
        // frames.
        assertEquals(426, glFrame.getLayoutParams().width);
        assertEquals(320, glFrame.getLayoutParams().height);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // Focus is moved to a panel button first; after pause and resume the GL view is expected
        // to hold focus again.
        game.findViewById(com.jalnoren.res.R.id.btn_clean).requestFocus();
        controller.pause().resume();
        assertTrue(gl.hasFocus());
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void squareScreenGetsTopAndBottomFrames() {
        Cocos2dxGLSurfaceView gl = GameRun.glView(GameRun.launch().get().getWindow().getDecorView());
        LinearLayout content = (LinearLayout) gl.getParent().getParent();
        assertEquals(LinearLayout.VERTICAL, content.getOrientation());
        // Square 400 px screen: 400 × 3 / 4 = 300 px of game height, and (400 − 300) / 2 = 50 px
        // frames above and below.
        assertEquals(50, content.getChildAt(0).getLayoutParams().height);
        assertEquals(300, ((View) gl.getParent()).getLayoutParams().height);
        assertEquals(0xFF0277BD, ((BitmapDrawable) ((ImageView) content.getChildAt(2)).getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void eachResumeAddsTheGameBanner() {
        ActivityController<Main> controller = GameRun.launch();
        // Registered after launch, so only the resume below can have made the addGameBanner call.
        PluginManager.getInstance().registerPlugin("com.jalnoren.plugin.banner.PluginBanner", new GameRun.Plugin());
        controller.pause().resume();
        assertTrue(GameRun.Plugin.calls.contains("addGameBanner"));
    }

    @Test
    public void keysReachLuaOnTheGlThreadEachWithItsOwnCode() throws Exception {
        Main game = GameRun.launch().get();
        // ENTER (66) is expected to reach Lua as 23, the DPAD_CENTER code, while DPAD_LEFT keeps
        // its own 21.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        GameRun.await(Cocos2dxLuaJavaBridge.calls, 3);
        assertEquals(3, Cocos2dxLuaJavaBridge.calls.size());
        assertTrue(Cocos2dxLuaJavaBridge.calls.get(0).startsWith("game_global_event_handler(GLOBAL_EVENT_KEY_DOWN_23) @GLThread"));
        assertTrue(Cocos2dxLuaJavaBridge.calls.get(1).startsWith("game_global_event_handler(GLOBAL_EVENT_KEY_UP_23) @GLThread"));
        assertTrue(Cocos2dxLuaJavaBridge.calls.get(2).startsWith("game_global_event_handler(GLOBAL_EVENT_KEY_DOWN_21) @GLThread"));
    }

    @Test
    public void lifecycleReachesTheEngine() {
        ActivityController<Main> controller = GameRun.launch();
        // Start sends only APP_ON_START; stop then adds APP_ON_STOP.
        assertEquals(Arrays.asList("APP_ON_START"), CallNative.notifications);
        assertEquals("A001", CallNative.userDefaults.get("BB_CHANNEL_ID"));
        controller.pause().stop();
        assertEquals(Arrays.asList("APP_ON_START", "APP_ON_STOP"), CallNative.notifications);
    }

    @Test
    public void gameLeftWithinTwoSecondsTakesItsStoragePromptAlong() {
        ActivityController<Main> controller = GameRun.launch();
        // Leaves the game one second in, then idles two more seconds so that work due by then
        // runs; mainActivity is expected to be null afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(App.get().mainActivity);
    }

    @Test
    public void startPathRunsTrackerPluginsAdsAndKeys() throws Exception {
        App.get().metaData.putString("plugin_test", GameRun.Plugin.class.getName());
        App.get().prefs.edit().putString("wxAppId", "wx-stored").apply();
        KeyManager.getInstance().wxAppId = null;
        ActivityController<Main> controller = GameRun.launch();

        // The tracker's first two calls set up analytics before anything else is recorded.
        assertEquals(Arrays.asList("openActivityDurationTrack false", "setDebugMode true"), MobclickAgent.calls.subList(0, 2));
        assertEquals(Arrays.asList("create", "resume"), GameRun.Plugin.calls);
        // the local recommendations: its own entry is left out of the splash list
        assertEquals(1, DefaultAdLoader.getInstance().welcomeList.size());
        assertEquals("res/img/xx/g/recommend/rec_paint.png", DefaultAdLoader.getInstance().welcomeList.get(0).getImage());
        // no key server here: the request fails and the stored keys fill in
        for (int i = 0; i < 200 && KeyManager.getInstance().wxAppId == null; i++) {
            GameRun.await(GameRun.Plugin.calls, 0);
        }
        assertEquals("wx-stored", KeyManager.getInstance().wxAppId);

        // After registering under the ad plugin name, a pause and resume is expected to bring both
        // interstitial calls.
        PluginManager.getInstance().registerPlugin(PluginClassNames.jalnorenAdPlugin, new GameRun.Plugin());
        controller.pause().resume();
        assertTrue(GameRun.Plugin.calls.containsAll(Arrays.asList("pauseInterstitial", "loadInterstitial")));
    }
}
