/*
 * Exercises DownloadModule, DownloadManager and the video and audio helpers end to end against a
 * local StubServer from VideoBackend, under Robolectric. Each test logs every DownloadEvent from
 * EventBus as "sourceId:state". It drives the main looper until DownloadManager reports the target
 * states, then checks the files, the records and the condensed event history. restart clears the
 * manager singleton, and holdBack delays one media path so a download can be caught before data
 * arrives. Audio download counts go through AudioDownloadCounter and are checked against what the
 * server receives.
 */
package com.ralbetec.jalnoren.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.ralbetec.jalnoren.android.audio.util.AudioDownloadCounter;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask.State;
import com.ralbetec.jalnoren.core.service.audio.AudioDownloadUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.downloadmanager.AudioDownloadCountBean;
import com.ralbetec.jalnoren.core.service.module.download.DownloadModule;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadHelper;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The download module as the pages call it, against the video back end's stand-in: downloads of a
 * video and an audio, pause and resume, failure, delete, the records after a restart, a cached
 * video moved into the downloads, and the audio download counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
    /**
     * Every DownloadEvent in arrival order as "sourceId:state"; states() condenses it per
     * download.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Texts the helpers pass to their message callback; an empty list means no error text was
     * given.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Only ever turns true, since |= never clears it, so one event delivered off the main thread
     * is enough to fail the check.
     */
    private boolean offMainThread;
    private Context context;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context = activity;
        // init needs an activity with a support fragment manager, which is why a FragmentActivity
        // is built.
        DownloadModule.getInstance().init(activity, activity.getSupportFragmentManager());
        // Registered here and unregistered in tearDown, so one test's events never reach another
        // test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DownloadEvent event) {
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        events.add(event.downloadInfo.getSourceId() + ":" + event.downloadInfo.getState());
    }

    @Test
    public void aVideoAndAnAudioDownloadRunToSuccessWithTheirEvents() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            startVideo(42, "tok42");
            AudioDownloadUtil.download(context, audioPolicy(5), messages::add);
            // Both downloads run together; drive keeps the main looper turning so their state
            // changes and events are handled.
            drive(() -> state("42") == State.SUCCESS && state("5") == State.SUCCESS);

            DownloadInfo video = DownloadManager.getInstance().getDownloadInfo("42");
            // The saved bytes must equal what the server serves for tok42's hd file, since
            // startVideo gives id 42 the "hd" policy.
            assertArrayEquals(VideoBackend.media("/tok42_hd.mp4"), Files.readAllBytes(new File(video.getFileSavePath()).toPath()));
            // Progress equal to the file length means the whole file was counted.
            assertEquals(40000, video.getProgress());
            assertEquals(40000, video.getFileLength());
            assertEquals("hd", video.getVideoDefinition());
            DownloadInfo audio = DownloadManager.getInstance().getDownloadInfo("5");
            assertArrayEquals(VideoBackend.media("/audio/5_hq.mp3"), Files.readAllBytes(new File(audio.getFileSavePath()).toPath()));
            assertEquals("hq", audio.getAudioRateKey());
            assertEquals(9L, audio.getAudioAlbumId());

            // states() folds the repeated LOADING events into one, so this is the order of states;
            // the frequency check below requires at least five progress events.
            assertEquals("[WAITING, STARTED, LOADING, SUCCESS]", states("42"));
            assertEquals("[WAITING, STARTED, LOADING, SUCCESS]", states("5"));
            assertTrue(Collections.frequency(events, "42:LOADING") >= 5);
            assertFalse(offMainThread);
            assertEquals("[]", messages.toString());
        }
    }

    @Test
    public void aStoppedDownloadStaysStoppedUntilItIsStartedAgain() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            // Holds tok42's hd file so that download stays in STARTED until the latch is released.
            CountDownLatch answer = holdBack(server, "/tok42_hd.mp4");
            startVideo(42, "tok42");
            // The stop must land while the state is still STARTED, before any data has arrived.
            drive(() -> server.seen.size() == 2 && state("42") == State.STARTED);
            DownloadManager.getInstance().stopDownload("42");
            // The held answer is released only after the stop; the state must stay CANCELLED.
            answer.countDown();
            // Read right after the release, without driving the looper.
            assertEquals(State.CANCELLED, state("42"));

            // Starting the same stored info again begins from WAITING, as the event list below
            // shows.
            DownloadManager.getInstance().startDownload(DownloadManager.getInstance().getDownloadInfo("42"), null);
            drive(() -> state("42") == State.SUCCESS);
            assertEquals("[WAITING, STARTED, CANCELLED, WAITING, STARTED, LOADING, SUCCESS]", states("42"));
            // The file ends complete at its full 40000 bytes.
            assertEquals(40000, new File(DownloadManager.getInstance().getDownloadInfo("42").getFileSavePath()).length());
        }
    }

    @Test
    public void aMissingFileFailsAndADeletedDownloadLeavesNoRecordOrFile() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            // Audio 6 must fail with exactly one message and leave no file, while video 43
            // succeeds alongside it.
            AudioDownloadUtil.download(context, audioPolicy(6), messages::add);
            startVideo(43, "tok43");
            drive(() -> state("6") == State.FAILURE && state("43") == State.SUCCESS);
            assertEquals("[下载失败]", messages.toString());
            assertFalse(new File(DownloadManager.getInstance().getDownloadInfo("6").getFileSavePath()).exists());

            DownloadInfo video = DownloadManager.getInstance().getDownloadInfo("43");
            // Deleting removes both the record and the file.
            DownloadManager.getInstance().deleteDownload(video);
            assertNull(DownloadManager.getInstance().getDownloadInfo("43"));
            assertFalse(new File(video.getFileSavePath()).exists());
            // After the restart, the records come back without video 43, while the failed audio 6
            // is still listed.
            restart();
            assertEquals("[]", ids(DownloadInfo.Type.VIDEO));
            assertEquals("[6]", ids(DownloadInfo.Type.AUDIO));
        }
    }

    @Test
    public void theRecordsSurviveARestartAndARunningDownloadComesBackStopped() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            // Only tok42's hd file is held; video 43 gets an "sd" policy and loads unhindered.
            CountDownLatch answer = holdBack(server, "/tok42_hd.mp4");
            startVideo(43, "tok43");
            AudioDownloadUtil.download(context, audioPolicy(5), messages::add);
            drive(() -> state("43") == State.SUCCESS && state("5") == State.SUCCESS);
            // Started after 43 and 5 have finished, which gives the listing order [43, 42] below.
            startVideo(42, "tok42");
            drive(() -> state("42") == State.STARTED);
            DownloadInfo before = DownloadManager.getInstance().getDownloadInfo("43");

            // Restarts while 42's file request is still held; the release afterwards must not
            // change what the new manager reports.
            restart();
            answer.countDown();
            assertEquals("[43, 42]", ids(DownloadInfo.Type.VIDEO));
            assertEquals("[5]", ids(DownloadInfo.Type.AUDIO));
            DownloadInfo after = DownloadManager.getInstance().getDownloadInfo("43");
            // A new object, yet with the same state, path and length as before the restart.
            assertNotSame(before, after);
            assertEquals(State.SUCCESS, after.getState());
            assertEquals(before.getFileSavePath(), after.getFileSavePath());
            assertEquals(24000, after.getFileLength());
            // A download running at restart comes back CANCELLED rather than resuming.
            assertEquals(State.CANCELLED, state("42"));
        }
    }

    @Test
    public void aCachedVideoMovesIntoTheDownloadsOnlyWhenItsFileIsThere() throws Exception {
        // A 3000-byte file in the cache directory, saved below as video 7's cache record.
        File cached = new File(context.getCacheDir(), "7.mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        VideoCacheDao.save(new VideoCacheBean(7, "seven", "img7", 2, "hd", cached.getPath(), 3000L, 1000L));
        VideoDetailBean video = new VideoDetailBean();
        video.setVideoId(7);
        video.setVideoName("seven");
        video.setVideoType(2);
        video.setVideoDefinition("hd");
        // A null callback is enough here because the move is expected to succeed.
        VideoDownloadHelper.moveToDownload(context, video, null);

        DownloadInfo moved = DownloadManager.getInstance().getDownloadInfo("7");
        // After the move, the record is SUCCESS, the moved file and the length are both 3000, and
        // the cache file and its record are gone.
        assertEquals(State.SUCCESS, moved.getState());
        assertEquals(3000, new File(moved.getFileSavePath()).length());
        assertEquals(3000, moved.getFileLength());
        assertEquals(2, moved.getVideoType());
        assertFalse(cached.exists());
        assertNull(VideoCacheDao.get(7));

        // A second move finds no cache file or record, reports one message and leaves the already
        // moved file in place.
        VideoDownloadHelper.moveToDownload(context, video, messages::add);
        assertEquals("[缓存文件错误]", messages.toString());
        assertTrue(new File(DownloadManager.getInstance().getDownloadInfo("7").getFileSavePath()).exists());
    }

    @Test
    public void audioDownloadCountsAreKeptUntilSentAndEachIsSentOnce() throws Exception {
        // Reported before any server is started.
        AudioDownloadCounter.report(new AudioDownloadCountBean(5, 0, 9, "100", "hq", "a1", 1), true);
        try (StubServer unreachable = new StubServer()) {
            AudioDownloadCounter.report(new AudioDownloadCountBean(6, 0, 9, "150", "hq", "a1", 1), false);
            // Waits until this server has seen two requests and two count records are stored, so
            // both counts reached it yet stayed in the database.
            waitFor(() -> unreachable.seen.size() == 2 && DataSupport.findAll(AudioDownloadCountBean.class).size() == 2);
        }
        try (StubServer server = VideoBackend.start()) {
            // With VideoBackend running, these reports must also clear the stored counts: the wait
            // needs three or more requests and an empty table.
            AudioDownloadCounter.report(new AudioDownloadCountBean(5, 1, 9, "200", "hq", "a1", 1), false);
            AudioDownloadCounter.report(new AudioDownloadCountBean(7, 1, 9, "300", "hq", "a1", 1), false);
            waitFor(() -> server.seen.size() >= 3 && DataSupport.findAll(AudioDownloadCountBean.class).isEmpty());
            // A pause before reading, so any repeated send would already show up in seen.
            Thread.sleep(200);
            List<String> reports = new ArrayList<>();
            for (StubServer.Request request : server.seen) {
                // Each request body is JSON; audioId is used as it is and time is read as a
                // string.
                reports.add(new JsonParser().parse(request.body).getAsJsonObject().get("audioId") + ":"
                        + new JsonParser().parse(request.body).getAsJsonObject().get("time").getAsString());
            }
            Collections.sort(reports);
            // Three audios and three requests: audio 5's stored time "100" is never sent, and only
            // its later "200" arrives.
            assertEquals("[5:200, 6:150, 7:300]", reports.toString());
        }
    }

    private void startVideo(int id, String token) {
        // Id 42 gets "hd" and any other id gets "sd", which decides which media path the download
        // asks the server for.
        VideoDownloadPolicyStore.savePolicy(new VideoItemDownloadPolicyBean(id, "p" + id, id == 42 ? "hd" : "sd", "vod-key-1", "vod-secret-1"));
        VideoDetailBean video = new VideoDetailBean();
        video.setVideoId(id);
        video.setVideoToken(token);
        VideoDownloadHelper.startDownload(context, video, messages::add);
    }

    private static AudioDownloadPolicyBean audioPolicy(int id) {
        AudioDownloadPolicyBean policy = new AudioDownloadPolicyBean();
        policy.setAudioId(id);
        policy.setRateKey("hq");
        policy.setPolicyId("a1");
        policy.setAudioAlbumId(9L);
        return policy;
    }

    /**
     * null while the manager has no record for the id.
     */
    private static State state(String id) {
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(id);
        return info == null ? null : info.getState();
    }

    /** The states that the download's events told, each run of equal ones once. */
    private String states(String id) {
        List<String> states = new ArrayList<>();
        for (String event : events) {
            String state = event.substring(event.indexOf(':') + 1);
            if (event.startsWith(id + ":") && (states.isEmpty() || !states.get(states.size() - 1).equals(state))) {
                states.add(state);
            }
        }
        return states.toString();
    }

    private static String ids(DownloadInfo.Type type) {
        List<String> ids = new ArrayList<>();
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadInfoList(type)) {
            ids.add(info.getSourceId());
        }
        return ids.toString();
    }

    /** As a new process: the manager is made again from the database. */
    private static void restart() throws ReflectiveOperationException {
        // Clears the private static field so the next getInstance makes a fresh manager; the
        // server, the EventBus registration and the files stay as they are.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main thread's messages until the condition holds. */
    private static void drive(BooleanSupplier condition) throws InterruptedException {
        // A 10-second limit; the assertion after the loop fails the test if the condition never
        // held.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end && sleep());
        assertTrue(condition.getAsBoolean());
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(10);
        return true;
    }

    /**
     * Polls without turning the main looper, for work that finishes on other threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The server's media files, the held one answered only once the latch is counted down (or after 20 s). */
    public static CountDownLatch holdBack(StubServer server, String held) {
        CountDownLatch answer = new CountDownLatch(1);
        // Replaces how the server answers file paths for the rest of this server's life.
        server.files(path -> {
            try {
                // Other paths wait 0 seconds and are served at once; the held path is served
                // anyway after 20 seconds, because await returns when its timeout runs out.
                answer.await(path.equals(held) ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return VideoBackend.media(path);
        });
        return answer;
    }
}
