/*
 * Runs the game end to end against a local back end. The launcher splash starts the game screen;
 * the test answers the storage prompt and presses ENTER as the host, then waits for the engine and
 * the back end. It then prints what reached each recording class, the stored config and the keys,
 * and saves a picture of the screen. The waits mix Thread.sleep, for work on other threads, with
 * idling the main looper, for the callbacks those threads post back.
 */
package com.ralbetec.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.manager.KeyManager;
import com.jalnoren.util.KeyChainStore;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.TreeMap;

import stubserver.GameBackend;
import stubserver.StubServer;

/**
 * Starts the game's back end stand-in and the game shell as a user does (launcher SplashAct, then
 * the game screen it starts), does the host's part (answers the storage prompt, presses ENTER),
 * prints the screen, its visible texts, what reached the engine and the config and keys fetched
 * from the back end, and writes target/screens/game.png:
 * mvn -q test -Dtest=StartGame -Dvideo.skip=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class StartGame {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server after run, including when run throws.
        try (StubServer server = GameBackend.start()) {
            run(server);
        }
    }

    private void run(StubServer server) throws Exception {
        // setup takes the splash through create, start and resume. Robolectric does not start the
        // next screen itself, so the intent is read from the splash's shadow and used to build the
        // game screen.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Main game = Robolectric.buildActivity(Main.class, next).setup().get();
        // Two seconds reach the game's delayed storage prompt, so a request is there to read
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(shadowOf(game).getLastRequestedPermission().requestedPermissions[0])) {
            // The grant goes into the shadow application before the answer is delivered, so a
            // permission check during the callback sees storage allowed; the keychain values
            // printed below depend on this order.
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            game.onRequestPermissionsResult(8453, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Both down and up are sent, as a real key press has both.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits up to 100 × 20 ms = 2 s for two Lua bridge calls. The loop only sleeps, so these
        // calls are expected from threads other than the main one.
        for (int i = 0; i < 100 && Cocos2dxLuaJavaBridge.calls.size() < 2; i++) {
            Thread.sleep(20);
        }
        KeyManager keys = KeyManager.getInstance();
        // Up to 2 s more, until wxAppId is set and the stored config has pay4ad_state. Each round
        // idles the main looper so that results posted back to it are delivered.
        for (int i = 0; i < 100 && (keys.wxAppId == null || !game.getApplication().getSharedPreferences(
                game.getPackageName(), 0).contains("pay4ad_state")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last sleep and idle let late callbacks finish before the printout.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        View root = game.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + game.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        System.out.println("Visible texts:" + texts);
        System.out.println("Engine notifications: " + CallNative.notifications);
        System.out.println("Engine user defaults: " + CallNative.userDefaults);
        System.out.println("Lua calls: " + Cocos2dxLuaJavaBridge.calls);
        System.out.println("Analytics: " + MobclickAgent.calls);
        System.out.println("Back end (127.0.0.1:" + server.port() + ") asked: " + server.seen);
        // TreeMap sorts the preferences by key, so the printout reads the same from run to run.
        System.out.println("Stored config: " + new TreeMap<>(game.getSharedPreferences(game.getPackageName(), 0).getAll())
                + "; in the keychain (kept only when storage was allowed before the answer): resource_url="
                + KeyChainStore.getInstance().getValue("resource_url") + " zip_url=" + KeyChainStore.getInstance().getValue("zip_url"));
        System.out.println("Keys: wxAppId=" + keys.wxAppId + " sinaAppId=" + keys.sinaAppId + " baiduAppId=" + keys.baiduAppId
                + " baiduAdAppId=" + keys.baiduAdAppId + " gdtAppId=" + keys.gdtAppId);

        picture(game, "game.png");
    }

    /** Writes the screen's window as target/screens/NAME (the video app's start uses it too). */
    public static void picture(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // In native graphics mode PixelCopy draws the window into the bitmap. The callback is
        // empty because only the pixels are needed, and the idle that follows runs the copy.
        PixelCopy.request(screen.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File("target/screens/" + name).getAbsoluteFile();
        // mkdirs creates target/screens on first use; its result is not checked because the folder
        // may already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    /** The texts of the shown views on the screen (a pager's pages off the screen left out). */
    public static void collectTexts(View view, StringBuilder texts) {
        // A hidden view, or one with no area on the screen, is dropped together with its children,
        // so a shown child of a hidden parent is not listed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are skipped, and each text goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in index order, so the texts follow the layout tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
