/*
 * Checks the requests the game makes at its start, and what it stores from the answers, against
 * StubServer, whose seen list holds each request's path and params. Most tests open GameBackend's
 * server in try-with-resources, launch through GameRun with recording plugins under the ad plugin
 * names, and await a plugin call or key that marks the start's work as done. They then read prefs,
 * KeyChainStore or KeyManager. request() picks out the first seen request at a path.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.manager.ConfigManager;
import com.jalnoren.manager.KeyManager;
import com.jalnoren.pluginnames.PluginClassNames;
import com.jalnoren.util.KeyChainStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubserver.GameBackend;
import stubserver.StubServer;

/** The game's server calls at its start, against the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

    /**
     * The class name the box plugin is registered under; its recording Plugin gets the name
     * PluginJalnorenBox.
     */
    private static final String BOX = "com.jalnoren.plugin.babybusbox.PluginJalnorenBox";

    @Test
    public void startFetchesDomainsAndSwitchesThenStartsTheAdSystem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (StubServer server = GameBackend.start()) {
            GameRun.launch(new Intent(Intent.ACTION_MAIN), PluginClassNames.jalnorenAdPlugin, BOX);
            // Waits, for about 2 s at most, until both calls are recorded.
            GameRun.await(() -> GameRun.Plugin.calls.contains("startUp") && GameRun.Plugin.calls.contains("requestIconLib"));
            assertEquals("{platform=2, channel=A001, app_key=com.ralbetec.jalnoren, version=1.0, lang=en}",
                    request(server, "/api.php/v2/get_all_switch").params.toString());
        }
        // The 13 switch values are read in this order and joined, with "-" for a missing key, so
        // that one string compares them all.
        String[] names = {"banner", "startup_state", "shutdown_state", "infix_state", "welcome_re_state", "game_re_state",
                "push_state", "box_state", "introduction_state", "natural_state", "mv_re_state", "download_state", "pay4ad_state"};
        StringBuilder switches = new StringBuilder();
        for (String name : names) {
            switches.append(App.get().prefs.getString(name, "-"));
        }
        // Position by position: banner, startup, shutdown 1; infix 0; welcome_re, game_re 1; push
        // 0; box, introduction 1; natural 0; mv_re, download, pay4ad 1.
        assertEquals("1110110110111", switches.toString());
        assertEquals("http://beta-res.devserver.example/", KeyChainStore.getInstance().getValue("resource_url"));
        assertEquals("http://beta-zip.devserver.example/", KeyChainStore.getInstance().getValue("zip_url"));
    }

    @Test
    public void overseasChannelStartsTheGoogleAdPluginAndAsksNoKeys() throws Exception {
        // Channel A005 is set before launch; the test expects banner stored as "0" and no
        // get_share_sdk request.
        App.get().channel = "A005";
        try (StubServer server = GameBackend.start()) {
            GameRun.launch(new Intent(Intent.ACTION_MAIN), PluginClassNames.googleAdPlugin);
            GameRun.await(() -> GameRun.Plugin.calls.contains("startUp"));
            assertTrue(GameRun.Plugin.calls.contains("startUp"));
            assertEquals("0", App.get().prefs.getString("banner", "-"));
            // Null from request() means the path was never requested.
            assertNull(request(server, "/api.php/v4/get_share_sdk"));
        }
    }

    @Test
    public void keysComeFromTheFirstEntryAndStoredValuesFillTheEmptyOnes() throws Exception {
        App.get().prefs.edit().putString("wxAppId", "wx-stored").putString("baiduAdAppId", "baidu-ad-stored").apply();
        KeyManager keys = KeyManager.getInstance();
        // Nulling the field lets await tell when the keys have been applied.
        keys.baiduAdAppId = null;
        try (StubServer server = GameBackend.start()) {
            GameRun.launch();
            GameRun.await(() -> keys.baiduAdAppId != null);
            assertEquals("{platform=2, app_key=com.ralbetec.jalnoren}", request(server, "/api.php/v4/get_share_sdk").params.toString());
        }
        // wxAppId is expected from the server's first entry, not the stored value, while
        // baiduAdAppId keeps the stored one.
        assertEquals("wx-demo-0001", keys.wxAppId);
        assertEquals("baidu-ad-stored", keys.baiduAdAppId);
        assertEquals("gdt-demo-native", keys.gdtNativeSecret);
    }

    @Test
    public void failedCallsKeepTheStoredSwitchesAndStillStartTheAdSystem() throws Exception {
        App.get().prefs.edit().putString("banner", "0").apply();
        // A server with no routes, so all three start requests get 404.
        try (StubServer server = new StubServer()) {
            GameRun.launch(new Intent(Intent.ACTION_MAIN), PluginClassNames.jalnorenAdPlugin, BOX);
            GameRun.await(() -> GameRun.Plugin.calls.contains("startUp") && GameRun.Plugin.calls.contains("requestIconLib"));
            assertEquals(3, server.seen.size());
        }
        assertTrue(GameRun.Plugin.calls.containsAll(Arrays.asList("startUp", "requestIconLib")));
        // The failed calls leave the stored "0" in place, and the ad system's startUp and
        // requestIconLib are still expected.
        assertEquals("0", App.get().prefs.getString("banner", "-"));
    }

    @Test
    public void pingGetsTheAnswerAsText() throws Exception {
        GameRun.launch();
        try (StubServer server = GameBackend.start()) {
            ConfigManager.getInstance().pingUrl("http://beta.api.devserver.example/api.php/v3/resource_url");
            ConfigManager.getInstance().pingUrl("http://beta.api.devserver.example/missing");
            // Waits for two log messages starting with "on", one for each ping.
            GameRun.await(() -> ShadowLog.getLogsForTag("com.ralbetec.jalnoren").stream()
                    .filter(log -> log.msg.startsWith("on")).count() >= 2);
        }
        assertTrue(ShadowLog.getLogsForTag("com.ralbetec.jalnoren").stream().anyMatch(log -> "onSuccess".equals(log.msg)));
        assertTrue(ShadowLog.getLogsForTag("com.ralbetec.jalnoren").stream().anyMatch(log -> "onFail".equals(log.msg)));
    }

    /**
     * Returns the first seen request whose path matches exactly, or null when there is none.
     */
    private static StubServer.Request request(StubServer server, String path) {
        return server.seen.stream().filter(request -> request.path.equals(path)).findFirst().orElse(null);
    }
}
