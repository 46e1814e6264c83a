/*
 * Tests the play-history, audio-record, video-cache, download-policy, download-report and play-URL
 * services against the LitePal database and a local StubServer. Most tests save beans through the
 * static DAO or store methods and read them back, asserting which row a repeated key keeps and in
 * what order lists come. Download reports and URL requests finish on other threads, so the tests
 * wait for them by polling with waitFor or joining with RxJava's blockingFirst.
 */
package com.ralbetec.jalnoren.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadCountBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadCounter;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordDao;
import com.ralbetec.jalnoren.core.service.video.policy.VideoUrlRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The video and audio data services on the database that the process start opens, and against the
 * back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDataServicesTest {

    @Test
    public void playHistoryKeepsOneRecordPerVideoOfAnAlbumAndListsTheLastPlayedFirst() {
        // Arguments are topic, video and date. Video 1 of topic 7 is saved twice, and the second
        // save carries the latest date, 300.
        VideoRecordDao.save(videoRecord(7, 1, 100));
        VideoRecordDao.save(videoRecord(7, 2, 200));
        VideoRecordDao.save(videoRecord(0, 3, 150));
        VideoRecordDao.save(videoRecord(7, 1, 300));
        // Video 1 is listed once, and the list runs from the latest date down: 1 (300), 2 (200), 3
        // (150).
        List<VideoRecordBean> all = VideoRecordDao.queryAll();
        assertEquals("[1, 2, 3]", videoIds(all));
        // get looks a topic up and returns its most recently played record. Topic 8 has none, so
        // it gives null.
        assertEquals(1, VideoRecordDao.get(7).getVideoId());
        assertNull(VideoRecordDao.get(8));

        // After the swap the list is [3, 2, 1]. Reverse natural order puts it back to [1, 2, 3],
        // so the bean's compareTo ranks by ascending date.
        List<VideoRecordBean> shuffled = new ArrayList<>(all);
        Collections.swap(shuffled, 0, 2);
        Collections.sort(shuffled, Collections.reverseOrder());
        assertEquals("[1, 2, 3]", videoIds(shuffled));

        // Deleting video 1's row leaves video 2 (date 200) as topic 7's only record.
        all.get(0).delete();
        assertEquals(2, VideoRecordDao.get(7).getVideoId());

        // The same audio id, album and page are saved twice and kept as one row. A different page
        // adds a second row.
        AudioRecordBean audio = audioRecord("page_home_column2");
        AudioRecordDao.save(audio);
        AudioRecordDao.save(audioRecord("page_home_column2"));
        AudioRecordDao.save(audioRecord("page_download"));
        assertEquals(2, DataSupport.findAll(AudioRecordBean.class).size());
        AudioRecordBean stored = AudioRecordDao.query(5, 9L, "page_home_column2");
        assertEquals("song", stored.getName());
        assertEquals(180, stored.getPlayLen());
        stored.delete();
        assertNull(AudioRecordDao.query(5, 9L, "page_home_column2"));
    }

    @Test
    public void cacheRecordsReplaceTheVideosEarlierOneAndPlayingOneMovesItFirst() {
        // Video 5 is saved twice. Its one row keeps the later save's hd path and 900 length, and
        // video 6, saved last, heads getAll.
        VideoCacheDao.save(new VideoCacheBean(5, "five", "img5", 1, "sd", "/cache/5-sd", 500L, 1000L));
        VideoCacheDao.save(new VideoCacheBean(5, "five", "img5", 1, "hd", "/cache/5-hd", 900L, 2000L));
        VideoCacheDao.save(new VideoCacheBean(6, "six", "img6", 2, "sd", "/cache/6-sd", 600L, 3000L));
        VideoCacheBean five = VideoCacheDao.get(5);
        assertEquals("/cache/5-hd", five.getVideoCachePath());
        assertEquals(900L, five.getVideoFileLength());
        assertEquals(6, VideoCacheDao.getAll().get(0).getVideoId());

        // update moves video 5 to the front without adding a row.
        VideoCacheDao.update(five);
        assertEquals(5, VideoCacheDao.getAll().get(0).getVideoId());
        assertEquals(2, VideoCacheDao.getAll().size());
        five.delete();
        assertNull(VideoCacheDao.get(5));
    }

    @Test
    public void downloadPolicyIsFoundByVideoIdAndAServerPolicyReplacesTheListsOne() {
        // The server's policy sets only the video id, yet it replaces video 9's full list policy,
        // so the id read back is null.
        VideoDownloadPolicyStore.savePolicy(new VideoItemDownloadPolicyBean(9, "list-policy", "hd", "key", "secret"));
        VideoItemDownloadPolicyBean fromServer = new VideoItemDownloadPolicyBean();
        fromServer.setVideoId(9);
        VideoDownloadPolicyStore.savePolicy(fromServer);
        VideoDownloadPolicyStore.savePolicy(new VideoItemDownloadPolicyBean(10, "ten", "sd", "key", "secret"));
        assertNull(VideoDownloadPolicyStore.getPolicy(9).getDownloadPolicyId());
        assertEquals("ten", VideoDownloadPolicyStore.getPolicy(10).getDownloadPolicyId());
        assertNull(VideoDownloadPolicyStore.getPolicy(11));
    }

    @Test
    public void downloadReportsAreKeptUntilTheServerTakesThemAndEachIsSentOnce() throws Exception {
        // The first report is sent outside any server block. The second goes to a bare StubServer,
        // not VideoBackend's, and the test waits for two log entries under the counter's tag. Both
        // reports stay in the table.
        VideoDownloadCounter.report(new VideoDownloadCountBean(0, 4, 0, "100", "hd", "p1"), true);
        try (StubServer unreachable = new StubServer()) {
            VideoDownloadCounter.report(new VideoDownloadCountBean(0, 3, 0, "150", "sd", "p1"), false);
            waitFor(() -> ShadowLog.getLogsForTag("VideoDownloadCounter").size() == 2);
        }
        assertEquals(2, DataSupport.findAll(VideoDownloadCountBean.class).size());

        // With the video back end up, the test waits until the table is empty. Only three requests
        // arrive, and video 4's carries status 1 and time 200, not the stored status 0 and time
        // 100.
        try (StubServer server = VideoBackend.start()) {
            VideoDownloadCounter.report(new VideoDownloadCountBean(0, 4, 1, "200", "hd", "p1"), false);
            VideoDownloadCounter.report(new VideoDownloadCountBean(0, 5, 1, "210", "hd", "p1"), false);
            waitFor(() -> DataSupport.findAll(VideoDownloadCountBean.class).isEmpty());
            assertEquals(3, server.seen.size());
            List<String> reports = new ArrayList<>();
            for (StubServer.Request request : server.seen) {
                JsonObject report = new JsonParser().parse(request.body).getAsJsonObject();
                // videoId and status print as bare JSON numbers. time is read with getAsString so
                // its quotes drop.
                reports.add(report.get("videoId") + ":" + report.get("status") + ":" + report.get("time").getAsString());
            }
            // Sorting is needed because reports may arrive in any order across threads.
            Collections.sort(reports);
            assertEquals("[3:0:150, 4:1:200, 5:1:210]", reports.toString());
        }
    }

    @Test
    public void playUrlComesForASignedRequestAndAWrongSecretIsAnError() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            // The back end builds the URL from the token and the definition once key and secret
            // sign the request. blockingFirst runs the request on the io scheduler and waits for
            // the result.
            assertEquals("http://vod1.example/tok42_hd.mp4", VideoUrlRequester.getInstance().create("p1", "vod-key-1", "vod-secret-1")
                    .requestUrl(42, "hd", "tok42", "p1").subscribeOn(Schedulers.io()).blockingFirst());
            assertEquals("42", server.seen.get(0).param("videoId"));
            try {
                VideoUrlRequester.getInstance().create("p1", "vod-key-1", "wrong")
                        .requestUrl(42, "hd", "tok42", "p1").subscribeOn(Schedulers.io()).blockingFirst();
                throw new AssertionError("a wrongly signed request got a URL");
            } catch (RuntimeException e) {
                // blockingFirst rethrows the failure as a RuntimeException, and its cause carries
                // the back end's message.
                assertEquals("bad sign", e.getCause().getMessage());
            }
        }
    }

    private static VideoRecordBean videoRecord(int topicId, int videoId, long date) {
        VideoRecordBean record = new VideoRecordBean();
        record.setTopicId(topicId);
        record.setVideoId(videoId);
        record.setDate(date);
        return record;
    }

    private static AudioRecordBean audioRecord(String page) {
        AudioRecordBean record = new AudioRecordBean();
        record.setAudioId(5);
        record.setAlbumId(9L);
        record.setName("song");
        record.setPlayLen(180);
        record.setAudioBelongPage(page);
        return record;
    }

    private static String videoIds(List<VideoRecordBean> records) {
        List<Integer> ids = new ArrayList<>();
        for (VideoRecordBean record : records) {
            ids.add(record.getVideoId());
        }
        return ids.toString();
    }

    /**
     * Polls every 20 ms for up to 10 s. The closing assert makes a timeout fail instead of passing
     * unnoticed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
