/*
 * Checks the game's utility singletons on Robolectric's Android: KeyChainStore's file storage and
 * its reads after clearing, JsonUtils escaping, NotificationHelper's notification and what its tap
 * does, and SoundManager's ids, failed loads, pause and resume. Each test except the JSON one
 * launches the game first. Results are read from the written files, the shadow notification
 * manager, toasts and the state of each sound.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.jalnoren.res.R;
import com.jalnoren.util.ApiUrls;
import com.jalnoren.util.JsonUtils;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.NotificationHelper;
import com.jalnoren.util.SoundManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** The keychain store, the local notification and the sound player while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void keyChainIsWrittenInTheFolderItMakesAndKeepsItsValues() throws Exception {
        GameRun.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // storeDir is a private static field, read by reflection so the test can remove the folder
        // and check that putValue creates it again.
        Field storeDir = KeyChainStore.class.getDeclaredField("storeDir");
        storeDir.setAccessible(true);
        File dir = new File((String) storeDir.get(null));
        // listFiles returns null when the folder does not exist, which the empty array covers;
        // files are deleted first because File.delete fails on a folder that is not empty.
        for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        // Cleared so the log check below sees only entries from this write.
        ShadowLog.clear();

        // a new file: the pay plugin (not in the project) is told only if present, and the file stays
        KeyChainStore.getInstance().putValue("zip_url", "http://zip.example/");
        File file = new File(dir, "b.b");
        // The value is written into b.b as an element named after its key.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<zip_url>http://zip.example/</zip_url>"));
        assertFalse(ShadowLog.getLogsForTag("Test").stream().anyMatch(log -> log.msg.equals("===55555")));
        // what the config writes to the keychain is what the URL table reads
        assertEquals("http://zip.example/", ApiUrls.getZipUrl());
        // After clear the value still reads back, so clear leaves what the file holds.
        KeyChainStore.getInstance().clear();
        assertEquals("http://zip.example/", KeyChainStore.getInstance().getValue("zip_url"));

        // the backup file's value reads back, and reading leaves the file closed
        KeyChainStore.getInstance().saveBackup("zip_url", "http://zip.example/");
        assertEquals("http://zip.example/", KeyChainStore.getInstance().readBackupValue("zip_url"));
        // /proc/self/fd lists each open descriptor of the process; none resolving to b.w shows
        // that readBackupValue closed its stream. The check needs a system with /proc, such as
        // Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(new File(dir, "b.w").getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void mapJsonKeepsQuotesAndBackslashes() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("say \"hi\"", "C:\\dir");
        // The key holds quotes and the value holds a backslash; getting the same string back from
        // org.json shows that both were escaped.
        assertEquals("C:\\dir", new JSONObject(JsonUtils.toJsonString(map)).getString("say \"hi\""));
    }

    @Test
    public void notificationTapOpensTheGameAndShowsItsMessage() throws Exception {
        GameRun.launch();
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.showNotification("休息一下", "已经玩了20分钟", "看看远处吧");
        // Robolectric keeps posted notifications by id, and the helper posts under id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("休息一下", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("已经玩了20分钟", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // FLAG_AUTO_CANCEL makes the notification go away when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Sending the content intent acts as the tap, and the idle lets the activity start and the
        // toast show; the third argument comes back as that toast.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, SplashAct.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("看看远处吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundsKeepTheirOwnIdsAndAFailedLoadLeavesNoPlayerBehind() throws Exception {
        Main game = GameRun.launch().get();
        // Every source reports 1000 ms of length and no preparation delay, so preparing finishes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With ASSERT, any call on a player in the wrong state throws, so the test fails if
        // SoundManager touches a stopped or released player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        SoundManager sounds = SoundManager.getInstance();
        sounds.init(game);
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sound/";

        int rain = sounds.play(dir + "rain.mp3", true);
        int wind = sounds.play(dir + "wind.mp3", true);
        // Stopping rain first means that an id taken from the number of live sounds would repeat
        // wind's id; the assertion below rules that out.
        sounds.stopSound(rain);
        // an asset is named with its folder, as prepareAudio takes it
        int bird = sounds.play("assets/frame/frame_left.png", true);
        assertNotEquals(wind, bird);
        assertTrue(sounds.isPlaying(wind));
        assertTrue(sounds.isPlaying(bird));

        // Preparing this path throws IOException, and the failed sound must not end up playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "missing.mp3"), new IOException("no such file"));
        int missing = sounds.play(dir + "missing.mp3", false);
        assertFalse(sounds.isPlaying(missing));
        // onPause stops the looping wind sound and onResume starts it again.
        sounds.onPause();
        assertFalse(sounds.isPlaying(wind));
        sounds.onResume();
        assertTrue(sounds.isPlaying(wind));
        // stopAll ends every sound, checked here through bird.
        sounds.stopAll();
        assertFalse(sounds.isPlaying(bird));
    }
}
