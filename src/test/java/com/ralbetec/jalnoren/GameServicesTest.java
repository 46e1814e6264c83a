/*
 * Checks three services around the game's start. PluginManager sends game, engine and lifecycle
 * calls to the plugins named in the manifest. DefaultAdLoader lists recommended apps that are not
 * installed. UmengTracker hands each event form to MobclickAgent and writes numbered lines to
 * data.txt. Plugins and the analytics record into GameRun's and MobclickAgent's static lists,
 * which GameRun.launch empties.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.DefaultAdLoader;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.plugin.bbtimer.PluginBBTimer;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The plugin host, the local recommendations and the analytics at the game's start. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Test
    public void manifestPluginsAreCreatedOnceAndGetEveryCallOfTheGameAndTheEngine() throws Exception {
        // The plugin_test meta-data entry names GameRun.Plugin, so a recording plugin is created
        // from the manifest data.
        App.get().metaData.putString("plugin_test", GameRun.Plugin.class.getName());
        ActivityController<Main> controller = GameRun.launch();
        Main game = controller.get();
        PluginManager manager = PluginManager.getInstance();
        LifecycleComponent timer = manager.getPlugin(PluginBBTimer.class.getName());
        assertTrue(timer instanceof PluginBBTimer);

        List<String> done = new CopyOnWriteArrayList<>();
        // The three engine dispatches run on the GL thread, and done gets its entry last, so await
        // returns only after all three have run.
        game.runOnGLThread(() -> {
            manager.dispatchWelcomeScene();
            manager.dispatchGameplayScene();
            manager.dispatchKeyChainInit();
            done.add("engine");
        });
        GameRun.await(done, 1);
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        game.onActivityResult(5, Activity.RESULT_OK, null);
        // pause then stop, finish before destroy, in the order the expected list gives.
        controller.pause().stop();
        game.finish();
        controller.destroy();
        // The list expects each callback exactly once and in call order, so a second create or a
        // repeated dispatch would show up here.
        assertEquals(Arrays.asList("create", "resume", "welcome", "gameplay", "keyChainInit", "permissions 7", "result 5",
                "pause", "stop", "finish", "destroy"), GameRun.Plugin.calls);
        // The same instance after all calls shows the timer plugin was not created again.
        assertSame(timer, manager.getPlugin(PluginBBTimer.class.getName()));
    }

    @Test
    public void shutDownRecommendationsAreTheAppsNotInstalledWithTheirImage() {
        GameRun.launch();
        List<DefaultDataBean> list = DefaultAdLoader.getInstance().parseShutDownList();
        assertEquals(1, list.size());
        assertEquals("com.example.paint", list.get(0).getAppKey());
        assertEquals("res/img/xx/g/recommend/rec_paint.png", list.get(0).getImage());

        PackageInfo paint = new PackageInfo();
        paint.packageName = "com.example.paint";
        // Once the package is installed through the shadow PackageManager, its entry is expected
        // to drop out, leaving an empty list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paint);
        assertEquals(Collections.emptyList(), DefaultAdLoader.getInstance().parseShutDownList());
    }

    @Test
    public void everyTrackerFormReachesUmengAndDebugLinesAreNumberedIntoANewDataFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File data = new File(Environment.getExternalStorageDirectory(), "data.txt");
        // An old line is written before launch, and the launch is expected to delete the file, so
        // the new lines start again at 1.
        Files.write(data.toPath(), "0.old line\r\n".getBytes(StandardCharsets.UTF_8));
        // APP_AGE 3 is what reportEventWithAge is expected to add: "onEvent e4 3" and "age:3".
        App.get().metaData.putInt("APP_AGE", 3);
        GameRun.launch();
        assertFalse(data.exists());

        UmengTracker tracker = UmengTracker.getInstance();
        // Counting first skips whatever calls the start itself made.
        int before = MobclickAgent.calls.size();
        tracker.sendEvent("e1");
        tracker.sendEvent("e2", "d2");
        tracker.reportNestedEvent("e3", "d3", "l3");
        tracker.reportEventWithAge("e4", "");
        tracker.reportEventWithDuration("e5", "7", 120);
        tracker.sendEvent("e6", Collections.singletonMap("k", "v"));
        tracker.startPage("p");
        tracker.endPage("p");
        // Eight calls are expected, one per tracker call. e6's map form and the two page calls
        // write no line, so the file holds five.
        GameRun.await(MobclickAgent.calls, before + 8);
        assertEquals(Arrays.asList("onEvent e1", "onEvent e2 d2", "onEvent e3 {d3=l3}", "onEvent e4 3",
                "onEventValue e5 {value=7} 120", "onEvent e6 {k=v}", "onPageStart p", "onPageEnd p"),
                MobclickAgent.calls.subList(before, before + 8));

        // Lines are split on CRLF, the separator the old line was written with too.
        String[] lines = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).split("\r\n");
        String[] expected = {"1.key:e1,", "2.key:e2,eventDescription:d2,", "3.key:e3,2级:d3,3级:l3,", "4.key:e4,age:3,",
                "5.key:e5,eventDescription:value_7,duration:120,"};
        assertEquals(expected.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            // Each line must start with its number and fields followed by "time:"; the time value
            // itself is not checked.
            assertTrue(lines[i], lines[i].startsWith(expected[i] + "time:"));
        }
    }
}
