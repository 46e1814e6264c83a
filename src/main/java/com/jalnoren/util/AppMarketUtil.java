package com.jalnoren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.download.ApkDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制应用跳到应用市场的工具类 方法解释：
 * <p/>
 * jumpToMarket()：根据渠道跳转对应市场或下载
 * <p/>
 * jumpToMarketThrottled()：先做点击间隔判断，再根据渠道跳转对应市场或下载
 * <p/>
 * launchGooglePlay()：跳转Google Play
 * <p/>
 * launchXiaomiMarket()：跳转小米应用商店
 * <p/>
 * isXiaomiMarketInstalled()：小米应用商店是否安装
 * <p/>
 * isGooglePlayInstalled()：Google Play Store是否安装
 * <p/>
 * canOpenMarket()：是否能打开应用商店
 * <p/>
 * launchMarketDetail()：跳转对应的市场详情
 * <p/>
 * isQihooMarketInstalled()：360应用商店是否安装
 * <p/>
 * launchQihooMarket()：跳转360应用商店
 * <p/>
 * isTencentMarketInstalled()：应用宝是否安装
 * <p/>
 * launchTencentMarket()：跳转应用宝
 * <p/>
 * isHuaweiMarketInstalled()：华为应用商店是否安装
 * <p/>
 * launchHuaweiMarket()：跳转华为应用商店
 * <p/>
 * openAppDetail()：跳转应用详情
 * <p/>
 * getMarketPackages：获取应用市场的包名列表
 *
 */
public class AppMarketUtil {

    // 市场跳转类型
    public static final int MARKET_TYPE_1 = 1;
    /**
     * Of these type codes, dispatchByType acts only on 1, 2 and 4; any other value, including 3
     * and 5 to 8, makes it do nothing.
     */
    public static final int MARKET_TYPE_2 = 2;
    public static final int MARKET_TYPE_3 = 3;
    public static final int MARKET_TYPE_4 = 4;
    public static final int MARKET_TYPE_5 = 5;
    public static final int MARKET_TYPE_6 = 6;
    public static final int MARKET_TYPE_7 = 7;
    public static final int MARKET_TYPE_8 = 8;

    /**
     * Wall-clock time of the last accepted tap, shared by jumpToMarket and jumpToMarketThrottled.
     * The initial -1 makes the first tap pass the 1000 ms check, since the difference is then the
     * whole current time.
     */
    private static long lastClickTime = -1;

    /**
     * 获得可处理应用市场类别的应用包名列表
     *
     * @return
     */
    public static ArrayList<String> getMarketPackages() {
        ArrayList<String> packageList = new ArrayList<>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pm = App.get().getPackageManager();
        // Matches every activity that declares ACTION_MAIN with CATEGORY_APP_MARKET. A store
        // exposing two such activities adds its package twice, so the list can hold duplicates,
        // and it is empty when nothing matches.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        int length = apps.size();
        for (int i = 0; i < length; i++) {
            ResolveInfo app = apps.get(i);
            String packageName = app.activityInfo.packageName;
            packageList.add(packageName);
        }
        return packageList;
    }

    /**
     * 跳转应用市场
     *
     * @param applicationId
     */
    public static void goToMarket(String applicationId) {
        String channel = App.get().channel;
        // A null or empty id does nothing at all.
        if (!TextUtils.isEmpty(applicationId)) {
            // Only surrounding whitespace is removed; trimmedId feeds every branch except
            // A023/A023_SDK, which receives the raw applicationId.
            String trimmedId = applicationId.trim();
            switch (channel) {
                case "A005":
                case "A030": {
                    // The empty adsFrom makes launchWithReferrer fall into its Mainpage referrer
                    // branch.
                    launchWithReferrer(trimmedId, "");
                    break;
                }
                case "A004": {
                    openXiaomiOrWeb(trimmedId);
                    break;
                }
                case "A003": {
                    openTencentOrWeb(trimmedId);
                    break;
                }
                case "A002": {
                    openQihooOrWeb(trimmedId);
                    break;
                }
                case "A022": {
                    openSamsungWeb(trimmedId);
                    break;
                }
                case "A023":
                case "A023_SDK":
                    launchHuaweiMarket(applicationId);
                    break;
                case "A016": {
                    openOppoOrWeb(trimmedId);
                    break;
                }
                default:
                    openMarketOnUi(trimmedId);
                    break;
            }
        }


    }

