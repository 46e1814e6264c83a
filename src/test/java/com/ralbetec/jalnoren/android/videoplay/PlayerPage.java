package com.ralbetec.jalnoren.android.videoplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.downloadmanager.OfflineTab;
import com.ralbetec.jalnoren.android.downloadmanager.VideoDownloadVideoFragment;
import com.ralbetec.jalnoren.android.recommend.HomeTabTest;
import com.ralbetec.jalnoren.android.recommend.TopRecommendAdapter;
import com.ralbetec.jalnoren.android.recommend.TopRecommendFragment;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.util.ClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The player page opened as a user opens it, from the launcher through the album page's or the
 * offline list's tap, on the video back end's stand-in: every video lasts 60 s and is ready 0.1 s
 * after it is asked for (Robolectric's media player).
 */
final class PlayerPage implements AutoCloseable {
    static final int DURATION = 60000;
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    StubServer server;
    ActivityController<VideoPlayActivity> controller;
    VideoPlayActivity page;

    PlayerPage() throws IOException {
        server = VideoBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        network(ConnectivityManager.TYPE_WIFI, true);
        ClickUtil.isFastClick(); // taps count from this test's clock
    }

    /** The album page's tap on the album in the row of the home tab's column (its tab's position). */
    PlayerPage tapAlbum(int tab, int row) throws Exception {
        return tapAlbum(tab, row, () -> { });
    }

    /**
     * The launcher's main screen, its home tab's column with its albums and the app's configuration
     * come, the steps taken there, then the tap on the album in the row (BaseColumnFragment.startVideoPlay).
     */
    PlayerPage tapAlbum(int tab, int row, Runnable before) throws Exception {
        TopRecommendFragment home = HomeTabTest.home();
        TabLayout tabs = home.getView().findViewById(R.id.recommend_top_tab_layout);
        ((View) tabs.getTabAt(tab).getCustomView().getParent()).performClick();
        ViewPager pager = home.getView().findViewById(R.id.recommend_top_viewpager);
        RecyclerView albums = ((TopRecommendAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.recommend_recycler_view);
        waitFor(() -> albums.getAdapter() != null && AppConfigManager.getInstance().getAppConfig() != null);
        before.run();
        return open(albums, row);
    }

    /** The launcher's offline tab, its downloaded videos (VideoDownloadVideoFragment), and the tap on the row. */
    PlayerPage tapDownloaded(int row) {
        OfflineTab tab = OfflineTab.open();
        tab.selectTab(1);
        return open(tab.find(VideoDownloadVideoFragment.class).getView().findViewById(R.id.rv_video_action), row);
    }

    /** The page built from the intent that the tap on the list's row starts. */
    private PlayerPage open(RecyclerView list, int row) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        HomeTabTest.row(list, row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        page = controller.get();
        return this;
    }

    /** Lets requests come back (up to 10 s), the clock going on 50 ms each 10 ms. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until a player plays the source. */
    void waitForPlaying(String source) throws InterruptedException {
        waitFor(() -> {
            ShadowMediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
            return last != null && last.isReallyPlaying() && DataSource.toDataSource(source).equals(last.getDataSource());
        });
    }

    /** The last player has its video ready (playing or not). */
    boolean ready() {
        return !players.isEmpty() && EnumSet.of(ShadowMediaPlayer.State.PREPARED, ShadowMediaPlayer.State.STARTED,
                ShadowMediaPlayer.State.PAUSED).contains(player().getState());
    }

    ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(millis, 200)));
    }

    String text(int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        idle(500);
        page.findViewById(id).performClick();
        idle(500);
    }

    /** A tap on a row of a list of the page or its popup. */
    void tapRow(RecyclerView list, int position) {
        idle(500);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    /** Answers the parents' check (a sum) that shows. */
    static void answerParentCheck() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+) = \\?").matcher(((TextView) layout.getChildAt(0)).getText());
        assertTrue(sum.find());
        ((EditText) layout.getChildAt(1)).setText(String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void network(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 2, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED));
    }

    @Override
    public void close() {
        server.close();
    }
}
