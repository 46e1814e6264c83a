/*
 * Drives one audio download from start to removal through the OfflineTab helpers, against a stub
 * backend started for this test. The download is started by a direct call to the audio download
 * utility. The test then runs the looper until the audio page lists it, plays it through the
 * media-session shadows named in the config, and deletes it in edit mode. The steps depend on each
 * other in order: the row must be listed before it is tapped, and the download info read before
 * deletion supplies the file path checked afterwards.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.click;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.rows;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.selectable;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.shows;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.tapRow;
import static com.ralbetec.jalnoren.android.downloadmanager.OfflineTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.ralbetec.jalnoren.android.audio.MediaSessionHost;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.core.service.audio.AudioDownloadUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDownloadPolicyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.StubServer;
import stubserver.VideoBackend;

/**
 * The offline tab's downloaded audio: listed from the music service's download page, reloaded when
 * an audio download finishes, played from the service, the playing row marked, deleted in edit
 * mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Controls.class})
public class OfflineAudioTest {

    @Test
    public void aFinishedAudioDownloadIsListedPlayedMarkedAndDeleted() throws Exception {
        // The backend is opened in try-with-resources so it is closed even when an assertion
        // fails.
        try (StubServer server = VideoBackend.start()) {
            OfflineTab tab = OfflineTab.open();
            tab.selectTab(1);
            VideoDownloadFragment downloads = tab.find(VideoDownloadFragment.class);
            // Inner tab 1 of the local-download page is the audio list, so the audio fragment is
            // only looked up after this select.
            downloads.tl_video_download.getTabAt(1).select();
            VideoDownloadAudioFragment audios = tab.find(VideoDownloadAudioFragment.class);
            waitFor(() -> shows(audios.getView(), "没有本地音频哦，快去下载吧~"));
            // With no audio listed, the manage button is hidden; it reappears once a row exists.
            assertEquals(View.GONE, tab.manageButton().getVisibility());

            // The log is cleared so that the first Umeng entry read below belongs to this
            // download.
            ShadowLog.clear();
            AudioDownloadPolicyBean policy = new AudioDownloadPolicyBean();
            policy.setAudioId(5);
            policy.setAudioName("小熊睡觉");
            policy.setAudioAlbumName("睡前");
            policy.setRateKey("hq");
            policy.setAudioPlayLength("3");
            // The callback is a no-op; completion is observed by polling the list, because the
            // download finishes on other threads.
            AudioDownloadUtil.download(RuntimeEnvironment.getApplication(), policy, message -> {
            });
            waitFor(() -> audios.getItemCount() == 1);
            // A row's visible texts are name, album and file size, in that order.
            assertEquals("[小熊睡觉|睡前|12.00 kB]", rows(audios.rv_video_action).toString());
            assertEquals("管理", tab.manageButton().getText());
            assertTrue(ShadowLog.getLogsForTag("Umeng").get(0).msg.startsWith("p012 {audio_download=5小熊睡觉}"));

            DownloadInfo download = DownloadManager.getInstance().getDownloadInfo("5");
            // ShadowMediaPlayer only plays sources it has been told about; this registers the
            // saved file with a 3000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(download.getFileSavePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            tapRow(audios.rv_video_action, 0);
            waitFor(() -> rows(audios.rv_video_action).toString().contains("播放中"));
            // The session's media id is the audio id set on the policy, so "5" shows the tapped
            // row reached the player.
            assertEquals("5", MediaControllerCompat.getMediaController(tab.host).getMetadata().getDescription().getMediaId());

            click(tab.manageButton());
            assertTrue(selectable(audios.rv_video_action, 0));
            tapRow(audios.rv_video_action, 0);
            // The test checks the result right after the delete tap and never answers a
            // confirmation dialog.
            click(audios.tv_delete);
            assertNull(DownloadManager.getInstance().getDownloadInfo("5"));
            assertFalse(new File(download.getFileSavePath()).exists());
            // Deleting the only row empties the list, which hides the manage button again.
            assertEquals(View.GONE, tab.manageButton().getVisibility());
        }
    }
}
