/*
 * Drives the game's ad views under Robolectric: each test launches Main through GameRun with the
 * plugin class names it needs, then acts through the AdViewManager, VideoAdManager and
 * NativeEventSender singletons. After each show call the main looper is idled so that posted view
 * work runs before the view tree under android.R.id.content is inspected. Clicks on close buttons
 * are judged only by their effects: log entries, plugin calls recorded in GameRun.Plugin.named,
 * strings appended to CallNative.notifications or UnityPlayer.messages, and analytics calls in
 * MobclickAgent.calls. Analytics calls are awaited with GameRun.await before being asserted, since
 * the tests do not assume they are recorded by the time the triggering call returns.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.manager.AdViewManager;
import com.jalnoren.manager.NativeEventSender;
import com.jalnoren.manager.VideoAdManager;
import com.jalnoren.pluginnames.PluginClassNames;
import com.jalnoren.res.R;
import com.jalnoren.widgets.BBAdVideoView;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The ad slot and the native ad overlay over the running game. */
@RunWith(RobolectricTestRunner.class)
public class GameAdViewsTest {

    /**
     * Registered at launch by the overlay tests, which expect its close handler to record
     * "PluginAdmob.removeAdVideo[]".
     */
    private static final String ADMOB = "com.jalnoren.plugin.admob.PluginAdmob";

    /** What an ad plugin hands the slot: two ad views by type. */
    private static class Builder implements AdViewManager.AdViewBuilder {
        /**
         * The only real view this builder hands out; buildAdView01 returns null, so the banner
         * test selects type 2 to get it.
         */
        final View ad;

        Builder(View ad) {
            this.ad = ad;
        }

        public int getAdView01Type() {
            return 1;
        }

        public int getAdView02Type() {
            return 2;
        }

        public View buildAdView01() {
            return null;
        }

        public View buildAdView02() {
            return ad;
        }
    }

