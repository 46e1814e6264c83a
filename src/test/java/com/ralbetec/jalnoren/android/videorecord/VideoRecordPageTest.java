/*
 * Opens the recently played page through the home tab's history button, after seeding video
 * records (some with cache or download files) and audio records, and checks the lists, taps, edit
 * mode and deletes. open() sets the shared controller and page fields that every view helper
 * reads, so it must run after the seeding and before any assertion. tap() and settle() idle the
 * main looper for 100 ms after each action, so posted list updates land before the next check. The
 * audio test binds the music service through the MediaSessionHost shadows listed in @Config.
 */
package com.ralbetec.jalnoren.android.videorecord;

import static com.ralbetec.jalnoren.android.audio.MediaSessionHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.audio.MediaSessionHost;
import com.ralbetec.jalnoren.android.audio.MusicService;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.videoplay.VideoPlayActivity;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The recently played page, opened by the home tab's history button: its video list from the play
 * history (single videos only when cached or downloaded, one row per album), its audio list from
 * the music service, and the manage button's edit mode on each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class VideoRecordPageTest {
    private static final String EMPTY = "还没有播放记录哦！赶紧去观看吧";
    // Set by open(); the view helpers fail if it has not run.
    private ActivityController<VideoRecordActivity> controller;
    private VideoRecordActivity page;

    @Test
    public void videosNewestFirstOneRowPerAlbumEachTapPlaysAndBackCloses() throws Exception {
        // Of the five records, the album topic 7 shows once, as its newer record 702 (date 300),
        // and 903 is left out because it has no cache or download file. The rest sort by date
        // descending: 902 (400), 702 (300), 901 (200).
        played(7, 3, "动物儿歌", 701, "小兔子乖乖", 100);
        played(7, 3, "动物儿歌", 702, "两只老虎", 300);
        cached(played(0, 0, null, 901, "洗手歌", 200));
        downloaded(played(0, 0, null, 902, "刷牙歌", 400));
        played(0, 0, null, 903, "没有文件", 500);
        open();

        assertEquals("最近播放", text(page.getToolbarTitleView()));
        TabLayout tabs = page.findViewById(R.id.tl_video_audio_record);
        assertEquals("视频 音频", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        assertEquals("管理", manage());
        assertEquals("[刷牙歌, 两只老虎, 洗手歌]", rows(R.id.record_rv_video, R.id.record_tv_video_name).toString());
        // The last row hides its divider.
        assertEquals(View.GONE, row(R.id.record_rv_video, 2).findViewById(R.id.record_divider).getVisibility());

        // The album row opens the player with the album's column, topic and name. The single
        // downloaded video opens it with a one-item play list.
        tap(row(R.id.record_rv_video, 1));
        Intent album = startedPlayer();
        assertEquals("3 7 动物儿歌", album.getIntExtra("column_id", 0) + " " + album.getIntExtra("topic_id", 0)
                + " " + album.getStringExtra("album_name"));
        tap(row(R.id.record_rv_video, 0));
        @SuppressWarnings("unchecked")
        List<VideoDetailBean> playList = (List<VideoDetailBean>) startedPlayer().getSerializableExtra("play_list");
        assertEquals("1 902 刷牙歌", playList.size() + " " + playList.get(0).getVideoId() + " " + playList.get(0).getVideoName());

        tap(page.getToolbarLeftView());
        assertTrue(page.isFinishing());
    }

    @Test
    public void editModeDeletesAnAlbumWithAllItsRecordsAndDeletingAllAsksFirst() throws Exception {
        played(7, 3, "动物儿歌", 701, "小兔子乖乖", 100);
        played(7, 3, "动物儿歌", 702, "两只老虎", 300);
        cached(played(0, 0, null, 901, "洗手歌", 200));
        open();

        // Edit mode turns the manage button into "取消" and shows the action bar.
        tap(page.getToolbarRightView());
        assertEquals("取消", manage());
        assertEquals(View.VISIBLE, in(R.id.record_rv_video, R.id.record_ll_action).getVisibility());
        // Row 0 is the album row; deleting it removes both album records, leaving only 901 in the
        // DAO, and leaves edit mode.
        tap(row(R.id.record_rv_video, 0));
        tap(in(R.id.record_rv_video, R.id.record_tv_delete));
        assertEquals("[洗手歌]", rows(R.id.record_rv_video, R.id.record_tv_video_name).toString());
        assertEquals(1, VideoRecordDao.queryAll().size());
        assertEquals("管理", manage());

        tap(page.getToolbarRightView());
        // Select-all then delete asks for confirmation: the negative button keeps the record, the
        // positive one deletes everything. The empty page then hides the list and the manage
        // button.
        tap(in(R.id.record_rv_video, R.id.record_tv_select));
        tap(in(R.id.record_rv_video, R.id.record_tv_delete));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, VideoRecordDao.queryAll().size());
        tap(in(R.id.record_rv_video, R.id.record_tv_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, VideoRecordDao.queryAll().size());
        assertFalse(page.findViewById(R.id.record_rv_video).isShown());
        assertEquals(View.GONE, page.getToolbarRightView().getVisibility());

        // a video played meanwhile is listed when the page shows again, and the list replaces the empty view
        cached(played(0, 0, null, 904, "拍手歌", 600));
        // Pausing and resuming reloads the list, so a record saved meanwhile appears.
        controller.pause().resume();
        settle();
        assertTrue(page.findViewById(R.id.record_rv_video).isShown());
        assertEquals("[拍手歌]", rows(R.id.record_rv_video, R.id.record_tv_video_name).toString());
    }

    @Test
    public void audioNewestFirstPlaysFromItsQueueAndDeletesItsRecord() throws Exception {
        // The audio list comes from the music service, so it is bound before the page opens.
        MediaSessionHost.bind(Robolectric.setupService(MusicService.class));
        heard(1201, "小熊睡觉", "tk1201");
        // The one-second pause separates the two saves, and the list expects the later one (月亮船)
        // first.
        SystemClock.sleep(1000);
        heard(1202, "月亮船", "tk1202");
        try (StubServer server = VideoBackend.start()) {
            open();
            ((TabLayout) page.findViewById(R.id.tl_video_audio_record)).getTabAt(1).select();
            // Audio rows arrive asynchronously from the service, so the test waits for both.
            waitFor(() -> rows(R.id.record_rv_audio, R.id.record_tv_audio_name).size() == 2);
            settle();
            assertEquals("[月亮船, 小熊睡觉]", rows(R.id.record_rv_audio, R.id.record_tv_audio_name).toString());
            // A play length of 5 is shown as "00:05".
            assertEquals("00:05", text(row(R.id.record_rv_audio, 0).findViewById(R.id.record_tv_audio_time)));
            assertEquals(View.GONE, row(R.id.record_rv_audio, 1).findViewById(R.id.record_audio_divider).getVisibility());
            assertEquals("管理", manage());

            // Tapping an audio row plays it through its queue; the mini player's title confirms
            // it.
            tap(row(R.id.record_rv_audio, 0));
            final TextView miniPlayer = page.findViewById(R.id.audio_controls_title);
            waitFor(() -> "月亮船".equals(text(miniPlayer)));

            // In edit mode the mini player is hidden.
            tap(page.getToolbarRightView());
            assertEquals(View.VISIBLE, in(R.id.record_rv_audio, R.id.record_ll_action).getVisibility());
            assertFalse(miniPlayer.isShown());
            // Row 1 is 1201; its record is gone when queried by id, album 12 and page key.
            tap(row(R.id.record_rv_audio, 1));
            tap(in(R.id.record_rv_audio, R.id.record_tv_delete));
            assertEquals("[月亮船]", rows(R.id.record_rv_audio, R.id.record_tv_audio_name).toString());
            assertNull(AudioRecordDao.query(1201, 12, "page_home_column12"));
            assertEquals(1, AudioRecordDao.queryAll().size());
        }
    }

    @Test
    public void theListsMadeAgainByThePagerStillEdit() throws Exception {
        cached(played(0, 0, null, 901, "洗手歌", 200));
        open();
        FragmentManager lists = page.getSupportFragmentManager();
        // Detaching and attaching each fragment rebuilds its views the way the pager does. Edit
        // mode must still reach the rebuilt list's action bar.
        for (Fragment list : lists.getFragments()) {
            lists.beginTransaction().detach(list).commitNow();
            lists.beginTransaction().attach(list).commitNow();
        }
        settle();
        tap(page.getToolbarRightView());
        assertEquals(View.VISIBLE, in(R.id.record_rv_video, R.id.record_ll_action).getVisibility());
    }

    private void open() {
        controller = HistoryButton.tap();
        page = controller.get();
        settle();
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    private void settle() {
        // Idling the main looper for 100 ms runs the page's posted work, such as list loads and
        // adapter updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static VideoRecordBean played(int topicId, int columnId, String albumName, int videoId, String name, long date) {
        VideoRecordBean record = new VideoRecordBean();
        record.setTopicId(topicId);
        record.setColumnId(columnId);
        record.setAlbumName(albumName);
        record.setVideoId(videoId);
        record.setVideoName(name);
        // The token follows the "tok" + id pattern.
        record.setVideoToken("tok" + videoId);
        record.setDate(date);
        VideoRecordDao.save(record);
        return record;
    }

    private static void cached(VideoRecordBean record) throws IOException {
        File file = file("cache" + record.getVideoId());
        // The cache bean stores the file's real path and length (100 bytes from file()).
        VideoCacheDao.save(new VideoCacheBean(record.getVideoId(), record.getVideoName(), null, 1, "hd",
                file.getPath(), file.length(), 1));
    }

    private static void downloaded(VideoRecordBean record) throws IOException {
        DownloadInfo info = new DownloadInfo(DownloadInfo.Type.VIDEO, String.valueOf(record.getVideoId()), "http://vod1.example/f.mp4");
        // addDownload must accept the info, otherwise the record would be treated as having no
        // file.
        assertTrue(DownloadManager.getInstance().addDownload(info, file("download" + record.getVideoId())));
    }

    private static File file(String name) throws IOException {
        // Writes 100 zero bytes in the cache directory, so each record has an existing file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return file;
    }

    private static void heard(int audioId, String name, String token) {
        AudioRecordBean record = new AudioRecordBean();
        record.setAudioId(audioId);
        record.setName(name);
        record.setAlbumId(12);
        record.setAlbumName("晚安故事");
        record.setPlayLen(5);
        record.setAudioBelongPage("page_home_column12");
        record.setAudioToken(token);
        // The record's page key and queue string are the same value used by AudioRecordDao.query
        // in the delete check.
        record.setAudioBelongPlayQueueBeanString("page_home_column12");
        AudioRecordDao.save(record);
    }

    private String manage() {
        View manage = page.getToolbarRightView();
        // Returns "hidden" instead of the text when the button is not visible, so one assertion
        // covers both cases.
        return manage.getVisibility() == View.VISIBLE ? text(manage) : "hidden";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view of the list's page (both pages have the edit bar's ids). */
    private View in(int list, int id) {
        // Searches from the list's parent rather than from the page, because both lists' pages
        // share the edit bar's ids.
        return ((View) page.findViewById(list).getParent()).findViewById(id);
    }

    /** The list's rows (not its footer). */
    private View row(int list, int index) {
        RecyclerView rv = page.findViewById(list);
        // Returns null for positions that are not laid out.
        return rv.getLayoutManager().findViewByPosition(index);
    }

    private List<String> rows(int list, int textId) {
        RecyclerView rv = page.findViewById(list);
        List<String> texts = new ArrayList<>();
        // Walks the laid-out children and skips any without the text id, such as the footer. It
        // returns an empty list before the layout manager is set.
        for (int i = 0; rv.getLayoutManager() != null && i < rv.getLayoutManager().getChildCount(); i++) {
            View name = rv.getLayoutManager().getChildAt(i).findViewById(textId);
            if (name != null) {
                texts.add(text(name));
            }
        }
        return texts;
    }

    private Intent startedPlayer() {
        // Takes the next started activity from the queue, so each call checks a different start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void dialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is checked first so the button belongs to the delete-all dialog.
        assertEquals("确定删除全部内容，删除后不可找回哟", shadowOf(dialog).getTitle().toString());
        tap(dialog.getButton(which));
    }
}
