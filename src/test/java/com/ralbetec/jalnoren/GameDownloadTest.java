/*
 * Runs the APK download flow against Robolectric's DownloadManager, with two shadows filling the
 * gaps the flow needs: a query cursor that yields the int id and the local file name, and a
 * public-dir destination rooted at external storage. The first test asks for an APK from the GL
 * thread with no store present, then walks the flow by hand: it reads the one recorded request,
 * repeats the request, writes the file and broadcasts completion, and finally broadcasts the
 * package install, asserting the toast, the install intent, the deleted file and the analytics
 * events at each step. The second test checks that the developer page opens one activity and that
 * the A023_SDK channel counts a store only once its package is installed.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.download.ApkDownloader;
import com.jalnoren.util.AppMarketUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** APK download and install from the store helper, and the store rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

    /**
     * Robolectric's DownloadManager only records requests; its cursor lacks the id as an int and
     * the local file name, which the system's has (the file name is the destination's path).
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Wraps the shadow's cursor rather than copying it, so row data and movement stay the
         * shadow's and only two column reads change.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The id column is stored as a long; narrowing it with a cast keeps its value
                    // for ids that fit an int.
                    return column == getColumnIndex(DownloadManager.COLUMN_ID) ? (int) getLong(column) : super.getInt(column);
                }

                @Override
                public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : super.getString(column);
                }
            };
        }
    }

    /**
     * Below target Q the system makes any folder of the external storage (a public directory is
     * a folder of it); Robolectric's shadow takes only the standard ones, from another root.
     */
    @Implements(DownloadManager.Request.class)
    public static class Requests extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        /**
         * Returns the real request so that calls chained on the builder keep working.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder is taken under the external storage root with dirType as its name and
            // created before it is used, so the destination file can later be written by the test.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // The destination becomes a file URI under that folder, which is the path the test
            // expects for the APK.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Both shadows must be installed together: the query fix is needed to read the id back, and
     * the request fix is needed for the destination.
     */
    @Test
    @Config(shadows = {Downloads.class, Requests.class})
    public void withoutAStoreTheApkAskedOnTheGlThreadIsDownloadedInstalledReportedAndDeleted() throws Exception {
        Main game = GameRun.launch().get();
        Application app = RuntimeEnvironment.getApplication();
        // Write permission is granted before the request, since the download targets external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the engine's scripts ask on the GL thread
        List<String> asked = new CopyOnWriteArrayList<>();
        game.runOnGLThread(() -> {
            AppMarketUtil.jumpToMarket("http://apps.example/paint.apk", "com.example.paint", "Paint", "8_大全", 1);
            asked.add("paint");
        });
        GameRun.await(asked, 1);
        // The first toast confirms the download was accepted before the download manager is
        // inspected.
        assertEquals("^_^ 准备下载", ShadowToast.getTextOfLatestToast());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one row shows one enqueued request; its id both finds the shadow request and is
        // sent in the completion broadcast.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.parse("http://apps.example/paint.apk"), shadowOf(request).getUri());
        File apk = new File(Environment.getExternalStorageDirectory(), "com.ralbetec.jalnoren/apks/com.example.paint.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // asked again while it runs: a toast, no second download
        ApkDownloader.getInstance().download("http://apps.example/paint.apk", "com.example.paint", "Paint", "8_大全");
        // The repeat request only shows its toast after the looper runs, and the request count
        // stays 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("^_^ 正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // The destination file must exist before completion is broadcast, so two bytes are written
        // to it first.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // Completion for this id starts an install activity with the file URI and the
        // package-archive MIME type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // PACKAGE_ADDED for the same package name triggers the deletion of the APK.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paint")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        // started, downloaded, installing, installed: the events of type 8, the last of its 大全 category
        String[] events = {"104A9E4066991C403CE0B181EC70792E", "BB98D092DCECE1B43D8EF4D8A7008511",
                "9AFE9AC02CE4C5F06EE80AFDFA8E075A", "9EA7A9BE9973E439E7E9EE7993A53229"};
        // Waits for the last of the four events, then checks that all four were logged with the
        // same value.
        GameRun.await(() -> MobclickAgent.calls.contains("onEvent " + events[3] + " 8_大全"));
        for (String event : events) {
            assertTrue(event, MobclickAgent.calls.contains("onEvent " + event + " 8_大全"));
        }

        // a download that finishes after another started is counted under its own type (16, category 1)
        ApkDownloader.getInstance().download("http://apps.example/a.apk", "com.example.a", "A", "16_1_A");
        // The second download gets id + 1, as the next assertion shows; b is started before a
        // completes.
        shadowOf(Looper.getMainLooper()).idle();
        ApkDownloader.getInstance().download("http://apps.example/b.apk", "com.example.b", "B", "16_2_B");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://apps.example/a.apk"), shadowOf(shadowOf(downloads).getRequest(id + 1)).getUri());
        Files.write(new File(apk.getParentFile(), "com.example.a.apk").toPath(), new byte[]{'P', 'K'});
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // The completion events for a carry the value "A", although b was started after it.
        GameRun.await(() -> MobclickAgent.calls.contains("onEvent 333A15A044209678BE5ACE259CB5372A A"));
        assertTrue(MobclickAgent.calls.contains("onEvent 83EF66D866A4CD449DF49E66A2CD20CA A"));
    }

    @Test
    public void developerPageOpensOnceAndTheHuaweiSdkChannelCountsTheHuaweiStore() {
        GameRun.launch();
        Application app = RuntimeEnvironment.getApplication();
        AppMarketUtil.openDeveloperPage("", "5700313618786177705", 7);
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=5700313618786177705"),
                shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());

        // For this channel the market check fails until a package named com.huawei.appmarket is
        // installed, and then it passes.
        App.get().channel = "A023_SDK";
        assertFalse(AppMarketUtil.canOpenMarket());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.huawei.appmarket";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(AppMarketUtil.canOpenMarket());
    }
}
