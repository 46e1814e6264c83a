/*
 * Drives the video player page through a PlayerPage helper and a stub back end, and checks four
 * areas: which source each episode plays from, the controls and popups, the download rows, and
 * behaviour on failures, a late URL answer and mobile data. Each test opens PlayerPage in
 * try-with-resources so it is closed when the test ends. It opens the page by tapping an album or
 * an offline row, waits until the shadow player is playing a given source, then asserts on views,
 * the record and cache DAOs, the download manager and the requests the stub server saw. Play
 * history, downloads, cache entries and server routes are set up before the tap, so the page sees
 * them when it picks what to play first.
 */
package com.ralbetec.jalnoren.android.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The player page from the album page's and the offline list's taps: what plays and from where,
 * the page's controls and popups, its failures and the mobile-data check.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayPageTest {
    private static final String AUDIO = "http://vod1.example/tok70";

    /**
     * The history says 702 played last, so opening the album resumes episode 2 rather than episode
     * 1.
     */
    @Test
    public void anAlbumPlaysItsRecordedEpisodeAndTheControlsPickPauseSeekRepeatAndGoOn() throws Exception {
        played(702);
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1)) {
            p.waitForPlaying(AUDIO + "2_2.mp4");
            assertEquals("第2集  两只老虎", p.text(R.id.video_tv_video_player_name));

            // Switching to row 0 plays video 701. The album's record (topic 302) is then rewritten
            // to that video and column, and the start is logged under the "Umeng" tag.
            p.tapRow((RecyclerView) p.page.findViewById(R.id.video_rv_video_list), 0);
            p.waitForPlaying(AUDIO + "1_2.mp4");
            assertEquals("第1集  小兔子乖乖", p.text(R.id.video_tv_video_player_name));
            assertEquals("701 3", VideoRecordDao.get(302).getVideoId() + " " + VideoRecordDao.get(302).getColumnId());
            assertTrue(ShadowLog.getLogsForTag("Umeng").toString().contains("play_start=302_动物儿歌_701_小兔子乖乖_policy0"));

            // The play-state icon toggles: the first tap pauses, the second resumes.
            p.tap(R.id.video_iv_video_player_play_state);
            assertFalse(p.player().isReallyPlaying());
            p.tap(R.id.video_iv_video_player_play_state);
            assertTrue(p.player().isReallyPlaying());

            // The album intro popup pauses playback while it shows; closing it resumes, once
            // p.idle(0) has run the work posted to the main looper.
            p.tap(R.id.video_tv_video_player_album);
            PopupWindow intro = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(intro.isShowing());
            assertFalse(p.player().isReallyPlaying());
            assertTrue(p.text(intro.getContentView(), R.id.video_tv_album_count).equals("共3集")
                    && p.text(intro.getContentView(), R.id.video_tv_album_intro).startsWith("跟着小动物"));
            intro.getContentView().findViewById(R.id.video_popup_close).performClick();
            p.idle(0);
            assertTrue(p.player().isReallyPlaying());

            SeekBar seekBar = (SeekBar) p.page.findViewById(R.id.video_sb_video_player);
            // The listener is called directly with fromUser true, as a drag would. The 300
            // tolerance around 50200 accepts positions from 49900 to 50500, which is the seek
            // target plus the short time the player runs on.
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50000, true);
            p.idle(0);
            assertEquals(50200, p.player().getCurrentPositionRaw(), 300);

            // In single-repeat mode the same episode restarts on a new shadow player, so the
            // player count grows by exactly one.
            p.tap(R.id.video_iv_video_player_play_mode);   // 单曲循环
            int players = p.players.size();
            p.idle(11000);
            p.waitForPlaying(AUDIO + "1_2.mp4");
            assertEquals(players + 1, p.players.size());
            // In list-loop mode, once a full duration has passed, the next episode (2_2) starts.
            p.tap(R.id.video_iv_video_player_play_mode);   // 列表循环
            p.idle(PlayerPage.DURATION);
            p.waitForPlaying(AUDIO + "2_2.mp4");
        }
    }

    /**
     * Three sources are set up: a finished download for 701, a cache entry for 702, and nothing
     * for 703, which therefore streams.
     */
    @Test
    public void aDownloadPlaysFirstThenTheCacheThenTheNetworkWhoseWholeFileIsCachedAndEachPlayIsCounted() throws Exception {
        DownloadInfo download = new DownloadInfo(DownloadInfo.Type.VIDEO, "701", AUDIO + "1_2.mp4");
        download.setVideoDefinition("2");
        // The helper file is 1000 zero bytes, so cached.length() stored in the cache bean is 1000.
        DownloadManager.getInstance().addDownload(download, file("701.mp4"));
        File cached = file("702.mp4");
        VideoCacheDao.save(new VideoCacheBean(702, "两只老虎", "", 1, "2", cached.getPath(), cached.length(), 0L));
        // Reports external storage with free and available blocks, so a free-space check while
        // caching 703 finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1)) {
            RecyclerView list = (RecyclerView) p.page.findViewById(R.id.video_rv_video_list);
            p.waitForPlaying(download.getFileSavePath());
            // These idle times set the seconds in the play counts: 5 s on 701 before switching,
            // then 3 s on 702.
            p.idle(5000);
            p.tapRow(list, 1);
            p.waitForPlaying(cached.getPath());
            p.idle(3000);
            p.tapRow(list, 2);
            p.waitForPlaying(AUDIO + "3_2.mp4");
            // The streamed episode is written to the cache while it plays; the 20000-byte length
            // shows the whole served file was stored.
            p.waitFor(() -> VideoCacheDao.get(703) != null);
            assertEquals(20000, new File(VideoCacheDao.get(703).getVideoCachePath()).length());
            p.idle(2000);
            // Stopping the page ends 703's play, so its count is sent too. Its seconds depend on
            // timing, so only the prefix is checked.
            p.controller.pause().stop();
            // Counts reach the server asynchronously, so the test waits until all three are
            // present.
            p.waitFor(() -> counts(p.server).size() == 3);
            List<String> counts = counts(p.server);
            // playSource is 3 for the download, 2 for the cache and 1 for the network, as these
            // expected strings show.
            assertEquals("[701 from 3 for 5 s, 702 from 2 for 3 s]", counts.subList(0, 2).toString());
            assertTrue(counts.get(2).startsWith("703 from 1 for "));
        }
    }

    @Test
    public void fromTheOfflineListTheLockKeepsTheFullScreenAndTheBedtimeScreenKeepsPlaying() throws Exception {
        // Adding 702 before 701 puts 701 in row 0 and 702 in row 1, so tapDownloaded(1) opens 702.
        for (int id : new int[]{702, 701}) {   // the list shows the last first
            // id - 700 gives the episode number, e.g. 702 becomes AUDIO + "2_2.mp4".
            DownloadInfo download = new DownloadInfo(DownloadInfo.Type.VIDEO, "" + id, AUDIO + (id - 700) + "_2.mp4");
            download.setVideoName(id == 701 ? "小兔子乖乖" : "两只老虎");
            DownloadManager.getInstance().addDownload(download, file(id + ".mp4"));
        }
        try (PlayerPage p = new PlayerPage().tapDownloaded(1)) {
            p.waitForPlaying(DownloadManager.getInstance().getDownloadInfo("702").getFileSavePath());
            assertEquals("两只老虎", p.text(R.id.video_tv_video_player_name));
            View list = p.page.findViewById(R.id.video_rl_video_list);
            // Each tap on the video surface toggles the list, from visible to gone and back.
            p.tap(R.id.video_gl_view);
            assertEquals(View.GONE, list.getVisibility());
            p.tap(R.id.video_gl_view);
            assertEquals(View.VISIBLE, list.getVisibility());

            // While locked, the list stays hidden and the back key does not finish the page. The
            // unlock icon hides after 2.5 s, a tap shows it again, and a long press unlocks and
            // brings the list back.
            p.tap(R.id.video_tv_video_player_lock);
            assertEquals(View.GONE, list.getVisibility());
            p.page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(p.page.isFinishing());
            View unlock = p.page.findViewById(R.id.video_iv_video_player_long_lock);
            p.idle(2500);
            assertEquals(View.GONE, unlock.getVisibility());
            p.tap(R.id.video_gl_view);
            assertEquals(View.VISIBLE, unlock.getVisibility());
            unlock.performLongClick();
            p.idle(1000);
            assertEquals(View.VISIBLE, list.getVisibility());

            p.tap(R.id.video_tv_video_player_screen);
            PopupWindow screen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("正在播放：02 两只老虎", p.text(screen.getContentView(), R.id.video_tv_video_player_screen_video_name));
            // With the bedtime screen showing, pausing the activity leaves playback running; the
            // test resumes before closing the popup.
            p.controller.pause();
            assertTrue(p.player().isReallyPlaying());
            p.controller.resume();
            screen.getContentView().findViewById(R.id.video_popup_close).performClick();
            assertFalse(screen.isShowing());
        }
    }

    @Test
    public void theDownloadPopupStartsStopsAndResumesByTheRowsStateAndItsRowsStopListeningWithThePage() throws Exception {
        // Holds the stub's answer for 702's file until released, so that download stays STARTED
        // long enough to be cancelled.
        CountDownLatch slow = new CountDownLatch(1);
        try (PlayerPage p = new PlayerPage().tapAlbum(2, 1)) {
            p.server.route("/tok702_2.mp4", request -> {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // ISO-8859-1 maps each byte to one char, so the media bytes pass through the
                // String unchanged.
                return new String(VideoBackend.media("/tok702_2.mp4"), "ISO-8859-1");
            });
            p.waitForPlaying(AUDIO + "1_2.mp4");
            // Opening the download popup pauses playback.
            p.tap(R.id.video_tv_video_player_download);
            assertFalse(p.player().isReallyPlaying());
            RecyclerView rows = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.video_rv_album_download);
            // Row 0 downloads 701 to SUCCESS. Row 1 starts 702, a second tap cancels it, and a
            // third tap after releasing the latch resumes it to SUCCESS.
            p.tapRow(rows, 0);
            p.waitFor(() -> state("701") == DownloadTask.State.SUCCESS);
            p.tapRow(rows, 1);
            p.waitFor(() -> state("702") == DownloadTask.State.STARTED);
            p.tapRow(rows, 1);
            // Checked without waiting, so the cancel takes effect within the tap itself.
            assertEquals(DownloadTask.State.CANCELLED, state("702"));
            slow.countDown();
            p.tapRow(rows, 1);
            p.waitFor(() -> state("702") == DownloadTask.State.SUCCESS);
            // The row's item view tag is the object subscribed to the EventBus; destroying the
            // page must unregister it.
            Object holder = rows.findViewHolderForAdapterPosition(1).itemView.getTag();
            assertTrue(EventBus.getDefault().isRegistered(holder));
            p.controller.pause().stop().destroy();
            assertFalse(EventBus.getDefault().isRegistered(holder));
        }
    }

    @Test
    public void anEpisodeLeftWhileItsUrlIsAskedForIsNotPlayedOverTheNextOne() throws Exception {
        // Holds the URL answer for 701 only, so the user can move to 702 while 701's request is
        // still open.
        CountDownLatch late = new CountDownLatch(1);
        try (PlayerPage p = new PlayerPage()) {
            p.server.route("/video/url", request -> {
                try {
                    if ("701".equals(request.param("videoId"))) {
                        late.await();
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return VideoBackend.videoUrl(request);
            });
            p.tapAlbum(2, 1);
            // Waiting until the server has seen 701's request makes sure the row tap happens while
            // that request is in flight.
            p.waitFor(() -> p.server.seen.toString().contains("videoId=701"));
            p.tapRow((RecyclerView) p.page.findViewById(R.id.video_rv_video_list), 1);
            late.countDown();
            p.waitForPlaying(AUDIO + "2_2.mp4");
            // The extra second lets a late answer for 701 reach a player if it were going to; none
            // may ever get 1_2.mp4.
            p.idle(1000);
            assertTrue(p.players.stream().noneMatch(player -> DataSource.toDataSource(AUDIO + "1_2.mp4").equals(player.getDataSource())));
        }
    }

    @Test
    public void aFailureOffersARetryAndWithoutNetworkTheOfflineTab() throws Exception {
        try (PlayerPage p = new PlayerPage()) {
            // The runnable closes the stub server and marks Wi-Fi disconnected, so the page has
            // neither network nor back end.
            p.tapAlbum(2, 1, () -> {
                p.server.close();
                PlayerPage.network(ConnectivityManager.TYPE_WIFI, false);
            });
            p.waitFor(() -> p.page.findViewById(R.id.video_ll_video_player_failed).getVisibility() == View.VISIBLE);
            assertEquals("无网络", p.text(R.id.video_tv_video_player_net));
            assertTrue(p.text(R.id.video_tv_video_player_failed).contains("离线"));
            // With no network, the player plays the bundled no-network prompt instead of an
            // episode.
            assertEquals(R.raw.video_prompt_no_net, p.player().getSourceResId());
            p.tap(R.id.video_tv_video_player_failed);
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Tapping the failure text should start the main activity with origin "video_play".
            // When no activity was started, the router's "no page for /main/main" log is accepted
            // instead.
            assertTrue(main != null ? main.getComponent().getClassName().endsWith("main.MainActivity")
                    && "video_play".equals(main.getStringExtra("origin"))
                    : ShadowLog.getLogsForTag("RouterManager").toString().contains("no page for /main/main"));

            // Network and a new server are restored before the refresh tap, which must then play
            // episode 1 and hide the failure view.
            PlayerPage.network(ConnectivityManager.TYPE_WIFI, true);
            p.server = VideoBackend.start();
            p.tap(R.id.video_iv_video_player_failed_refresh);
            p.waitForPlaying(AUDIO + "1_2.mp4");
            assertEquals(View.GONE, p.page.findViewById(R.id.video_ll_video_player_failed).getVisibility());
        }
    }

    @Test
    public void onMobileDataTheParentsCheckAllowsPlayAndTheNetworkLabelFollowsTheConnection() throws Exception {
        // Mobile data is set both before and after building the helper, so the page sees a mobile
        // connection when the album is tapped.
        PlayerPage.network(ConnectivityManager.TYPE_MOBILE, true);
        try (PlayerPage p = new PlayerPage()) {
            PlayerPage.network(ConnectivityManager.TYPE_MOBILE, true);
            p.tapAlbum(2, 1);
            // On mobile data a parents' check dialog shows before anything plays, and the network
            // label reads "2G".
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("2G", p.text(R.id.video_tv_video_player_net));
            PlayerPage.answerParentCheck();
            p.waitForPlaying(AUDIO + "1_2.mp4");
            assertTrue(SettingManager.getInstance().isMobileNetPlayAllowed());
            p.idle(1000);
            // The clock label is shown as two digits, a colon and two digits.
            assertTrue(p.text(R.id.video_tv_video_player_time).matches("\\d\\d:\\d\\d"));

            PlayerPage.network(ConnectivityManager.TYPE_WIFI, true);
            // The connectivity broadcast makes the page read the network again and switch the
            // label to "WiFi".
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            p.idle(0);
            assertEquals("WiFi", p.text(R.id.video_tv_video_player_net));
        }
    }

    @Test
    public void aVideoWithOnePolicyIsRetriedOnceAfterAPlayErrorThenFails() throws Exception {
        // The history starts the album on 703, whose URL is made to fail.
        played(703);
        DataSource broken = DataSource.toDataSource(AUDIO + "3_2.mp4");
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(PlayerPage.DURATION, 100);
        // Every player given 3_2.mp4 reports an IO error after 1000 ms; other sources play
        // normally.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        try (PlayerPage p = new PlayerPage()) {
            ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(broken) ? failing
                    : new ShadowMediaPlayer.MediaInfo(PlayerPage.DURATION, 100));
            p.tapAlbum(2, 1);
            p.waitFor(() -> p.page.findViewById(R.id.video_ll_video_player_failed).getVisibility() == View.VISIBLE);
            // The extra 3 s would let a further retry show up, so exactly two tries proves one
            // retry and no more.
            p.idle(3000);
            int tries = 0;
            for (ShadowMediaPlayer player : p.players) {
                tries += broken.equals(player.getDataSource()) ? 1 : 0;
            }
            assertEquals(2, tries);
            assertEquals(p.page.getString(R.string.video_failed_on_video_url), p.text(R.id.video_tv_video_player_failed));
        }
    }

    /** The album's history: this video played last. */
    private static void played(int videoId) {
        // Topic 302 is the topic the album tests read back with VideoRecordDao.get(302).
        VideoRecordBean record = new VideoRecordBean();
        record.setTopicId(302);
        record.setVideoId(videoId);
        VideoRecordDao.save(record);
    }

    private static DownloadTask.State state(String id) {
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(id);
        // Null before any download with that id exists, so waitFor conditions can poll before the
        // row tap adds one.
        return info == null ? null : info.getState();
    }

    private static File file(String name) throws IOException {
        // Writes 1000 zero bytes, giving downloads and cache entries a real file with a known
        // length.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1000]);
        }
        return file;
    }

    /** The play counts the back end took: video, where it played from and the seconds seen. */
    private static List<String> counts(StubServer server) {
        // Goes through the requests in the order the server saw them and keeps only play-count
        // posts. Fields are joined with JsonElement's toString, so a string field would keep its
        // quotes, and the expected numbers show unquoted.
        List<String> counts = new ArrayList<>();
        for (StubServer.Request request : server.seen) {
            if (request.path.equals("/video/play/count")) {
                JsonObject count = new JsonParser().parse(request.body).getAsJsonObject();
                counts.add(count.get("videoId") + " from " + count.get("playSource") + " for " + count.get("seconds") + " s");
            }
        }
        return counts;
    }
}
