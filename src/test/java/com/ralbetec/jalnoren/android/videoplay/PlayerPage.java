package com.ralbetec.jalnoren.android.videoplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.util.ClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.Serializable;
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
 * The player page opened as the screens open it, on the video back end's stand-in: every video
 * lasts 60 s and is ready 0.1 s after it is asked for (Robolectric's media player).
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

    /** The album page's tap on an album (BaseColumnFragment.startVideoPlay). */
    PlayerPage tapAlbum(int columnId, int topicId, String albumName) {
        Bundle bundle = new Bundle();
        bundle.putString("page", "儿歌");
        bundle.putBoolean("is_off_line_page", false);
        bundle.putInt("topic_id", topicId);
        bundle.putInt("column_id", columnId);
        bundle.putString("album_name", albumName);
        bundle.putBoolean("can_play_next", false);
        return open(bundle);
    }

    /** The offline list's tap (VideoDownloadVideoFragment): its finished downloads, from the one tapped. */
    PlayerPage tapDownloaded(ArrayList<VideoDetailBean> videos, int pos) {
        Bundle bundle = new Bundle();
        bundle.putString("page", "本地下载页");
        bundle.putBoolean("is_off_line_page", true);
        bundle.putInt("pos", pos);
        bundle.putBoolean("can_play_next", false);
        bundle.putSerializable("play_list", (Serializable) videos);
        return open(bundle);
    }

    private PlayerPage open(Bundle extras) {
        RouterManager.getInstance().build("/videoplay/main").with(extras).navigation();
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
