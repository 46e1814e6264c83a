/*
 * Creates MusicService for each test and binds it through MediaSessionHost. browse connects a
 * MediaBrowserCompat with the page's root hints, subscribes to the root, and builds a controller
 * on the session token whose callback writes state and queue changes to seen. Tests drive playback
 * through transport controls, notification buttons, audio focus and service intents fed back
 * through startCommand. They check the stub server's requests, saved records, settings and
 * routing, and, through virtual looper time, the notification and the stop after going idle. Most
 * tests run inside a try block that closes the stub server.
 */
package com.ralbetec.jalnoren.android.audio;

import static com.ralbetec.jalnoren.android.audio.MediaSessionHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.core.service.audio.AudioDownloadUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailExtraBean;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.qa.NetErrorFixActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The music service through a media browser connected as the audio pages connect, its session's
 * controller and the service's own intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class MusicServiceTest {
    // Holds the service controller so start intents the service sends itself can be fed back with
    // startCommand.
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;
    private MediaBrowserCompat browser;
    private MediaControllerCompat controller;
    // Null until onChildrenLoaded; browse resets it and waits for it.
    private List<MediaBrowserCompat.MediaItem> children;
    /** What reached the controller: "state N", "queue size". */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startService() {
        // Only created, not started, then bound so browsers can connect to it.
        service = Robolectric.buildService(MusicService.class).create();
        MediaSessionHost.bind(service.get());
    }

    /** Connects with the page type and browse options as root hints, subscribes to the root, takes its controller. */
    private void browse(String pageType, long albumId) throws InterruptedException {
        // One bundle serves as both the root hints and the subscription options.
        final Bundle extras = new Bundle();
        extras.putString("bundle_key_page_type", pageType);
        extras.putBoolean("bundle_key_audio_detail", true);
        extras.putLong("bundle_key_page_audio_album_id", albumId);
        children = null;
        browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                // Subscribes only after connecting. The controller and its callback are set up in
                // the same step, so they exist before any playback.
                browser.subscribe(browser.getRoot(), extras, new MediaBrowserCompat.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items, Bundle options) {
                        children = items;
                    }
                });
                try {
                    controller = new MediaControllerCompat(app, browser.getSessionToken());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                controller.registerCallback(new MediaControllerCompat.Callback() {
                    @Override
                    public void onPlaybackStateChanged(PlaybackStateCompat state) {
                        seen.add("state " + state.getState());
                    }

                    @Override
                    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                        seen.add("queue " + queue.size());
                    }
                });
            }
        }, extras);
        browser.connect();
        waitFor(() -> children != null);
    }

    private static AudioDetailBean detail(MediaBrowserCompat.MediaItem item) {
        // Each child's details travel as JSON in its description extras under the detail key.
        return JsonUtil.fromJson(item.getDescription().getExtras().getString("bundle_key_audio_detail"), AudioDetailBean.class);
    }

    @Test
    public void browsesAnAlbumFromTheServerAndAnswersAFailureWithOneErrorItem() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            browse("page_home_column12", 12);
            // The root id echoes the page type from the hints.
            assertEquals("page_home_column12", browser.getRoot());
            assertEquals(3, children.size());
            assertTrue(children.get(2).isPlayable());
            assertEquals("tk1201", children.get(0).getMediaId());
            AudioDetailBean first = detail(children.get(0));
            assertEquals("小熊睡觉 12 晚安故事 3", first.getAudioName() + " " + first.getAudioAlbumId() + " "
                    + first.getAudioAlbumName() + " " + first.getAudioPlayLen());
            assertEquals("page_home_column12", first.getAudioBelongPage());
            assertEquals("page_home_column12", first.getAudioBelongPlayQueueBeanString());

            // Album 99: the server answers with an error, delivered as a single item whose extra
            // bean has onError set and carries the server's message.
            browse("page_home_column99", 99);
            assertEquals(1, children.size());
            AudioDetailExtraBean error = detail(children.get(0)).getAudioDetailExtraBean();
            assertTrue(error.isOnError());
            assertEquals("no album", error.getErrorEntity().message);
        }
        // Once the server is closed, the failed request also yields one error item, with code -1.
        browse("page_home_column13", 13);
        assertEquals(1, children.size());
        assertEquals(-1, detail(children.get(0)).getAudioDetailExtraBean().getErrorEntity().code);
    }

    @Test
    public void aBrowserWithoutRootHintsConnectsToAnEmptyRoot() throws Exception {
        // With no root hints the root is an empty string.
        browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitFor(browser::isConnected);
        assertEquals("", browser.getRoot());
    }

    @Test
    public void listsTheFinishedAudioDownloadsAndPlaysThemFromTheirFiles() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            AudioDownloadPolicyBean policy = new AudioDownloadPolicyBean();
            policy.setAudioId(5);
            policy.setAudioName("小熊睡觉");
            policy.setRateKey("hq");
            policy.setAudioPlayLength("3");
            policy.setAudioAlbumId(12);
            // Downloads audio 5 through the download manager and waits until its task "5"
            // succeeds. The saved file is then registered with ShadowMediaPlayer so it can be
            // played.
            AudioDownloadUtil.download(app, policy, message -> {
            });
            waitFor(() -> DownloadManager.getInstance().getDownloadInfo("5") != null
                    && DownloadManager.getInstance().getDownloadInfo("5").getState() == DownloadTask.State.SUCCESS);
            String file = DownloadManager.getInstance().getDownloadInfo("5").getFileSavePath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));

            browse("page_download", 0);
            assertEquals(1, children.size());
            AudioDetailBean download = detail(children.get(0));
            // A downloaded item lists net usage 2 and queue type page_download.
            assertEquals("5 小熊睡觉 2 page_download", download.getAudioId() + " " + download.getAudioName() + " "
                    + download.getNetUsage() + " " + download.getAudioBelongPlayQueueBeanString());
            Bundle queue = new Bundle();
            queue.putString("bundle_key_queue_type", download.getAudioBelongPlayQueueBeanString());
            controller.getTransportControls().playFromMediaId(children.get(0).getMediaId(), queue);
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
            assertEquals("小熊睡觉", title());
            // Played from its file: the server never sees an /audio/url request.
            assertTrue("no play URL is asked", requests(server, "/audio/url").isEmpty());
        }
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private String title() {
        return String.valueOf(controller.getMetadata().getDescription().getTitle());
    }

    /** Plays the album's first audio in the album's queue. */
    private void playFirst() throws InterruptedException {
        browse("page_home_column12", 12);
        Bundle queue = new Bundle();
        queue.putString("bundle_key_queue_type", "page_home_column12");
        // "tk1201" is the media id of the album's first child.
        controller.getTransportControls().playFromMediaId("tk1201", queue);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    }

    // Matches paths exactly and records the JSON body, or the query parameters when the body is
    // empty.
    private static List<String> requests(StubServer server, String path) {
        List<String> found = new ArrayList<>();
        for (StubServer.Request request : server.seen) {
            if (request.path.equals(path)) {
                found.add(request.body.isEmpty() ? request.params.toString() : request.body);
            }
        }
        return found;
    }

    @Test
    public void playsAnItemInItsPageQueueAndIsControlledThroughTheSession() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            playFirst();
            assertEquals("小熊睡觉", title());
            assertTrue(seen.toString(), seen.contains("queue 3"));
            // Playing makes the service ask for a start of itself.
            assertTrue(shadowOf(service.get()).getNextStartedService() != null);
            // The played item is saved as a record keyed by audio 1201, album 12 and its page.
            AudioRecordBean record = AudioRecordDao.query(1201, 12, "page_home_column12");
            assertEquals("tk1201 page_home_column12", record.getAudioToken() + " " + record.getAudioBelongPlayQueueBeanString());
            assertTrue(ShadowLog.getLogsForTag("Umeng").get(0).msg.startsWith("p022 {Audio_play=1201_小熊睡觉}"));

            controller.getTransportControls().skipToNext();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("月亮船"));
            int before = seen.size();
            controller.getTransportControls().pause();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
            controller.getTransportControls().play();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
            // Only the states after the skip count: 2 is STATE_PAUSED and 3 is STATE_PLAYING.
            assertEquals("the paused item resumes", "[state 2, state 3]", seen.subList(before, seen.size()).toString());
            // Cleared so the next started service is the one the focus loss causes. That intent is
            // fed back with startCommand, which pauses playback.
            shadowOf(app).clearStartedServices();
            shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
                    .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
            controller.getTransportControls().skipToPrevious();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("小熊睡觉"));

            controller.getTransportControls().stop();
            waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
            // After stop, 29 s of idling leaves the service running; the 30th second makes it stop
            // itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue("30 s after it went idle", shadowOf(service.get()).isStoppedBySelf());
        }
    }

    @Test
    public void reportsEachPlayedSpanAndPlaysOnAtAnItemsEnd() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            playFirst();
            // Real time, so at least one whole second of the 3 s item is played before the skip
            // sends the span report.
            Thread.sleep(1100);
            controller.getTransportControls().skipToNext();
            waitFor(() -> requests(server, "/audio/play/count").size() == 1);
            JsonObject report = new JsonParser().parse(requests(server, "/audio/play/count").get(0)).getAsJsonObject();
            assertEquals("1 s of 3: a third played", "1201 1 0 1201 0 12 pp1 mp3_64 1", report.get("audioId") + " "
                    + report.get("seconds") + " " + report.get("waitStatus") + " " + report.get("heartBeat1") + " "
                    + report.get("heartBeat2") + " " + report.get("albumId") + " " + report.get("policyId").getAsString()
                    + " " + report.get("rateKey").getAsString() + " " + report.get("netUsage"));
            assertTrue(ShadowLog.getLogsForTag("Umeng").toString().contains("p021 {audio_time=} value=1"));

            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("月亮船"));
            // Five seconds let the 5000 ms item 1202 finish. Playback moves on to the next item,
            // whose play policy the server refuses, ending in STATE_ERROR with this message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> state() == PlaybackStateCompat.STATE_ERROR);
            assertEquals("the next item's play policy is refused", "加载失败", controller.getPlaybackState().getErrorMessage());
        }
    }

    @Test
    public void aRefusedAudioEndsThePlayedSpanAndTheWatchedTime() throws Exception {
        // With watch-time type 1, the refusal below must end the watched time too.
        SettingManager.getInstance().setWatchTimeType(1);
        try (StubServer server = VideoBackend.start()) {
            playFirst();
            controller.getTransportControls().skipToNext();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("月亮船"));
            // One second of 1202 is played before the skip to the refused item.
            Thread.sleep(1100);
            controller.getTransportControls().skipToNext();
            waitFor(() -> state() == PlaybackStateCompat.STATE_ERROR);
            int watched = SettingManager.getInstance().getWatchedTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Five idle seconds after the error leave the watched time unchanged.
            assertEquals("nothing plays", watched, SettingManager.getInstance().getWatchedTime());
            // Matched as a substring of the JSON body, so the field order audioId, waitStatus,
            // seconds matters.
            waitFor(() -> requests(server, "/audio/play/count").toString().contains("\"audioId\":1202,\"waitStatus\":0,\"seconds\":1,"));
        }
    }

    /** The router opened the path's screen with the extras (while that screen is not in the build: it named the path). */
    private void assertRouted(String path, String screen, String extras) {
        // Either the router started an activity, or its last log line names the path it had no
        // page for.
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RouterManager");
            assertEquals("no page for " + path, logs.get(logs.size() - 1).msg);
        } else {
            assertEquals(screen + " " + extras, opened.getComponent().getClassName() + " type="
                    + opened.getIntExtra("type", -1) + " sleep_time=" + opened.getIntExtra("sleep_time", -1));
        }
    }

    /** Plays the current item again until a limit stops it. */
    private void playUntilStopped() throws InterruptedException {
        // Notes the log size first, so only states after this play count; the wait ends on
        // STATE_STOPPED.
        final int before = seen.size();
        controller.getTransportControls().play();
        waitFor(() -> seen.subList(before, seen.size()).contains("state " + PlaybackStateCompat.STATE_STOPPED));
    }

    @Test
    public void limitsStopPlaybackAndInTheForegroundOpenTheirScreen() throws Exception {
        SettingManager.getInstance().setWatchTimeType(1);
        // One second under the limit: a single idle second crosses it, stops playback, saves
        // play_policy 1 and routes to the watch-time screen.
        SettingManager.getInstance().setWatchedTime(SettingManager.getInstance().getWatchTimeLimit() - 1);
        try (StubServer server = VideoBackend.start()) {
            playFirst();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
            assertEquals(1, app.getSharedPreferences("settings", 0).getInt("play_policy", 0));
            assertRouted("/main/watchTime", "com.ralbetec.jalnoren.android.main.WatchTimeVerticalActivity", "type=1 sleep_time=-1");

            // bedtime all day
            app.getSharedPreferences("settings", 0).edit().putBoolean("sleep_time_enabled", true)
                    .putString("bed_time", "").putString("wake_up_time", "~").commit();
            // The Home-key broadcast, then pausing and stopping the activity, put the app in the
            // background.
            ActivityController<NetErrorFixActivity> screen = Robolectric.buildActivity(NetErrorFixActivity.class).setup();
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            screen.pause().stop();
            // No activity started and no new router log line: a limit reached in the background
            // opens nothing.
            int routes = ShadowLog.getLogsForTag("RouterManager").size();
            playUntilStopped();
            assertNull("in the background", shadowOf(app).getNextStartedActivity());
            assertEquals(routes, ShadowLog.getLogsForTag("RouterManager").size());

            shadowOf(app).clearStartedServices();
            // Starting the activity again brings the app to the foreground, and the service is
            // asked to start with "music_enter". That intent is fed back before the next play, so
            // the sleep limit opens its screen.
            screen.start();
            Intent enter = shadowOf(app).getNextStartedService();
            assertEquals("back in the foreground", "music_enter", enter.getStringExtra(MusicService.MUSIC_CMD));
            service.withIntent(enter).startCommand(0, 2);
            playUntilStopped();
            assertRouted("/main/sleep", "com.ralbetec.jalnoren.android.main.SleepVerticalActivity", "type=1 sleep_time=1");
        }
    }

    private View notificationView() {
        // Notification id 614. Each call inflates the current content view anew; it returns null
        // once the notification is gone.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(614);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void theNotificationFollowsPlaybackAndItsButtonsDriveIt() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            playFirst();
            assertEquals("小熊睡觉", ((TextView) notificationView().findViewById(R.id.audio_notify_title)).getText().toString());
            notificationView().findViewById(R.id.audio_notify_control_play_pause).performClick();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
            notificationView().findViewById(R.id.audio_notify_control_next).performClick();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("月亮船"));
            // The main area opens the splash action with the from-notify flag set.
            notificationView().findViewById(R.id.audio_notify__main).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(app.getPackageName() + ".splash", opened.getAction());
            assertTrue(opened.getBooleanExtra("from-notify", false));

            // No foreground notification until the Home-key broadcast is handled on the looper.
            assertNull(shadowOf(service.get()).getLastForegroundNotification());
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("the Home key", shadowOf(service.get()).getLastForegroundNotification());
            notificationView().findViewById(R.id.audio_notify_control_prev).performClick();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && title().equals("小熊睡觉"));

            shadowOf(app).clearStartedServices();
            // The exit command comes back as a started-service intent. Fed in with start id 3, it
            // stops playback, removes the notification and makes the service stop itself.
            MediaNotificationManager.sendExitCommand(app);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
            assertNull(notificationView());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        }
    }
}
