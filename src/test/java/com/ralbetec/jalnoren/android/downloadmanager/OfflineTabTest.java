/*
 * Exercises the offline tab through the OfflineTab helpers, with each test seeding its own state:
 * cached videos saved through VideoCacheDao, finished downloads registered with DownloadManager,
 * or live downloads against a stub backend. The private helpers at the end build that state. cache
 * writes a 100-byte file and its record, download turns such a file into a finished download and
 * drops the cache record, and start begins a real download. Assertions read what a user would see
 * (row texts, toasts, dialogs, started intents), together with the Umeng log lines and the stores
 * behind the lists.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.click;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.idle;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.rows;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.selectable;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.shows;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.tapRow;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.DownloadModuleTest;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask.State;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The offline tab: its toolbar tabs, storage bar, settings and manage button, the auto-cache list
 * and the downloaded videos, as a user works them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTabTest {

    @Test
    public void theToolbarTabsSwitchTheListsAndTheStorageBarShowsUseAndRoom() {
        // 1000 blocks with 250 free and available means 750 used. At Robolectric's 4096-byte block
        // size that is 3,072,000 bytes used and 1,024,000 left, which show as 3.07 MB and 1.02 MB,
        // and 750/1000 puts the bar at 75.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        OfflineTab tab = OfflineTab.open();
        assertEquals(View.VISIBLE, tab.tabs().getVisibility());
        assertEquals("自动缓存", tab.tabs().getTabAt(0).getText());
        assertEquals("本地下载", tab.tabs().getTabAt(1).getText());
        int bar = ((ColorDrawable) tab.host.findViewById(com.ralbetec.jalnoren.core.R.id.core_title_bar).getBackground()).getColor();
        // Both the tab texts and the manage text must reach a contrast of at least 3:1 against the
        // title bar colour.
        assertTrue("the tab texts and 管理 read on the bar", ColorUtils.calculateContrast(tab.tabs().getTabTextColors().getDefaultColor(), bar) >= 3
                && ColorUtils.calculateContrast(tab.manageButton().getCurrentTextColor(), bar) >= 3);
        ViewPager pager = tab.page.getView().findViewById(R.id.download_vp_video_download_cache);
        ShadowLog.clear();
        tab.selectTab(1);
        assertEquals(1, pager.getCurrentItem());
        tab.selectTab(0);
        assertEquals(0, pager.getCurrentItem());
        // Only switches log an event: the first select goes to tab 1, so no event is logged for
        // tab 0 until the switch back to it.
        assertEquals("[c010 {download_page=点击/切换头部本地下载}, c009 {cache_page=点击/切换头部自动缓存}]", events());

        assertEquals(75, ((ProgressBar) tab.page.getView().findViewById(R.id.download_pb_memory)).getProgress());
        assertEquals("已用3.07 MB / 剩余1.02 MB", ((TextView) tab.page.getView().findViewById(R.id.download_tv_memory)).getText());
    }

    @Test
    public void settingsOpenOnlyForTheRightAnswerAndTheirRouteHasNoPage() {
        OfflineTab tab = OfflineTab.open();
        View settings = tab.host.getToolbarLeftView();
        click(settings);
        // An error of 1 makes the typed sum wrong, so the dialog refuses and shows a toast.
        answer(1);
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        ShadowLog.clear();
        click(settings);
        answer(0);
        // The right answer reaches the router, which logs that /setting/main has no page; no
        // activity is started.
        assertTrue(ShadowLog.getLogsForTag("RouterManager").get(0).msg.contains("no page for /setting/main"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cachedVideosShowOldestFirstAndATapPlaysTheList() throws IOException {
        // The dates are 3000, 1000 and 2000, and the list shows them in ascending date order, so
        // the rows read two, three, one.
        cache(1, "one", 3000L);
        cache(2, "two", 1000L);
        cache(3, "three", 2000L);
        OfflineTab tab = OfflineTab.open();
        RecyclerView list = tab.find(VideoCacheFragment.class).rv_video_action;
        assertEquals("[two|100 B, three|100 B, one|100 B]", rows(list).toString());

        // Tapping the second row passes pos 1 and the whole list in shown order, [2, 3, 1],
        // instead of a single video.
        tapRow(list, 1);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ralbetec.jalnoren.android.videoplay.VideoPlayActivity", play.getComponent().getClassName());
        assertEquals("自动缓存页", play.getStringExtra("page"));
        assertTrue(play.getBooleanExtra("is_off_line_page", false));
        assertFalse(play.getBooleanExtra("can_play_next", true));
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals("[2, 3, 1]", ids(play));
    }

    @Test
    public void theManageButtonEditsTheShownListAndSelectedRowsAreDeleted() throws IOException {
        File one = cache(1, "one", 1L);
        cache(2, "two", 2L);
        cache(3, "three", 3L);
        // Video 4 becomes a finished download whose cache record is dropped, so it appears only on
        // the local-download tab.
        File four = download(4, "four");
        OfflineTab tab = OfflineTab.open();
        VideoCacheFragment caches = tab.find(VideoCacheFragment.class);
        assertEquals("管理", tab.manageButton().getText());
        assertEquals(View.VISIBLE, tab.manageButton().getVisibility());

        click(tab.manageButton());
        assertEquals("取消", tab.manageButton().getText());
        assertEquals(View.VISIBLE, caches.ll_action.getVisibility());
        // Edit mode shows the select mark on every row, including the last one, at position 2.
        assertTrue(selectable(caches.rv_video_action, 2));
        tapRow(caches.rv_video_action, 0);
        // After one row is selected, the delete button uses the red selector drawable.
        assertEquals(R.drawable.download_video_delete_selector_red, shadowOf(caches.tv_delete.getBackground()).getCreatedFromResId());
        click(caches.tv_select);
        // After tv_select the delete empties the whole list, so that tap covers all three rows and
        // not only the tapped one.
        click(caches.tv_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除选中内容？", shadowOf(confirm).getTitle());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shows(caches.getView(), "还没有视频缓存哦"));
        assertTrue(VideoCacheDao.getAll().isEmpty());
        assertFalse(one.exists());
        // An empty list hides the manage button; the video tab below brings it back as 管理.
        assertEquals(View.GONE, tab.manageButton().getVisibility());

        tab.selectTab(1);
        VideoDownloadVideoFragment videos = tab.find(VideoDownloadVideoFragment.class);
        assertEquals("管理", tab.manageButton().getText());
        click(tab.manageButton());
        assertTrue(selectable(videos.rv_video_action, 0));
        tapRow(videos.rv_video_action, 0);
        // The check follows the delete tap directly, with no confirmation step on this list.
        click(videos.tv_delete);
        assertNull(DownloadManager.getInstance().getDownloadInfo("4"));
        assertFalse(four.exists());
        assertEquals(View.GONE, tab.manageButton().getVisibility());
    }

    @Test
    public void selectedCachesMoveToTheDownloads() throws Exception {
        cache(1, "one", 1L);
        // Record 2 points at "/none" with size Long.MIN_VALUE, so moving it must fail. Its date of
        // 2 places it second, after one.
        VideoCacheDao.save(new VideoCacheBean(2, "two", null, 1, "hd", "/none", Long.MIN_VALUE, 2L));
        OfflineTab tab = OfflineTab.open();
        VideoCacheFragment caches = tab.find(VideoCacheFragment.class);
        click(tab.manageButton());
        click(caches.tv_move_download);
        // Moving with nothing selected only shows a toast.
        assertEquals("请先选中视频", ShadowToast.getTextOfLatestToast());

        tapRow(caches.rv_video_action, 1);
        click(caches.tv_move_download);
        // The move runs off the main thread, so the test polls for the toast.
        waitFor(() -> "缓存文件错误".equals(ShadowToast.getTextOfLatestToast()));
        click(tab.manageButton());
        tapRow(caches.rv_video_action, 0);
        click(caches.tv_move_download);
        waitFor(() -> "已移动到我的下载".equals(ShadowToast.getTextOfLatestToast()));
        // Only the moved video leaves the cache list; two stays because its move failed.
        assertTrue(rows(caches.rv_video_action).toString().startsWith("[two|"));
        assertNull(VideoCacheDao.get(1));
        // The moved video is registered under its id as an already successful download.
        assertEquals(State.SUCCESS, DownloadManager.getInstance().getDownloadInfo("1").getState());

        tab.selectTab(1);
        assertEquals("[one|100 B]", rows(tab.find(VideoDownloadVideoFragment.class).rv_video_action).toString());
    }

    @Test
    public void unfinishedDownloadsPauseResumeAndRetryAndFinishedOnesPlayAsAList() throws Exception {
        try (StubServer server = VideoBackend.start()) {
            // The test counts this latch down only after the pause, so until then 42 can stay at
            // 0%.
            CountDownLatch answer = DownloadModuleTest.holdBack(server, "/tok42_hd.mp4");
            start(43, "tok43", 2, "http://vod2.example/gone.mp4");
            // 43 points at a URL the backend does not serve, so it ends in FAILURE before the tab
            // opens.
            waitFor(() -> state("43") == State.FAILURE);
            start(42, "tok42", 1, "http://vod1.example/tok42_hd.mp4");
            waitFor(() -> state("42") == State.STARTED);
            OfflineTab tab = OfflineTab.open();
            tab.selectTab(1);
            RecyclerView list = tab.find(VideoDownloadVideoFragment.class).rv_video_action;
            // An unfinished row shows its state text in place of a size: progress while running, a
            // retry hint after failure.
            assertEquals("[v42|下载中 0%, v43|下载失败，点击重试]", rows(list).toString());

            tapRow(list, 0);
            // Tapping a running row cancels it; the row then offers to continue.
            assertEquals(State.CANCELLED, state("42"));
            assertEquals("[v42|已暂停，点击继续, v43|下载失败，点击重试]", rows(list).toString());
            answer.countDown();
            ShadowLog.clear();
            // The first tap resumes 42 and the second retries 43; both must reach SUCCESS, which
            // needs the released latch.
            tapRow(list, 0);
            tapRow(list, 1);
            waitFor(() -> state("42") == State.SUCCESS && state("43") == State.SUCCESS);
            assertEquals("[v42|40.00 kB, v43|24.00 kB]", rows(list).toString());
            assertTrue(events().contains("p012 {song_download=42v42}"));
            // The event key follows the video type: type 1 logs song_download and type 2 logs
            // animation_download, each with the id followed by the name.
            assertTrue(events().contains("p012 {animation_download=43v43}"));

            tapRow(list, 1);
            // Only finished rows play; the intent carries both downloads, with pos 1 for the
            // tapped row.
            Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("本地下载页", play.getStringExtra("page"));
            assertEquals(1, play.getIntExtra("pos", -1));
            assertEquals("[42, 43]", ids(play));
        }
    }

    @Test
    public void theTabMadeAgainByItsPagerStillManagesItsLists() throws IOException {
        cache(1, "one", 1L);
        download(4, "four");
        OfflineTab tab = OfflineTab.open();
        FragmentManager pages = tab.page.getFragmentManager();
        // Detaching and attaching the page makes its view again; commitNow applies each step at
        // once, and idle runs what the new view posts.
        pages.beginTransaction().detach(tab.page).commitNow();
        pages.beginTransaction().attach(tab.page).commitNow();
        idle();
        click(tab.manageButton());
        assertEquals(View.VISIBLE, tab.find(VideoCacheFragment.class).ll_action.getVisibility());
        // This second tap leaves edit mode before switching, so the next tap enters it on the
        // video list.
        click(tab.manageButton());
        tab.selectTab(1);
        click(tab.manageButton());
        assertTrue(selectable(tab.find(VideoDownloadVideoFragment.class).rv_video_action, 0));
    }

    /** A cached video of 100 bytes recorded at the date. */
    private static File cache(int id, String name, long date) throws IOException {
        // Files go in the app cache dir under the id, so each id gets its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        // The recorded size is 100, matching the bytes written, which is why rows read 100 B.
        VideoCacheDao.save(new VideoCacheBean(id, name, null, 1, "hd", file.getPath(), 100L, date));
        return file;
    }

    /** A finished download of 100 bytes; its file. */
    private static File download(int id, String name) throws IOException {
        DownloadInfo info = new DownloadInfo(DownloadInfo.Type.VIDEO, String.valueOf(id), null);
        info.setVideoName(name);
        // The date 0 only fills the record, which is deleted two lines below once the download
        // owns the file.
        File file = cache(id, name, 0L);
        DownloadManager.getInstance().addDownload(info, file);
        VideoCacheDao.get(id).delete();
        // The path is read from the info after addDownload, since the download keeps its file at
        // its own save path, which the tests check.
        return new File(info.getFileSavePath());
    }

    private static void start(int id, String token, int type, String url) {
        DownloadInfo info = new DownloadInfo(DownloadInfo.Type.VIDEO, String.valueOf(id), url);
        info.setVideoName("v" + id);
        info.setVideoToken(token);
        info.setVideoType(type);
        // The second argument is null because the tests follow progress by polling state and not
        // through a listener.
        DownloadManager.getInstance().startDownload(info, null);
    }

    private static State state(String id) {
        return DownloadManager.getInstance().getDownloadInfo(id).getState();
    }

    @SuppressWarnings("unchecked")
    private static String ids(Intent play) {
        List<Integer> ids = new ArrayList<>();
        // The play list extra is a serialized List<VideoDetailBean>, hence the unchecked cast.
        for (VideoDetailBean video : (List<VideoDetailBean>) play.getSerializableExtra("play_list")) {
            ids.add(video.getVideoId());
        }
        return ids.toString();
    }

    /** The analytics events logged, without the agent's state. */
    private static String events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            // Each message is cut after its first '}', so "c010 {download_page=…} plus the agent's
            // state" keeps only the event and its map.
            events.add(item.msg.substring(0, item.msg.indexOf('}') + 1));
        }
        return events.toString();
    }

    /** Answers the parents' check with its sum plus the error. */
    private static void answer(int error) {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) ((ViewGroup) shown.findViewById(android.R.id.custom)).getChildAt(0);
        // The dialog's first child holds text of the form "a + b = ?"; find must match, or group
        // throws.
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+) = \\?").matcher(((TextView) layout.getChildAt(0)).getText());
        sum.find();
        ((EditText) layout.getChildAt(1)).setText(String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)) + error));
        click(shown.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