    /**
     * The builder and the ad type must be set before showAdView, and the looper idled afterwards,
     * or the slot's layout params and parent are not yet in place.
     */
    @Test
    public void adSlotTakesTheBannerOfItsTypeAtItsPositionWithThePayToRemoveButton() throws Exception {
        Main game = GameRun.launch(new Intent(Intent.ACTION_MAIN), PluginClassNames.payViewPlugin).get();
        View ad = new View(game);
        AdViewManager.getInstance().setAdBuilder(new Builder(ad));
        AdViewManager.getInstance().setAdType(2);
        AdViewManager.getInstance().showAdView(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shadowOf(Looper.getMainLooper()).idle();

        // The slot sizes the banner at 320 by 50 dp, rounded to the nearest pixel: at density 1.5
        // that is (int)(480 + 0.5) = 480 by (int)(75 + 0.5) = 75, and at density 2.0 it is 640 by
        // 100.
        float density = game.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density + 0.5f), ad.getLayoutParams().width);
        assertEquals((int) (50 * density + 0.5f), ad.getLayoutParams().height);
        // The slot is a LinearLayout added straight to the content frame, so the gravity passed to
        // showAdView becomes its FrameLayout.LayoutParams gravity.
        LinearLayout slot = (LinearLayout) ad.getParent();
        assertEquals(game.findViewById(android.R.id.content), slot.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);
        // The second child of the slot is the pay-to-remove button, which stays GONE until
        // showCloseButton makes it visible and logs its exposure event.
        View close = slot.getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());
        AdViewManager.getInstance().showCloseButton();
        assertEquals(View.VISIBLE, close.getVisibility());
        GameRun.await(() -> MobclickAgent.calls.contains("onEvent 637A2D2C65347CC1C042479171C272AB 关闭广告按钮曝光"));
        assertTrue(MobclickAgent.calls.contains("onEvent 637A2D2C65347CC1C042479171C272AB 关闭广告按钮曝光"));

        // the button asks the pay view to remove the banner, by its class (not in the project)
        ShadowLog.clear();
        // The log was cleared just before, so only this click's entries are searched: the launch
        // registered payViewPlugin by name, yet the click looks its class up and logs a
        // ClassNotFoundException carrying that same name as its message.
        close.performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.throwable instanceof ClassNotFoundException
                && log.throwable.getMessage().equals(PluginClassNames.payViewPlugin)));
    }

    /**
     * The overlay is one RelativeLayout with four children: child 1 wraps the default image, child
     * 2 is the video view sized to App.videoWidth, and child 3 is the close button. Child 0 is not
     * asserted.
     */
    @Test
    public void nativeAdOverlayCoversTheGameAndItsCloseButtonTellsTheEngine() throws Exception {
        Main game = GameRun.launch(new Intent(Intent.ACTION_MAIN), ADMOB).get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The child count is taken before show, so the overlay, appended last, sits at that index.
        int views = content.getChildCount();
        VideoAdManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(views + 1, content.getChildCount());
        RelativeLayout mask = (RelativeLayout) content.getChildAt(views);
        assertEquals(4, mask.getChildCount());
        ImageView defaultImage = (ImageView) ((ViewGroup) mask.getChildAt(1)).getChildAt(0);
        assertEquals(R.drawable.video_ad_default_a005, shadowOf(defaultImage.getBackground()).getCreatedFromResId());
        assertTrue(mask.getChildAt(2) instanceof BBAdVideoView);
        assertEquals(App.get().videoWidth, mask.getChildAt(2).getLayoutParams().width);
        View close = mask.getChildAt(3);
        assertEquals(R.drawable.use_ad_close_btn, shadowOf(close.getBackground()).getCreatedFromResId());

        // One click must remove the overlay, ask the registered plugin to remove its video, and
        // post CLOSE_AD_CALLBACK with GLOBAL_CLOSE_AD_CALLBACK=0 as the most recent native
        // notification.
        close.performClick();
        assertNull(mask.getParent());
        assertTrue(GameRun.Plugin.named.contains("PluginAdmob.removeAdVideo[]"));
        assertEquals("CLOSE_AD_CALLBACK GLOBAL_CLOSE_AD_CALLBACK=0", CallNative.notifications.get(CallNative.notifications.size() - 1));
        // The close event goes out asynchronously, so the test waits for it before checking the
        // two native ad events that were logged with it.
        GameRun.await(() -> MobclickAgent.calls.stream().anyMatch(call -> call.startsWith("onEvent e444ba9d833545d9a828cb53f1464a01")));
        assertTrue(MobclickAgent.calls.containsAll(Arrays.asList("onEvent 5847f8c394aa4fdd84fbe54162d7667a native",
                "onEvent 27e075a557a6457db28a707a188ee387 native")));
    }

    /**
     * isUnity is switched on after launch but before show; the overlay then reports blocking, and
     * closing it removes the video in both registered plugins and clears blocking.
     */
    @Test
    public void unityNativeAdWithVungleReadyClosesWholeAndNoLongerBlocks() {
        Main game = GameRun.launch(new Intent(Intent.ACTION_MAIN), ADMOB, "com.jalnoren.plugin.vungle.PluginVungle").get();
        App.get().isUnity = true;
        ViewGroup content = game.findViewById(android.R.id.content);
        int views = content.getChildCount();
        VideoAdManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoAdManager.getInstance().isBlocking());

        ViewGroup mask = (ViewGroup) content.getChildAt(views);
        mask.getChildAt(3).performClick();
        assertNull(mask.getParent());
        assertTrue(GameRun.Plugin.named.containsAll(Arrays.asList("PluginVungle.removeAdVideo[]", "PluginAdmob.removeAdVideo[]")));
        assertFalse(VideoAdManager.getInstance().isBlocking());
    }

    /**
     * With isUnity on, each notification becomes a UnityPlayer message "NativePluginEventHandler
     * <name> <value>", with "callback" as the value when none is given. The unchanged CallNative
     * count shows that nothing went down the native path.
     */
    @Test
    public void unityBuildsGetTheNativeNotificationsThroughTheUnityPlayer() {
        GameRun.launch();
        App.get().isUnity = true;
        UnityPlayer.messages.clear();
        int posted = CallNative.notifications.size();
        NativeEventSender.sendNotificationWithValue("CLOSE_AD_CALLBACK", "GLOBAL_CLOSE_AD_CALLBACK", "0");
        NativeEventSender.sendNotification("AD_SHOWN");
        assertEquals(Arrays.asList("NativePluginEventHandler CLOSE_AD_CALLBACK 0", "NativePluginEventHandler AD_SHOWN callback"),
                UnityPlayer.messages);
        assertEquals(posted, CallNative.notifications.size());
    }
}
