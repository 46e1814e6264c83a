package com.ralbetec.jalnoren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralbetec.jalnoren.StartGame;
import com.ralbetec.jalnoren.android.audio.MediaSessionHost;
import com.ralbetec.jalnoren.android.audio.MusicService;
import com.ralbetec.jalnoren.android.main.MainActivity;
import com.ralbetec.jalnoren.android.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * Starts the video back end's stand-in and the video app as a user does (the launcher's splash,
 * then the screen it opens), does the host's part (binds the music service for the audio pages),
 * prints each screen that shows with its visible texts and the requests the back end got, and
 * writes target/screens/video-main.png:
 * mvn -q test -Dtest=StartVideoApp -Dgame.skip=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class StartVideoApp {

    @Test
    public void start() throws Exception {
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        try (StubServer server = VideoBackend.start()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            show(splash);
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            for (int i = 0; i < 100 && server.seen.size() < 10; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(300);
            remeasure(main.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            show(main);
            Dialog notice = ShadowDialog.getLatestDialog();
            if (notice != null && notice.isShowing()) {
                StringBuilder texts = new StringBuilder();
                StartGame.collectTexts(notice.getWindow().getDecorView(), texts);
                System.out.println("Dialog over it:" + texts);
            }
            System.out.println("Back end (127.0.0.1:" + server.port() + ") asked: " + server.seen);

            StartGame.picture(main, "video-main.png");
        }
    }

    /**
     * The device's second measure of a new window (after its insets arrive), which the host does
     * not make: views whose size changed during the first one (the home tab sets the toolbar's
     * icons while its pager builds its pages) get their size.
     */
    private static void remeasure(View view) {
        view.forceLayout();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            remeasure(((ViewGroup) view).getChildAt(i));
        }
        view.requestLayout();
    }

    private static void show(Activity screen) {
        StringBuilder texts = new StringBuilder();
        StartGame.collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Visible texts:" + texts);
    }
}
