/*
 * Fully qualified plugin class names, kept as string constants. PluginManager registers each
 * plugin under the exact class name found in the app metadata, so these strings act as lookup keys
 * for hasPlugin and getPlugin. AdManager is the caller in view and chooses between two of them by
 * region. Nothing checks that the named classes exist: a constant that matches no metadata value
 * makes hasPlugin return false, and the dependent feature silently does nothing.
 */
package com.jalnoren.pluginnames;

/**
 * Only static final String literals, which Java treats as compile-time constants and copies into
 * each class that uses them. Changing a value therefore takes effect only after every user is
 * recompiled.
 */
public class PluginClassNames {
    /**
     * Almost every entry follows one pattern: a package under com.jalnoren.plugin and a class name
     * starting with Plugin. Package segments do not share one casing (sencePause, huaweiDrm), so
     * copy strings exactly; lookups are case-sensitive map keys.
     */
    public static final String soundPlugin = "com.jalnoren.plugin.sound.PluginSound";
    public static final String sencePausePlugin = "com.jalnoren.plugin.sencePause.PluginSencePause";
    public static final String mscPlugin = "com.jalnoren.plugin.msc.PluginMsc";
    public static final String verifyPlugin = "com.jalnoren.plugin.verify.PluginVerify";
    public static final String restPlugin = "com.jalnoren.plugin.rest.PluginRest";
    public static final String payPlugin = "com.jalnoren.plugin.pay.PluginPay";
    public static final String tvAliPlugin = "com.jalnoren.plugin.tvali.PluginTVAli";
    public static final String tvXiaomiPlugin = "com.jalnoren.plugin.tvxiaomi.PluginTVXiaomi";
    public static final String payViewPlugin = "com.jalnoren.plugin.payview.PluginPayView";
    /**
     * AdManager starts this plugin when DeviceState.isOverseas() is false.
     */
    public static final String jalnorenAdPlugin = "com.jalnoren.plugin.babybusad.PluginJalnorenAd";
    public static final String adroiPlugin = "com.jalnoren.plugin.adroi.PluginBBAdroi";
    public static final String oppoAdPlugin = "com.jalnoren.plugin.oppoad.PluginOppoAd";
    public static final String lenovoAdPlugin = "com.jalnoren.plugin.lenovoad.PluginLenovoAd";
    public static final String bannerPlugin = "com.jalnoren.plugin.banner.PluginBanner";
    public static final String gdtPlugin = "com.jalnoren.plugin.gdt.PluginGdt";//广点通广告
    public static final String adViewPlugin = "com.jalnoren.plugin.adview.PluginADView";
    public static final String loopmePlugin = "com.jalnoren.plugin.loopme.PluginLoopme";
    /**
     * AdManager starts this plugin when DeviceState.isOverseas() is true. Each call picks exactly
     * one of the two ad entries, never both.
     */
    public static final String googleAdPlugin = "com.jalnoren.plugin.googlead.PluginGoogleAd";//google广告
    public static final String admobPlugin = "com.jalnoren.plugin.admob.PluginAdmob";
    public static final String inMobiPlugin = "com.jalnoren.plugin.inmobi.PluginInMobi";
    public static final String ksVideoPlugin = "com.jalnoren.plugin.ksvideo.PluginKsVideo";
    public static final String appodealPlugin = "com.jalnoren.plugin.appodeal.PluginAppodeal";
    public static final String kidozPlugin = "com.jalnoren.plugin.kidoz.PluginKidoz";
    /**
     * The A000 to A003 entries differ only by the numeric suffix, which appears in both the
     * package and the class name; keep the two in step when adding another.
     */
    public static final String bbAdA001Plugin = "com.jalnoren.plugin.bbada001.PluginBBAdA001";
    public static final String bbAdA002Plugin = "com.jalnoren.plugin.bbada002.PluginBBAdA002";
    public static final String bbAdA003Plugin = "com.jalnoren.plugin.bbada003.PluginBBAdA003";
    public static final String bbAdA000Plugin = "com.jalnoren.plugin.bbada000.PluginBBAdA000";
    public static final String tvPlugin = "com.jalnoren.plugin.tv.PluginTV";
    public static final String testVendingPlugin = "com.jalnoren.plugin.testGoogleVending.PluginTestVending";
    public static final String vendingPlugin = "com.jalnoren.plugin.googleVending.PluginVending";
    public static final String googleAnalyticsPlugin = "com.jalnoren.plugin.googleanalytics.PluginGoogleAnalytics";
    public static final String umengPlugin = "com.jalnoren.plugin.umeng.PluginUmeng";//友盟统计
    public static final String talkingDataPlugin = "com.jalnoren.plugin.talkingdata.PluginTalkingData";
    public static final String testinPlugin = "com.jalnoren.plugin.testin.PluginTestin";
    public static final String testPlugin = "com.jalnoren.plugin.test.PluginTest";
    public static final String bbcpPlugin = "com.jalnoren.plugin.bbcp.PluginBBCP";
    public static final String umengSharePlugin = "com.jalnoren.plugin.umengshare.PluginUmengShare";
    public static final String bbSharePlugin = "com.jalnoren.plugin.bbshare.PluginBBShare";
    public static final String wxBusinessPlugin = "com.jalnoren.plugin.wxbusiness.PluginWXBusiness";
    public static final String bbTimerPlugin = "com.jalnoren.plugin.bbtimer.PluginBBTimer";
    public static final String bbAlarmPlugin = "com.jalnoren.plugin.bbalarm.PluginBBAlarm";
    public static final String umengPushPlugin = "com.jalnoren.plugin.umengpush.PluginUmengPush";//友盟通知
    public static final String notificationPlugin = "com.jalnoren.plugin.notification.PluginNotification";//通知
    public static final String jalnorenPushPlugin = "com.jalnoren.plugin.babybuspush.PluginJalnorenPush";
    public static final String videoViewPlugin = "com.jalnoren.plugin.videoview.PluginVideoView";
    /**
     * Shares the com.jalnoren.plugin.record package with recordNewPlugin; the two differ only in
     * class name, so each registers as a separate key.
     */
    public static final String recordPlugin = "com.jalnoren.plugin.record.PluginRecord";
    public static final String mangoPlugin = "com.jalnoren.plugin.mango.PluginMango";
    public static final String virgoPlugin = "com.jalnoren.plugin.virgo.PluginVirgo";
    public static final String recordNewPlugin = "com.jalnoren.plugin.record.PluginRecordNew";
    public static final String youTubePlugin = "com.jalnoren.plugin.youtube.PluginYouTube";
    /**
     * Unlike the other entries, this is not under com.jalnoren.plugin and names a manager class.
     */
    public static final String bbPluginManagerClass = "com.jalnoren.managers.BBPluginManager";
    public static final String videoOlPlugin = "com.jalnoren.plugin.videool.PluginVideoOl";
    public static final String vunglePlugin = "com.jalnoren.plugin.vungle.PluginVungle";
    public static final String baiduAdPlugin = "com.jalnoren.plugin.baiduad.PluginBaiduAd";//百度广告
    public static final String baiduAppxPlugin = "com.jalnoren.plugin.baiduappx.PluginBaiduAppx";//百度appx
    public static final String albumPlugin = "com.jalnoren.plugin.album.PluginAlbum";//相册
    public static final String cameraPlugin = "com.jalnoren.plugin.camera.PluginCamera";//相机
    public static final String fireBasePlugin = "com.jalnoren.plugin.firebase.PluginFireBase";
    public static final String jalnorenDataPlugin = "com.jalnoren.plugin.babybusdata.PluginJalnorenData";
    public static final String webViewPlugin = "com.jalnoren.plugin.webview.PluginWebView";
    /**
     * The class name here ends in digits rather than a word, so search for the full string rather
     * than a pattern when locating it.
     */
    public static final String plugin360 = "com.jalnoren.plugin.qihu.Plugin360";
    public static final String parentCenterPlugin = "com.jalnoren.plugin.parentcenter.PluginParentCenter";
    public static final String umengUpdatePlugin = "com.jalnoren.plugin.umengupdate.PluginUmengUpdate";//友盟更新
    public static final String spenPlugin = "com.jalnoren.plugin.spen.PluginSpen";
    public static final String adaptationPlugin = "com.jalnoren.plugin.adaptation.PluginAdaptation";
    public static final String huaweiDrmPlugin = "com.jalnoren.plugin.huaweiDrm.PluginHuaweiDrm";
    public static final String xiaomiPlugin = "com.jalnoren.plugin.xiaomi.PluginXiaomi";
    public static final String jalnorenBoxPlugin = "com.jalnoren.plugin.babybusbox.PluginJalnorenBox";
    public static final String downloadPlugin = "com.jalnoren.plugin.download.PluginDownload";
    public static final String onLineVideoPlugin = "com.jalnoren.plugin.onlinevideo.PluginOnLineVideo";
}
