/*
 * Drives the debug log panel over the game screen through Robolectric. Tracker events and tagged
 * log lines are posted, and the main looper is drained so the panel's text updates. The panel's
 * buttons are then clicked in turn, with the shown text and the panel width checked after each
 * click. A second test sets App's skipSplash flag before launch and expects neither the panel nor
 * a permission request.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.res.R;
import com.jalnoren.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The debug log panel over the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameLogPanelTest {

    @Test
    public void panelShowsTrackerLinesAndItsButtonsWork() {
        // The tracker line is expected to be the panel's first, numbered 1, and it appears only
        // after idle() runs the queued UI work.
        Main game = GameRun.launch().get();
        TextView text = game.findViewById(R.id.tv_content);
        UmengTracker.getInstance().sendEvent("k1", "d1");
        idle();
        assertTrue(text.getText().toString().startsWith("1.key:k1,eventDescription:d1,time:"));

        Button change = game.findViewById(R.id.btn_change);
        // btn_change moves the panel to its log_ad view, so the next log_ad line is the only text
        // shown.
        change.performClick();
        assertEquals("广告", change.getText().toString());
        LogUtils.sendLogWithTag("log_ad", "ad line");
        idle();
        assertEquals("ad line\n", text.getText().toString());
        Button pause = game.findViewById(R.id.btn_pause);
        // After pause, a later log_ad line is expected to stay off the panel, leaving the text as
        // it was.
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        LogUtils.sendLogWithTag("log_ad", "later");
        idle();
        assertEquals("ad line\n", text.getText().toString());
        game.findViewById(R.id.btn_clean).performClick();
        idle();
        assertEquals("", text.getText().toString());
        // Switching back shows the tracker lines again: the clean emptied only what was shown, so
        // the k1 line is still numbered 1.
        change.performClick();
        idle();
        assertTrue(text.getText().toString().startsWith("1.key:k1"));

        // a third of the 470x320 screen, then all of it, then only the switch button
        Button switchButton = game.findViewById(R.id.btn_switch);
        // Two getParent steps up from the switch button reach the view whose width the clicks
        // cycle through.
        android.view.View panel = (android.view.View) switchButton.getParent().getParent();
        // 156 is 470 / 3 = 156.67 rounded down, a third of the landscape width.
        assertEquals(156, panel.getLayoutParams().width);
        switchButton.performClick();
        assertEquals(470, panel.getLayoutParams().width);
        assertEquals("btn_switch", ShadowToast.getTextOfLatestToast());
        switchButton.performClick();
        // The second click collapses the panel to the switch button's own width; a third click
        // returns it to 156.
        assertEquals(switchButton.getWidth(), panel.getLayoutParams().width);
        switchButton.performClick();
        assertEquals(156, panel.getLayoutParams().width);
    }

    @Test
    public void skippingTheSplashLeavesOutThePanelAndTheStoragePrompt() throws Exception {
        App.get().skipSplash = true;
        Main game = GameRun.launch().get();
        // Idling three seconds lets delayed start work run before the absence of the panel and the
        // prompt is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(game.findViewById(R.id.tv_content));
        assertNull(shadowOf(game).getLastRequestedPermission());
        // logging is on: a log line from another thread, with no panel to show it, breaks nothing
        Thread sender = new Thread(() -> LogUtils.sendLogWithTag("log_ad", "ad line"));
        sender.start();
        // join makes the send finish before idle() runs whatever it posted to the main looper.
        sender.join();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
