/*
 * Checks the engine-facing static bridges against a table in which each row holds a Callable that
 * invokes one bridge, the "Class.method[args]" string its plugin should record, the answer
 * expected with the plugins registered, and the answer expected without them. One test launches
 * with every plugin in PLUGINS registered, runs the rows one by one and compares
 * GameRun.Plugin.named and the answer for each row. A second test launches bare and expects only
 * the fallback answers, with no plugin call recorded. A third sets the stored banner value and the
 * channel before driving BannerBridge, then checks the order in which the banner networks receive
 * the add and the remove calls.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.manager.AdViewManager;
import com.jalnoren.plugin.AdroiBridge;
import com.jalnoren.plugin.BannerBridge;
import com.jalnoren.plugin.CameraBridge;
import com.jalnoren.plugin.DownloadBridge;
import com.jalnoren.plugin.GoogleVendingBridge;
import com.jalnoren.plugin.HuaweiDrmBridge;
import com.jalnoren.plugin.InMobiBridge;
import com.jalnoren.plugin.JalnorenBoxBridge;
import com.jalnoren.plugin.JalnorenPushBridge;
import com.jalnoren.plugin.KidozBridge;
import com.jalnoren.plugin.LoopmeBridge;
import com.jalnoren.plugin.MscBridge;
import com.jalnoren.plugin.NotificationBridge;
import com.jalnoren.plugin.OnlineVideoBridge;
import com.jalnoren.plugin.OppoAdBridge;
import com.jalnoren.plugin.ParentCenterBridge;
import com.jalnoren.plugin.PayBridge;
import com.jalnoren.pluginnames.PluginClassNames;
import com.jalnoren.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The engine-facing bridges with their plugins registered and without. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgesTest {

    /** The plugins the bridges below reach, under the class names the bridges use. */
    private static final String[] PLUGINS = {PluginClassNames.adroiPlugin, PluginClassNames.cameraPlugin,
            PluginClassNames.downloadPlugin, PluginClassNames.vendingPlugin, PluginClassNames.inMobiPlugin,
            PluginClassNames.jalnorenBoxPlugin, PluginClassNames.kidozPlugin, PluginClassNames.loopmePlugin,
            PluginClassNames.mscPlugin, PluginClassNames.notificationPlugin, PluginClassNames.onLineVideoPlugin,
            PluginClassNames.oppoAdPlugin, PluginClassNames.parentCenterPlugin, PluginClassNames.payPlugin,
            PluginClassNames.jalnorenPushPlugin};

    /**
     * Wraps a void bridge call as a Callable that returns null, so void and value-returning
     * bridges share one table and their null expectations compare directly.
     */
    private static Callable<Object> call(Runnable bridgeCall) {
        return () -> {
            bridgeCall.run();
            return null;
        };
    }

    /** Each bridge call, the call its plugin gets, the answer with the plugin and without it. */
    private static final Object[][] BRIDGES = {
            {call(() -> AdroiBridge.addAd(3)), "PluginBBAdroi.addAd[3]", null, null},
            {call(AdroiBridge::removeAd), "PluginBBAdroi.removeAd[]", null, null},
            {call(() -> InMobiBridge.addAd8(5)), "PluginInMobi.addAd[5]", null, null},
            {call(InMobiBridge::removeAd8), "PluginInMobi.removeAd[]", null, null},
            {call(OppoAdBridge::showInterstitial), "PluginOppoAd.showInterstitial[]", null, null},
            {call(LoopmeBridge::loadVideoAd), "PluginLoopme.loadVideoAd[]", null, null},
            {call(LoopmeBridge::showAdVideo), "PluginLoopme.showAdVideo[]", null, null},
            {call(LoopmeBridge::removeAdVideo), "PluginLoopme.removeAdVideo[]", null, null},
            {(Callable<Object>) KidozBridge::showPanel, "PluginKidoz.showPanel[]", true, false},
            {(Callable<Object>) KidozBridge::hidePanel, "PluginKidoz.hidePanel[]", true, false},
            {(Callable<Object>) KidozBridge::showNativeAd, "PluginKidoz.showNative[]", true, false},
            {(Callable<Object>) CameraBridge::hasCamera2, "PluginCamera.hasCamera[]", true, false},
            {(Callable<Object>) CameraBridge::canSwitchCamera2, "PluginCamera.canSwitchCamera[]", true, false},
            {call(() -> CameraBridge.switchCamera2(1)), "PluginCamera.switchCamera[1]", null, null},
            {(Callable<Object>) CameraBridge::getCameraPosition, "PluginCamera.getCamarePosition[]", 1, -1},
            {(Callable<Object>) CameraBridge::isCameraOpen2, "PluginCamera.isCameraOpen[]", true, false},
            {call(() -> CameraBridge.openCamera2(0)), "PluginCamera.openCamera[0]", null, null},
            {call(CameraBridge::closeCamera2), "PluginCamera.closeCamera[]", null, null},
            {call(CameraBridge::takePhoto), "PluginCamera.photograph[]", null, null},
            {call(() -> DownloadBridge.downloadApp2("k", "/p")), "PluginDownload.downloadApp[k, /p]", null, null},
            {call(() -> DownloadBridge.downloadApk2("u", "/p", ".apk")), "PluginDownload.downloadApk[u, /p, .apk]", null, null},
            {(Callable<Object>) () -> DownloadBridge.getUrlFromServer2("k", 2), "PluginDownload.getUrlFromServer[k, 2]", "http://d/k", ""},
            {call(() -> DownloadBridge.downloadFromServer2("u", "/p", ".zip")), "PluginDownload.downloadFromServer[u, /p, .zip]", null, null},
            {(Callable<Object>) DownloadBridge::getDownloadProcess2, "PluginDownload.getDownloadProcess[]", 50, 0},
            {call(DownloadBridge::pauseDownload2), "PluginDownload.pauseDownload[]", null, null},
            {call(DownloadBridge::resumeDownload2), "PluginDownload.resumeDownload[]", null, null},
            {call(() -> DownloadBridge.unzip2("/z")), "PluginDownload.unzip[/z]", null, null},
            {(Callable<Object>) () -> DownloadBridge.installApk2("/a.apk"), "PluginDownload.installApk[/a.apk]", "com.example.app", "-1"},
            {call(() -> DownloadBridge.installWonderlandApk("/w.apk")), "PluginDownload.installWonderlandApk[/w.apk]", null, null},
            {call(GoogleVendingBridge::checkPurchase), "PluginVending.checkPurchase[]", null, null},
            {call(GoogleVendingBridge::purchase), "PluginVending.purchase[]", null, null},
            {call(GoogleVendingBridge::showVendingView), "PluginVending.showVendingView[]", null, null},
            {call(JalnorenBoxBridge::openLocalBox), "PluginJalnorenBox.openLocalBox[]", null, null},
            {(Callable<Object>) JalnorenBoxBridge::getUninstallApkData, "PluginJalnorenBox.getUninstallApkData[]", "[]", ""},
            {(Callable<Object>) JalnorenBoxBridge::isOpenLocalBox, "PluginJalnorenBox.isOpenLocalBox[]", true, false},
            {call(() -> JalnorenPushBridge.showJalnorenPushAd2("u", "i", "n", "p")),
                    "PluginJalnorenPush.showJalnorenPushAd[u, i, n, p]", null, null},
            {call(MscBridge::start), "PluginMsc.start[]", null, null},
            {call(MscBridge::stop), "PluginMsc.stop[]", null, null},
            {call(NotificationBridge::createNotification), "PluginNotification.createNotification[]", null, null},
            {call(OnlineVideoBridge::prepare), "PluginOnLineVideo.pepare[]", null, null},
            {(Callable<Object>) () -> OnlineVideoBridge.movieExists("m"), "PluginOnLineVideo.existsMovie[m]", true, false},
            {call(OnlineVideoBridge::release), "PluginOnLineVideo.release[]", null, null},
            {call(() -> OnlineVideoBridge.playMovie("m")), "PluginOnLineVideo.playMovie[m]", null, null},
            {call(OnlineVideoBridge::resumeMovie), "PluginOnLineVideo.resumeMovie[]", null, null},
            {call(OnlineVideoBridge::pauseMovie), "PluginOnLineVideo.pauseMovie[]", null, null},
            {call(OnlineVideoBridge::stopMovie), "PluginOnLineVideo.stopMovie[]", null, null},
            {call(() -> OnlineVideoBridge.playMovieTo(900)), "PluginOnLineVideo.playTo[900]", null, null},
            {(Callable<Object>) OnlineVideoBridge::isPlaying, "PluginOnLineVideo.isPlaying[]", true, false},
            {call(() -> OnlineVideoBridge.setVideoSize(1, 2, 3, 4)), "PluginOnLineVideo.setSize[1, 2, 3, 4]", null, null},
            {call(() -> OnlineVideoBridge.playOnlineVideo("v", 8, true, false)),
                    "PluginOnLineVideo.playOnlineVideo[v, 8, true, false]", null, null},
            {call(() -> ParentCenterBridge.showParentCenter("g")), "PluginParentCenter.showParentCenter[g]", null, null},
            {call(ParentCenterBridge::addParentCenterImage), "PluginParentCenter.addParentCenterImage[]", null, null},
            {call(ParentCenterBridge::updateForWeiXin), "PluginParentCenter.update4WeiXin[]", null, null},
            {(Callable<Object>) ParentCenterBridge::showRedHint, "PluginParentCenter.showRedHint[]", true, false},
            {(Callable<Object>) ParentCenterBridge::getUserInfo, "PluginParentCenter.getUserInfoBean[]", GameRun.Plugin.USER, null},
            {(Callable<Object>) ParentCenterBridge::getDeviceList, "PluginParentCenter.getDevicelist[]", GameRun.Plugin.DEVICES, null},
            {call(() -> ParentCenterBridge.toLogin("1")), "PluginParentCenter.toLogin[1]", null, null},
            {call(ParentCenterBridge::updateUser), "PluginParentCenter.updateUser[]", null, null},
            {call(() -> ParentCenterBridge.offDevice("1", "p", "d", "c")), "PluginParentCenter.offDevice[1, p, d, c]", null, null},
            {(Callable<Object>) ParentCenterBridge::needDownLoadZip, "PluginParentCenter.needDownLoadZip[]", true, false},
            {(Callable<Object>) ParentCenterBridge::getBrushPath, "PluginParentCenter.getBrushPath[]", "brush/", null},
            {(Callable<Object>) ParentCenterBridge::getEatPath, "PluginParentCenter.getEatPath[]", "eat/", null},
            {(Callable<Object>) ParentCenterBridge::getSiestaPath, "PluginParentCenter.getSiestaPath[]", "siesta/", null},
            {(Callable<Object>) ParentCenterBridge::getSittingPath, "PluginParentCenter.getSittingPath[]", "sitting/", null},
            {(Callable<Object>) ParentCenterBridge::isLoggedIn, "PluginParentCenter.isLogin[]", true, false},
            {(Callable<Object>) ParentCenterBridge::openBabyAlarm, "PluginParentCenter.openBabyAlarm[]", true, false},
            {(Callable<Object>) ParentCenterBridge::openSittingTip, "PluginParentCenter.openSittingTip[]", true, false},
            {(Callable<Object>) ParentCenterBridge::getBabyAge, "PluginParentCenter.getBabyAge[]", 4, -1},
            {(Callable<Object>) PayBridge::isPaid, "PluginPay.isPaid[]", true, false},
            {(Callable<Object>) PayBridge::removeKeys, "PluginPay.removeKeys[]", true, false},
            // static calls by class name: no class of these plugins is in the project
            {(Callable<Object>) PayBridge::getPayTime, null, "", ""},
            {call(PayBridge::showRemoveBanner), null, null, null},
            {call(() -> PayBridge.showPayActivity("1")), null, null, null},
            {call(HuaweiDrmBridge::checkHuaweiDrm), null, null, null},
            {(Callable<Object>) GoogleVendingBridge::hasPurchased, null, false, false},
    };

    /**
     * A row's string pins the exact method name the plugin receives, which can differ from the
     * bridge's own name: ParentCenterBridge.updateForWeiXin must arrive as "update4WeiXin" and
     * isLoggedIn as "isLogin". Arguments are listed comma-separated in brackets, e.g.
     * downloadApp2("k", "/p") gives "PluginDownload.downloadApp[k, /p]".
     */
    @Test
    public void everyBridgeCallsItsRegisteredPluginByTheExactName() throws Exception {
        // Only plugin registration matters here, so the launched activity is not fetched.
        GameRun.launch(new Intent(Intent.ACTION_MAIN), PLUGINS);
        for (Object[] bridge : BRIDGES) {
            // Cleared before each row so that a row sees only its own calls; a bridge that reached
            // its plugin twice, or not at all, fails the single-entry comparison.
            GameRun.Plugin.named.clear();
            Object answer = ((Callable<?>) bridge[0]).call();
            // Rows with no call string are the bridges that call a plugin class statically by
            // name; they reach no registered plugin, so nothing may be recorded.
            assertEquals(bridge[1] == null ? Collections.emptyList() : Collections.singletonList(bridge[1]), GameRun.Plugin.named);
            // The call string labels any failure ("null" for the static rows). Answers compare
            // with equals, so a boxed type must match too: getCameraPosition must give Integer 1,
            // and getUserInfo must give the very object GameRun.Plugin.USER or one equal to it.
            assertEquals(String.valueOf(bridge[1]), bridge[2], answer);
        }
    }

    @Test
    public void everyBridgeAnswersItsDefaultWithoutItsPlugin() throws Exception {
        // Without plugins, every bridge falls back to its own default: false, -1, 0, an empty
        // string or null, and installApk2 gives the string "-1" while getCameraPosition gives the
        // int -1.
        GameRun.launch();
        for (Object[] bridge : BRIDGES) {
            // The same call string serves only as the failure label here, since no call is
            // expected at all.
            assertEquals(String.valueOf(bridge[1]), bridge[3], ((Callable<?>) bridge[0]).call());
        }
        // Checked once, after every row, and never cleared in this test, so the list must be empty
        // right after launch and stay empty through all rows.
        assertEquals(Collections.emptyList(), GameRun.Plugin.named);
    }

    /**
     * Channel A016 with the stored banner value "2" gives an asymmetric fan-out: addAd(48) reaches
     * five networks in a fixed order, leaving out PluginBanner and PluginMango, while removeAd
     * reaches all seven, starting with those two.
     */
    @Test
    public void bannerOnA016GoesToEveryNetworkAndRemovalClearsThemAll() {
        String[] networks = {PluginClassNames.bannerPlugin, PluginClassNames.plugin360, PluginClassNames.baiduAdPlugin,
                PluginClassNames.baiduAppxPlugin, PluginClassNames.lenovoAdPlugin, PluginClassNames.oppoAdPlugin,
                PluginClassNames.mangoPlugin};
        // The launch registers all seven banner networks by the class names the bridge uses.
        GameRun.launch(new Intent(Intent.ACTION_MAIN), networks);
        // Cleared after the launch, so indices 0 to 4 hold the add calls and index 5 onward the
        // remove calls.
        GameRun.Plugin.named.clear();
        // Both the stored banner value and the channel are set before the bridge calls, which all
        // the later expectations depend on.
        PrefUtil.putString("banner", "2");
        App.get().channel = "A016";
        BannerBridge.addAd(48);
        BannerBridge.removeAd();
        // The stored value "2" shows up as the ad type held by AdViewManager after the calls.
        assertEquals(2, AdViewManager.getInstance().getAdType());
        List<String> added = new ArrayList<>();
        // Builds the expected add calls in order by suffixing ".addAd[48]" to each network's short
        // name, e.g. "Plugin360.addAd[48]".
        for (String network : Arrays.asList("Plugin360", "PluginBaiduAd", "PluginBaiduAppx", "PluginLenovoAd", "PluginOppoAd")) {
            added.add(network + ".addAd[48]");
        }
        assertEquals(added, GameRun.Plugin.named.subList(0, 5));
        // The removals follow the adds directly, with PluginBanner and PluginMango first and the
        // other five in the same order as the adds.
        assertEquals(Arrays.asList("PluginBanner.removeAd[]", "PluginMango.removeAd[]", "Plugin360.removeAd[]",
                "PluginBaiduAd.removeAd[]", "PluginBaiduAppx.removeAd[]", "PluginLenovoAd.removeAd[]", "PluginOppoAd.removeAd[]"),
                GameRun.Plugin.named.subList(5, GameRun.Plugin.named.size()));
    }
}