    /**
     * 小米应用商店的跳转方法
     *
     * @param applicationId
     */
    public static void launchXiaomiMarket(final String applicationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the store open as its own task on top of the calling
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id="
                + (applicationId)));
        // setPackage pins the intent to this one store; if that package is absent, startActivity
        // throws ActivityNotFoundException, which is why openXiaomiOrWeb checks
        // isXiaomiMarketInstalled first.
        intent.setPackage("com.xiaomi.market");
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 发起到Google Play的intent
     *
     * @param applicationId
     */
    public static void launchGooglePlay(String applicationId) {
        // applicationId may already carry a referrer from launchWithReferrer, e.g.
        // "com.x&referrer=utm_source%3DMainpage", which then becomes part of the URI's query after
        // id=.
        Uri uri = Uri.parse("market://details?id="
                + (applicationId));
        Intent intent = new Intent(
                Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.vending");
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 跳转华为应用商店
     *
     * @param applicationId
     */
    public static void launchHuaweiMarket(String applicationId) {
        Intent intent = new Intent();
        intent.setAction("com.huawei.appmarket.intent.action.AppDetail");
        intent.setPackage("com.huawei.appmarket");
        Bundle bundle = new Bundle();
        bundle.putString("APP_PACKAGENAME", applicationId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 小米应用商店是否安装
     *
     * @return
     */
    public static boolean isXiaomiMarketInstalled() {
        return isPackageInstalled(App.get(), "com.xiaomi.market");
    }

    /**
     * 华为应用商店是否安装
     *
     * @return
     */
    public static boolean isHuaweiMarketInstalled() {
        return isPackageInstalled(App.get(), "com.huawei.appmarket");
    }

    /**
     * Google Play Store是否安装
     *
     * @return
     */
    public static boolean isGooglePlayInstalled() {
        return isPackageInstalled(App.get(), "com.android.vending");
    }

    /**
     * 360手机助手是否安装
     *
     * @return
     */
    public static boolean isQihooMarketInstalled() {
        return isPackageInstalled(App.get(), "com.qihoo.appstore");
    }

    /**
     * OPPO应用商店是否安装
     *
     * @return
     */
    public static boolean isOppoMarketInstalled() {
        return isPackageInstalled(App.get(), "com.oppo.market");
    }

    /**
     * 是否能打开应用市场
     *
     * @return
     */
    public static boolean canOpenMarket() {
        boolean canOpen = false;
        // On channel A004 with download_state "2", the answer is true before any installed-store
        // check.
        if (isDownloadStatePending()) {
            return true;
        }
        // Only these channels are checked; any other channel reports false.
        switch (App.get().channel) {
            case "A005":
            case "A030":
                canOpen = isGooglePlayInstalled();
                break;
            case "A004":
                canOpen = isXiaomiMarketInstalled();
                break;
            case "A016":
                canOpen = isOppoMarketInstalled();
                break;
            case "A022":
                canOpen = isSamsungAppsInstalled();
                break;
            case "A023":
            case "A023_SDK":
                canOpen = isHuaweiMarketInstalled();
                break;
                default:
                break;
        }
        return canOpen;
    }

    /**
     * 跳转应用市场（非软件更新）
     *
     * @param applicationId
     */
    public static void launchMarketDetail(String applicationId) {
        String channel = App.get().channel;
        // Channels other than these do nothing.
        if ("A005".equals(channel)||"A030".equals(channel)) {
            launchGooglePlay(applicationId);
        } else if ("A004"
                .equals(channel)) {
            launchXiaomiMarket(applicationId);
        } else if ("A023"
                .equals(channel) || "A023_SDK".equals(channel)) {
            launchHuaweiMarket(applicationId);
        } else if ("A022"
                .equals(channel)) {
            // Unlike the other branches, this one opens an http page and does not need the store
            // app installed.
            launchSamsungWeb(applicationId);
        } else if ("A016"
                .equals(channel)) {
            launchOppoMarket(applicationId);
        }
    }

    /**
     * Samsung Apps 是否安装
     *
     * @return
     */
    public static boolean isSamsungAppsInstalled() {
        return isPackageInstalled(App.get(),
                "com.sec.android.app.samsungapps");
    }

    /**
     * 跳转360手机助手
     *
     * @param applicationId
     */
    public static void launchQihooMarket(String applicationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id="
                + (applicationId)));
        intent.setPackage("com.qihoo.appstore");
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 应用宝是否安装
     *
     * @return
     */
    public static boolean isTencentMarketInstalled() {
        return isPackageInstalled(App.get(),
                "com.tencent.android.qqdownloader");
    }

    /**
     * 跳转应用宝
     *
     * @param applicationId
     */
    public static void launchTencentMarket(String applicationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id="
                + (applicationId)));
        intent.setPackage("com.tencent.android.qqdownloader");
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 发起到OPPO应用商店的intent
     *
     * @param applicationId
     */
    public static void launchOppoMarket(String applicationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id="
                + (applicationId)));
        intent.setPackage("com.oppo.market");
        App.get().mainActivity
                .startActivity(intent);
    }

    /**
     * 跳转Samsung
     *
     * @param applicationId
     */
    public static void launchSamsungWeb(String applicationId) {
        // 跳转到对应应用的详情
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No setPackage here, so any app that handles http links may open the page.
        intent.setData(Uri
                .parse("http://apps.samsung.com/appquery/appDetail.as?appId="
                        + applicationId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the application context rather than an Activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is required above.
        App.get().startActivity(intent);

    }

    /**
     * 查询应用是否安装
     *
     * @param context
     * @param packageName
     * @return flag
     */
    public static boolean isPackageInstalled(Context context,
                                             String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch turns that into the null checked below. Flags 0 request no extra details, only
            // existence.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i(packageName + "is not exist");
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 去指定开发者的软件列表
     */
    public static void openDeveloperPage(final String developerName,
                                         final String developerId, final int requestCode) {
        final Activity activity = App.get().mainActivity;
        // By default the URI searches the market for pub:developerName; a null or empty name
        // switches it to the web developer page built from developerId.
        Uri marketUri = Uri
                .parse("market://search?q=pub:" + developerName);
        if (developerName == null || "".equals(developerName)) {
            String url = "https://play.google.com/store/apps/dev?id="
                    + developerId;
            marketUri = Uri.parse(url);
        }
        // Both branches start the same ACTION_VIEW intent through mainActivity with requestCode;
        // only the else branch catches a failure to start, such as no activity for the URI, and
        // logs it.
        if (hasMarketHandler()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent,
                    requestCode);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(marketUri);
                activity.startActivityForResult(intent,
                        requestCode);
            } catch (Exception e) {
                LogUtils.e("network error !");
            }
        }
    }

    /**
     * 当前设备是否有可处理market链接的应用
     *
     * @return
     */
    public static boolean hasMarketHandler() {
        Intent intent = new Intent();
        // Resolution uses the market scheme of this probe URI. MATCH_DEFAULT_ONLY limits the check
        // to activities with CATEGORY_DEFAULT, the ones an implicit startActivity can reach.
        intent.setData(Uri.parse("market://details?id=android.browser"));
        return App
                .get().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size() != 0;
    }

    /**
     * 去指定appID的软件详情
     */
    public static void openAppDetail(String applicationId) {
        // applicationId must be non-null, since trim() is called on it directly.
        Uri marketUri = Uri
                .parse("market://details?id=" + (applicationId.trim()));
        if (hasMarketHandler()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
            App.get().startActivity(intent);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(marketUri);
                App.get().startActivity(intent);
            } catch (Exception e) {
                LogUtils.e("network error !");
            }
        }
    }

    /**
     * 市场跳转-根据渠道处理
     *
     * @param url           下载的URL
     * @param applicationId 市场id
     * @param appName       名称
     * @param adsFrom       referrer来源
     * @param marketType    市场类型
     */
    public static void jumpToMarket(final String url, String applicationId,
                                    final String appName, String adsFrom, Integer marketType) {
        // An installed app is launched straight away, with no throttle or network check, and
        // lastClickTime is left unchanged.
        if (DeviceState.isAppInstalled(applicationId)) {
            DeviceState.launchApp(applicationId, false);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: taps at 5000 and 5600 ms; the second returns since 600 < 1000,
            // lastClickTime stays 5000, and a tap at 6000 passes.
            if (currentTimeMillis - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTimeMillis;
            // lastClickTime is updated before this check, so an offline tap still blocks another
            // tap for the next second.
            if (!NetworkUtil.isNetworkAvailable()) {
                return;
            }
            // Trimming happens after isAppInstalled, which saw the untrimmed id; applicationId
            // must be non-null.
            applicationId = applicationId.trim();
            String channel = App.get().channel;
            switch (channel) {
                case "A016": {
                    openOppoOrFallback(url, applicationId, appName, adsFrom);
                    break;
                }
                case "A004": {
                    //更新方式：小米市场
                    openMarketIfDownloaded(url, applicationId, appName, adsFrom, marketType);
                    break;
                }
                case "A005":
                case "A030": {
                    // adsFrom reaches the store only on this path and the download paths; see
                    // launchWithReferrer for how a 900_ prefix is turned into a referrer.
                    launchWithReferrer(applicationId, adsFrom);
                    break;
                }
                case "A022": {
                    openSamsungWeb(applicationId);
                    break;
                }
                case "A023":
                case "A023_SDK": {
                    openHuaweiOrFallback(url, applicationId, appName, adsFrom);
                    break;
                }
                default: {
                    //其他渠道根据市场类型处理
                    dispatchByType(url, applicationId, appName, adsFrom, marketType);
                    break;
                }
            }

        }
    }

    /**
     * After the installed check, channels are routed exactly as in jumpToMarket, including the
     * null-marketType and trimming rules.
     */
    public static void jumpToMarketThrottled(final String url, String applicationId,
                                             final String appName, String adsFrom, Integer marketType) {
        // Throttling comes first here, unlike jumpToMarket, so launching an installed app also
        // counts as a click.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        if (DeviceState.isAppInstalled(applicationId)) {
            DeviceState.launchApp(applicationId, false);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                return;
            }
            applicationId = applicationId.trim();
            String channel = App.get().channel;
            switch (channel) {
                case "A016": {
                    openOppoOrFallback(url, applicationId, appName, adsFrom);
                    break;
                }
                case "A004": {
                    //更新方式：小米市场
                    openMarketIfDownloaded(url, applicationId, appName, adsFrom, marketType);
                    break;
                }
                case "A005":
                case "A030": {
                    launchWithReferrer(applicationId, adsFrom);
                    break;
                }
                case "A022": {
                    openSamsungWeb(applicationId);
                    break;
                }
                case "A023":
                case "A023_SDK": {
                    openHuaweiOrFallback(url, applicationId, appName, adsFrom);
                    break;
                }
                default: {
                    //其他渠道根据市场类型处理
                    dispatchByType(url, applicationId, appName, adsFrom, marketType);
                    break;
                }
            }
        }
    }

    /**
     * 小米渠道下载状态为2时跳转小米市场，否则按市场类型处理
     *
     * @param url
     * @param applicationId
     * @param appName
     * @param adsFrom
     * @param marketType
     */
    private static void openMarketIfDownloaded(String url, String applicationId, String appName, String adsFrom, Integer marketType) {
        // Reached only from the A004 case, so this test normally passes; on any other channel the
        // method does nothing.
        if (TextUtils.equals("A004",
                App.get().channel)) {
            // With no stored value the default "1" applies; only "2" opens the store, and any
            // other value goes to dispatchByType.
            String status = PrefUtil.getString("download_state",
                    defaultDownloadState());
            if (TextUtils.equals("2", status)) {
                openXiaomiOrWeb(applicationId);
            } else {
                dispatchByType(url, applicationId, appName, adsFrom, marketType);
            }
        }
    }
    /**
     * 小米渠道且下载状态为2
     *
     * @return
     */
    private static boolean isDownloadStatePending() {
        // Same test as openMarketIfDownloaded, used by canOpenMarket to report true early.
        return TextUtils.equals("A004",
                App.get().channel)&& TextUtils.equals("2",
                PrefUtil.getString("download_state",
                        defaultDownloadState()));
    }

    private static String defaultDownloadState() {
        //未下载状态：1
        return "1";
    }

    /**
     * Appends a utm_source referrer to the id and opens the result in the pinned store when it is
     * installed, otherwise through any market handler.
     */
    public static void launchWithReferrer(String applicationId, String adsFrom) {
        if (!TextUtils.isEmpty(applicationId)) {
            // 带900_前缀时用其后的部分作为referrer，否则使用Mainpage
            if (!TextUtils.isEmpty(adsFrom)
                    && adsFrom.startsWith("900_")) {
                // Example: id "com.x" with adsFrom "900_banner" gives
                // "com.x&referrer=utm_source%3Dbanner"; %3D is a URL-encoded "=".
                adsFrom = applicationId + "&referrer=utm_source%3D"
                        + adsFrom.substring("900_".length(), adsFrom.length());
            } else {
                adsFrom = applicationId + "&referrer=utm_source%3DMainpage";
            }
            // The combined string is passed on as if it were the id, so the referrer rides in the
            // market URI's query in either branch.
            if (isGooglePlayInstalled()) {
                launchGooglePlay(adsFrom);
            } else {
                openMarketOnUi(adsFrom);
            }
        }
    }

    /**
     * Like the three helpers below, launches the named store only when its package is installed,
     * and otherwise lets openMarketOnUi offer the page to any market handler.
     */
    private static void openQihooOrWeb(String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isQihooMarketInstalled()) {
                launchQihooMarket(applicationId);
            } else {
                openMarketOnUi(applicationId);
            }
        }
    }

    private static void openTencentOrWeb(String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isTencentMarketInstalled()) {
                launchTencentMarket(applicationId);
            } else {
                openMarketOnUi(applicationId);
            }
        }
    }

    private static void openXiaomiOrWeb(String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isXiaomiMarketInstalled()) {
                launchXiaomiMarket(applicationId);
            } else {
                openMarketOnUi(applicationId);
            }
        }
    }

    private static void openOppoOrWeb(String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isOppoMarketInstalled()) {
                launchOppoMarket(applicationId);
            } else {
                openMarketOnUi(applicationId);
            }
        }
    }

    /**
     * No installed check is needed, since launchSamsungWeb opens an http page.
     */
    private static void openSamsungWeb(String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            launchSamsungWeb(applicationId);
        }
    }

    /**
     * Without the store, falls back to openViaBridge, which downloads the APK when it can and
     * otherwise opens the generic market page.
     */
    private static void openHuaweiOrFallback(String downloadUrl,
                                             String applicationId, String appName, String adsFrom) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isHuaweiMarketInstalled()) {
                launchHuaweiMarket(applicationId);
            } else {
                openViaBridge(downloadUrl, applicationId, appName, adsFrom);

            }
        }
    }

    private static void openOppoOrFallback(String downloadUrl,
                                           String applicationId, String appName, String adsFrom) {
        if (!TextUtils.isEmpty(applicationId)) {
            if (isOppoMarketInstalled()) {
                launchOppoMarket(applicationId);
            } else {
                openViaBridge(downloadUrl, applicationId, appName, adsFrom);
            }
        }
    }

    /**
     * 根据自定义的市场类型跳转
     *
     * @param downloadUrl   下载地址
     * @param applicationId 市场id
     * @param appName       名称
     * @param adsFrom
     * @param marketType    市场类型
     */
    private static void dispatchByType(final String downloadUrl, String applicationId, final String appName, String adsFrom, int marketType) {
        switch (marketType) {
            case MARKET_TYPE_1: {
                openViaBridge(downloadUrl, applicationId, appName, adsFrom);
                break;
            }
            case MARKET_TYPE_2: {
                openMarketOnUi(applicationId);
                break;
            }
            case MARKET_TYPE_4:
                // Type 4 hands downloadUrl to DeviceState.openWebPage.
                DeviceState.openWebPage(downloadUrl, 0);
                break;
        }
    }

    /**
     * 通过下载地址下载，条件不满足时打开市场
     *
     * @param downloadUrl   下载地址
     * @param applicationId 市场id
     * @param appName       app name
     */
    public static void openViaBridge(String downloadUrl, String applicationId, String appName, String adsFrom) {
        // A direct download needs DeviceState.canDownload() plus a non-empty URL and name. If any
        // is missing, the market page for applicationId opens instead.
        if (DeviceState.canDownload()
                && !TextUtils.isEmpty(downloadUrl)
                && !TextUtils.isEmpty(appName)) {
            // adsFrom goes to the downloader unchanged, without the 900_ handling done in
            // launchWithReferrer.
            ApkDownloader.getInstance().download(downloadUrl, applicationId, appName, adsFrom);
        } else {
            openMarketOnUi(applicationId);
        }
    }

    /**
     * 在主线程中执行打开应用市场的操作
     *
     * @param applicationId
     */
    public static void openMarketOnUi(final String applicationId) {
        // A null or empty id is ignored.
        if (!TextUtils.isEmpty(applicationId)) {
            try {
                // runOnUiThread runs the task at once when called on the UI thread and otherwise
                // queues it, so this method may return before the store opens.
                App.get().mainActivity
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri marketUri = Uri
                                        .parse("market://details?id="
                                                + (applicationId.trim()));
                                // Both branches start the same intent; the else branch only adds a
                                // catch that shows the bb_network_not_available toast when no
                                // activity can take the URI.
                                if (hasMarketHandler()) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, marketUri);
                                    // Started from the Activity with request code 0, so no
                                    // NEW_TASK flag is set.
                                    App.get().mainActivity
                                            .startActivityForResult(intent, 0);
                                } else {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(marketUri);
                                        App.get().mainActivity
                                                .startActivityForResult(intent, 0);
                                    } catch (Exception e1) {
                                        ToastUtil.showToast(AppInfoUtils.getString("bb_network_not_available"));
                                    }
                                }
                            }
                        });

            } catch (Exception e) {
                // Catches failures such as a null mainActivity; when the task is queued for later,
                // exceptions thrown inside run are not caught here.
                e.printStackTrace();
            }
        }
    }
}
