/*
 * Keeps a single ad manager that, when first used, reads the app's package, app id, channel and
 * age group, picks the server base URLs, and in the main process starts cache cleanup, retries and
 * IP reporting. For each numeric ad type it creates one loader on demand, sends a start analytics
 * event and asks that loader to fetch data. getAdContent later returns the cached string of that
 * same loader, so requests and reads share one object per type. Request parameters are joined with
 * "|" and wrapped into an encrypted token. Show counts for each ad id live as one JSON document
 * under "SHOW_COMMON_TIME" in the ad cache, and every change reads and rewrites that document.
 */
package com.jalnoren.plugin.babybusad.request;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.bean.WelfareBean;
import com.jalnoren.bridge.AdLinkBridge;
import com.jalnoren.plugin.ToastUtils;
import com.jalnoren.manager.DefaultAdLoader;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.manager.TokenManager;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.AgeUtils;
import com.jalnoren.util.ApiUrls;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.ParseUtils;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.download.ResultCallback;
import com.jalnoren.plugin.babybusad.R;
import com.jalnoren.plugin.babybusad.api.AdServiceHolder;
import com.jalnoren.plugin.babybusad.request.loader.BannerAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.InfixAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.InterstitialAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.MoreAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.PopupAdLoader;
import com.jalnoren.plugin.babybusad.loader.RestAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.RewardAdLoader;
import com.jalnoren.plugin.babybusad.loader.ShutdownAdLoader;
import com.jalnoren.plugin.babybusad.loader.StartupAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.VideoAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.WelcomeAdLoader;
import com.jalnoren.plugin.babybusad.request.loader.WelfareAdLoader;
import com.jalnoren.plugin.babybusad.bean.ShowComBean;
import com.jalnoren.plugin.babybusad.bean.ShowTimeBean;
import com.jalnoren.plugin.babybusad.bean.WelfareAdBean;
import com.jalnoren.plugin.babybusad.widgets.BBAdVideoActivity;
import com.jalnoren.plugin.babybusad.cache.AdCacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述：广告SDK
 * <br>一个用于管理与上游广告服务器间的交互
 */

public class AdManager {
    // 广告类型
    private static final int AD_TYPE_STARTUP = 1;// 开屏广告
    /**
     * These codes are the showType values used in request parameters and event ids, and
     * writeShowTime reads them back from the second underscore-separated part of a key.
     */
    private static final int AD_TYPE_SHUTDOWN = 2;// 退屏广告
    private static final int AD_TYPE_INFIX = 3;// 插屏广告
    private static final int AD_TYPE_WELCOME = 4;// 重进广告
    private static final int AD_TYPE_MORE = 9;// 更多广告
    private static final int AD_TYPE_PAGE = 10;// 页面通用广告
    private static final int AD_TYPE_REWARD = 11;// 带有激励视频功能的通用广告
    private static final int AD_TYPE_VIDEO = 13;// 纯视频广告
    private static final int AD_TYPE_WELFARE = 14;// 福利
    private static final int AD_TYPE_BANNER = 16;// 幻灯片广告
    private static final int AD_TYPE_POPUP = 17;// 图片形式弹窗广告
    private static final int AD_TYPE_INTERSTITIAL = 18;// 图片形式插页广告

    /**
     * Set once in init from the debug flag and ApiUrls, and never reassigned in this class.
     */
    public String baseUrl;
    /**
     * Comes from AgeUtils, or from the APP_AGE meta-data int turned into a string when that is
     * empty; with no APP_AGE entry, Bundle.getInt yields 0, so the group becomes "0".
     */
    public String ageGroup;
    public String imageBaseUrl;
    /**
     * Read once at construction, so later changes in AdStatistics do not show up here.
     */
    public List<String> ipList;
    /**
     * Loader fields stay null until their init*Data method runs; request, read, play and show-time
     * paths all go through these fields, so they share one instance per type.
     */
    private StartupAdLoader startupAdData;
    private InfixAdLoader infixAdData;
    private ShutdownAdLoader shutdownAdData;

    private BannerAdLoader bannerAdData;
    private PopupAdLoader popupAdData;
    private InterstitialAdLoader interstitialAdData;
    private VideoAdLoader videoAdData;

    private WelcomeAdLoader welcomeAdData;
    private MoreAdLoader moreAdData;

    private RestAdLoader pageAdData;
    private RewardAdLoader rewardAdData;

    /**
     * packageName, platform, appId, channelId and ageGroup make up both buildRequestParams and
     * buildEventId, so init must set them before either one is called.
     */
    private String packageName;
    public String apiUrl;
    private String platform;
    private int appId;
    private String channelId;

    /**
     * Only reached through AdManagerHolder, so init and its network setup run once, on the first
     * getInstance call.
     */
    private AdManager() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        packageName = App.get().getPackageName();
        // The fixed "2" is also the first segment of every event id that buildEventId produces.
        platform = "2";// android
        appId = AppInfoUtils.getAppId();
        channelId = App.get().channel;
        ageGroup = AgeUtils.getAge();
        // Example: AgeUtils returns "" and the manifest has APP_AGE = 3, so ageGroup becomes "3".
        if (TextUtils.isEmpty(ageGroup)) {
            ageGroup = App.get().metaData.getInt("APP_AGE") + "";
        }
        ipList = AdStatistics.getIpList();

        baseUrl = getBaseUrl();
        imageBaseUrl = getImageBaseUrl();// 获取广告图片资源
        apiUrl = getPromoteUrl();

        // Runs last, after every field above has been set.
        loadAds();
    }

    /**
     * 构造事件id
     */
    public String buildEventId(int showType) {
        // With appId 100 and ageGroup "3": showType 10 gives "2_100_10", video 13 gives
        // "2_100_13_0", and startup 1 gives "2_100_1_3". Any type not listed, welfare 14 included,
        // takes the age-suffixed form.
        if (AD_TYPE_REWARD == showType || AD_TYPE_MORE == showType || AD_TYPE_PAGE == showType || AD_TYPE_BANNER == showType || AD_TYPE_INTERSTITIAL == showType || AD_TYPE_POPUP == showType) {
            return platform + "_" + appId + "_" + showType;
        } else if (AD_TYPE_VIDEO == showType) {
            return platform + "_" + appId + "_" + showType + "_" + 0;
        }
        return platform + "_" + appId + "_" + showType + "_" + ageGroup;
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        // Only the main process starts the cache tasks; other processes start nothing.
        if (App.isMainProcess) {
            startAdTasks();
        } else {
            onNoAd();
        }
    }

    /**
     * 获取接口BaseUrl
     */
    private String getBaseUrl() {
        String baseDataUrl;
        // Debug builds use a fixed beta host; release builds take the zip URL from ApiUrls.
        if (App.get().debug) {
            // 是测试环境
            baseDataUrl = "http://beta.admin.kidsapp.example/";
        } else {
            // 是正式环境
            baseDataUrl = ApiUrls.getZipUrl();
        }

        return baseDataUrl;
    }

    /**
     * 获取图片BaseUrl
     */
    private String getImageBaseUrl() {
        String baseDataUrl;
        if (App.get().debug) {
            // 是测试环境
            baseDataUrl = "http://beta-pic.kidsapp.example/";
        } else {
            // 是正式环境
            baseDataUrl = ApiUrls.getResourceUrl();
        }

        return baseDataUrl;
    }

    /**
     * 推广接口地址 v4
     * 不区分测试环境
     */
    private String getPromoteUrl() {
        // Appends the v4 promote path to the default URL, whatever the debug flag is.
        return ApiUrls.getDefaultUrl() + "api.php/v4/get_promote";
    }

    /**
     * 获取最后更新时间的接口地址
     * 不区分测试环境
     */
    private String getLastTimeUrl() {
        // Ends in "platform/" so the caller appends the platform value; requestWelfareList appends
        // "1".
        return ApiUrls.getCenterUrl() + "index.php/api/Activity/get_last_time/platform/";
    }

    /**
     * 启动的每个广告分别上报状态
     */
    public void reportAdStates() throws Exception {
        // Each state flag is read through PrefUtil with this AdStatistics data as the second
        // argument.
        String data = AdStatistics.getAdStateData();

        // 开屏广告列表获取
        String startup_state = PrefUtil.getString("startup_state", data);
        // Startup, shutdown, infix and video are requested only when their flag is exactly "1".
        if ("1".equals(startup_state)) {
            reportEvent(AD_TYPE_STARTUP);
        }

        // 退屏广告列表获取
        String shutdown_state = PrefUtil.getString("shutdown_state", data);
        if ("1".equals(shutdown_state)) {
            reportEvent(AD_TYPE_SHUTDOWN);
        }

        // 插屏广告列表获取
        String infix_state = PrefUtil.getString("infix_state", data);
        if ("1".equals(infix_state)) {
            reportEvent(AD_TYPE_INFIX);
        }

        // 重进广告列表获取
        String welcome_re_state = PrefUtil.getString("welcome_re_state", data);
        // Welcome is the reverse case: any value other than "0", including null, still triggers
        // the request.
        if (!"0".equals(welcome_re_state)) {
            reportEvent(AD_TYPE_WELCOME);
        }

        // 页面通用列表获取
        reportEvent(AD_TYPE_PAGE);

        // 带有激励视频功能的通用list接口
        reportEvent(AD_TYPE_REWARD);

        // 更多列表获取
        reportEvent(AD_TYPE_MORE);

        // 纯视频模块列表获取
        if (PluginManager.getInstance().hasPlugin("com.jalnoren.plugin.videool.PluginVideoOl")) {
            // The video flag is read only when the online-video plugin is installed, so without it
            // no video request is made.
            String video_state = PrefUtil.getString("mv_re_state", data);
            if ("1".equals(video_state)) {
                reportEvent(AD_TYPE_VIDEO);
            }
        }

        // 纯图片模块列表获取
        reportEvent(AD_TYPE_BANNER);

        // 图片形式弹窗模块列表获取
        reportEvent(AD_TYPE_POPUP);

        // 图片形式插页模块列表获取
        reportEvent(AD_TYPE_INTERSTITIAL);
    }

    /**
     * 发送请求数据
     */
    public String getAdContent(int showType) {
        // An unknown showType falls through the switch and returns "". Each case except welfare
        // first creates its loader if needed, so a read before any request gets whatever a fresh
        // loader has cached.
        String content = "";
        switch (showType) {
            case AD_TYPE_SHUTDOWN:
                // 退屏广告
                content = getShutdownContent();
                break;
            case AD_TYPE_STARTUP:
                // 开屏广告
                content = getStartupContent();
                break;
            case AD_TYPE_INFIX:
                // 插屏广告
                content = getInfixContent();
                break;
            case AD_TYPE_WELCOME:
                // 重进广告
                content = getWelcomeContent();
                break;
            case AD_TYPE_MORE:
                // 更多广告
                content = getMoreContent();
                break;
            case AD_TYPE_PAGE:
                // 页面通用广告
                content = getPageContent();
                break;
            case AD_TYPE_WELFARE:
                // 福利模块
                content = getWelfareContent();
                break;
            case AD_TYPE_REWARD:
                // 带有激励视频功能的通用广告
                content = getRewardContent();
                break;
            case AD_TYPE_VIDEO:
                // 纯视频广告
                content = getVideoContent();
                break;
            case AD_TYPE_BANNER:
                // 幻灯片广告
                content = getBannerContent();
                break;
            case AD_TYPE_POPUP:
                // 图片形式弹窗广告
                content = getPopupContent();
                break;
            case AD_TYPE_INTERSTITIAL:
                // 图片形式插页广告
                content = getInterstitialContent();
                break;
        }
        return content;
    }

    /**
     * 失败返回
     */
    private void onNoAd() {
    }

    /**
     * 开始拉 Ad 数据和 Asset
     */
    private void startAdTasks() {
        // Clearing old data runs before retry and IP reporting start. Any exception is only
        // printed, so construction of the singleton still completes.
        try {
            // 清除上次的数据
            AdCacheManager.getInstance().clearOldData();

            // 添加重试机制
            AdCacheManager.getInstance().startRetry();

            // 添加ip 发送机制
            AdCacheManager.getInstance().startIpReport();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密参数 Token
     */
    private String encryptParams(String params) {
        String token = "";
        try {
            // Example: params "a|b" become the JSON {"list":"a|b"}, and that JSON string is what
            // TokenManager encrypts. A JSONException leaves the token as "".
            JSONObject json = new JSONObject();
            json.put("list", params);
            // 加密请求数据
            token = TokenManager.getInstance().encrypt(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 构造请求参数
     */
    public String buildRequestParams(int showType) {
        // Example: package "pkg", channel "ch", appId 100, showType 1 and ageGroup "3" give
        // "pkg|2|ch|100|1|3" before encryption.
        String params = packageName + "|" + platform + "|" + channelId + "|" + appId
                + "|" + showType + "|" + ageGroup;

        LogUtils.logErrorWithTag("请求参数===", params);
        return encryptParams(params);
    }

    /**
     * 检测Token
     */
    public void checkToken() {
        // Token异常
        LogUtils.logError("Token异常");
        // The log line is written on every call, but the token is reset only when TokenManager
        // reports that it has none.
        if (!TokenManager.getInstance().hasToken()) {
            // 重置 Token
            TokenManager.getInstance().resetToken();
        }
    }

    /***************************************数据的网络请求start*****************************************/
    public void reportEvent(int showType) {
        // The start event goes out before the type-specific request. A type with no case here,
        // such as welfare 14, gets no request at all.
        sendStartEvent(showType);
        switch (showType) {
            case AD_TYPE_SHUTDOWN:
                // 退屏广告
                requestShutdownAd();
                break;
            case AD_TYPE_STARTUP:
                // 开屏广告
                requestStartupAd();
                break;
            case AD_TYPE_INFIX:
                // 插屏广告
                requestInfixAd();
                break;
            case AD_TYPE_WELCOME:
                // 重进广告
                requestWelcomeAd();
                break;
            case AD_TYPE_MORE:
                // 更多广告
                requestMoreAd();
                break;
            case AD_TYPE_PAGE:
                // 页面通用广告
                requestPageAd();
                break;
            case AD_TYPE_REWARD:
                // 带有激励视频功能的通用广告
                requestRewardAd();
                break;
            case AD_TYPE_VIDEO:
                // 纯视频广告
                requestVideoAd();
                break;
            case AD_TYPE_BANNER:
                // 幻灯片广告
                requestBannerAd();
                break;
            case AD_TYPE_POPUP:
                // 图片形式弹窗广告
                requestPopupAd();
                break;
            case AD_TYPE_INTERSTITIAL:
                // 图片形式插页广告
                requestInterstitialAd();
                break;
        }
    }

    /**
     * 请求开屏广告
     */
    private void requestStartupAd() {
        // Every request method follows this pattern: create the loader if needed, then call
        // requestData on that same instance so its cache serves later getAdContent reads.
        initStartupData();
        startupAdData.requestData();
    }

    /**
     * 请求退屏广告
     */
    private void requestShutdownAd() {
        initShutdownData();
        shutdownAdData.requestData();
    }

    /**
     * 请求插屏广告
     */
    private void requestInfixAd() {
        initInfixData();
        infixAdData.requestData();
    }

    /**
     * 请求重进广告
     */
    private void requestWelcomeAd() {
        initWelcomeData();
        welcomeAdData.requestData();
    }

    /**
     * 请求更多广告
     */
    private void requestMoreAd() {
        initMoreData();
        moreAdData.requestData();
    }

    // 页面通用广告
    private void requestPageAd() {
        initPageData();
        pageAdData.requestData();
    }

    // 带有激励视频功能的通用广告
    private void requestRewardAd() {
        initRewardData();
        rewardAdData.requestData();
    }

    private void requestVideoAd() {
        initVideoData();
        videoAdData.requestData();
    }

    private void requestBannerAd() {
        initBannerData();
        bannerAdData.requestData();
    }


    private void requestPopupAd() {
        initPopupData();
        popupAdData.requestData();
    }


    private void requestInterstitialAd() {
        initInterstitialData();
        interstitialAdData.requestData();
    }

    /**
     * 请求福利列表
     */
    private void requestWelfareList() {
        // 每天只拉取一次接口，如果拉取失败3次也算一天一次
        long time = AdStatistics.getLong("REQUEST_WELFARE_UPDATE_TIME");
        // 24 * 3600 * 1000 is 86,400,000, which fits in an int. With a stored time T, the list is
        // fetched again only once the current time reaches T + 86,400,000 ms.
        if (System.currentTimeMillis() - time >= 24 * 3600 * 1000) {
            String url = getLastTimeUrl() + "1";
            AdServiceHolder.getPrimaryService().getWelfareList(
                    url).enqueue(new ResultCallback<WelfareAdBean>() {

                @Override
                protected void onSuccess(Call<WelfareAdBean> call, Response<WelfareAdBean> response) {
                    try {
                        // 记录更新时间
                        saveWelfareUpdate();

                        WelfareAdBean body = response.body();
                        // Status "1" caches the data and "0" only logs. Any other status is stored
                        // as "-996" plus the status, so status "2" gives "-9962". An exception in
                        // this block gives "-995".
                        if ("1".equals(body.getStatus())) {
                            LogUtils.logError("福利模块list获取 ＝" + new Gson().toJson(body));
                            // 缓存数据
                            cacheWelfareList(AD_TYPE_WELFARE, body.getData());
                        } else if ("0".equals(body.getStatus())) {
                            LogUtils.logError("福利模块获取数据成功 无数据");
                        } else {
                            setError("-996" + body.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("福利模块list获取异常");
                        setError("-995");
                    }

                }

                @Override
                protected void onFail(String errorMsg) {
                    LogUtils.logError("福利模块list获取异常");
                    // Keeps the part of the message before the first underscore; for example
                    // "404_Not Found" stores "404".
                    setError(errorMsg.substring(0, errorMsg.indexOf("_")));

                    // 更新失败次数
                    countWelfareFail();
                }
            });
        }
    }

    // 记录失败次数(超过三次按成功处理)
    private void countWelfareFail() {
        // Starting from 0, failures one to three raise the count to 3, and the fourth failure
        // stamps the update time, which blocks requests for 24 hours and resets the count to 0.
        int count = AdStatistics.getInt("REQUEST_WELFARE_FAIL_TIME");
        if (count >= 3) {
            saveWelfareUpdate();
        } else {
            count++;
            AdStatistics.saveValue("REQUEST_WELFARE_FAIL_TIME", count + "");
        }
    }

    // 更新
    private void saveWelfareUpdate() {
        LogUtils.logError("福利 更新本地数据");
        // The time is stored as a millisecond string, which the getLong check in
        // requestWelfareList compares against.
        AdStatistics.saveValue("REQUEST_WELFARE_UPDATE_TIME", System.currentTimeMillis() + "");
        AdStatistics.saveValue("REQUEST_WELFARE_FAIL_TIME", "0");
    }

    /**
     * 缓存福利数据
     */
    private void cacheWelfareList(int showType, WelfareAdBean.DataBean list) {
        // 发送统计数据
        sendShowEvent(showType);

        // An empty or null list does not call saveData, so any earlier saved welfare data is not
        // replaced by this response.
        if (list.getList() != null && list.getList().size() != 0) {
            WelfareAdLoader.saveData(list);
        }

    }


    /*****************************************数据的网络请求end***************************************/

    /***************************************友盟统计start*****************************************/

    /**
     * 发送友盟统计的开始请求
     */
    private void sendStartEvent(int showType) {
        // Only page, startup, welcome, shutdown, infix, popup and interstitial have ids; other
        // types keep "" and nothing is sent. Exceptions are caught so that the request which
        // follows in reportEvent still runs.
        try {
            String eventId = "";
            switch (showType) {
                case AD_TYPE_PAGE:
                    eventId = "8fdb61240a864bea9200cfdc806b515d";
                    break;
                case AD_TYPE_STARTUP:
                    eventId = "4950e0197dda4cdba1c94d89b03ea76c";
                    break;
                case AD_TYPE_WELCOME:
                    eventId = "8fd27063390a48629653a6b5b8d51413";
                    break;
                case AD_TYPE_SHUTDOWN:
                    eventId = "91e4395532e74a0eb3a9f1877997b489";
                    break;
                case AD_TYPE_INFIX:
                    eventId = "7E293CF60D301983C7A0994AD134459E";
                    break;
                case AD_TYPE_POPUP:
                    eventId = "CB78ED37E11F3540852272C95DB00CE9";
                    break;
                case AD_TYPE_INTERSTITIAL:
                    eventId = "DB21A2E97950B51E22A6047C3B91FC52";
                    break;
            }
            if (!TextUtils.isEmpty(eventId)) {
                UmengTracker.getInstance().sendEvent(eventId, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送友盟统计的显示请求
     */
    public void sendShowEvent(int showType) {
        try {
            String eventId = "";
            switch (showType) {
                case AD_TYPE_PAGE:
                    eventId = "00e329e266154f608df85f5855a08816";
                    break;
                case AD_TYPE_STARTUP:
                    eventId = "57e20c9ca05e43b083d31fe9ba1ea892";
                    break;
                case AD_TYPE_WELCOME:
                    eventId = "f8d6740619ea4355a1b9f5ca60cd5706";
                    break;
                case AD_TYPE_SHUTDOWN:
                    eventId = "451a3d761d764689a4e1fb6eee2ec9a6";
                    break;
                case AD_TYPE_INFIX:
                    eventId = "5B129DBA4839F5985BC5CC531EF33E72";
                    break;
                case AD_TYPE_BANNER:
                    eventId = "B3DA27F44100EDA484ADA8EB2648D2DC";
                    break;
                case AD_TYPE_POPUP:
                    eventId = "7B6F0C36EB4B8B35C3FA97295B75183D";
                    break;
                case AD_TYPE_INTERSTITIAL:
                    eventId = "E360DB7709456DE52313529E27A61BC2";
                    break;
            }
            if (!TextUtils.isEmpty(eventId)) {
                // Unlike sendStartEvent, this call passes no second argument; banner has a show id
                // here but no start id.
                UmengTracker.getInstance().sendEvent(eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送公共统计
     *
     * @param showId   播放的id
     * @param showType 开屏、退屏、插屏
     */
    public void sendShowStat(String showId, int showType) {
        // Only startup and infix have a name, and both showName and showId must be non-empty.
        // showId is then sent as the event id, with the name as its value.
        try {
            String showName = "";
            switch (showType) {
                case AD_TYPE_STARTUP:
                    // 开屏
                    showName = "开屏";
                    break;
                case AD_TYPE_INFIX:
                    // 插屏
                    showName = "插屏";
                    break;
            }
            if (!TextUtils.isEmpty(showName) && !TextUtils.isEmpty(showId)) {
                UmengTracker.getInstance().sendEvent(showId, showName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置错误类型
     */
    public void setError(String error) {
        // All error codes in this class, including the welfare ones, go through
        // AdStatistics.setErrorCode.
        AdStatistics.setErrorCode(error);
    }
    /***************************************友盟统计end*****************************************/
    /*******************************************广告数据获取start***********************************************/
    private String getWelcomeContent() {
        // Each content getter creates the loader if missing and returns its cached string, so it
        // reads the same object that reportEvent filled.
        initWelcomeData();
        return welcomeAdData.getCachedData();
    }

    private String getPageContent() {
        initPageData();
        return pageAdData.getCachedData();
    }

    private String getRewardContent() {
        initRewardData();
        return rewardAdData.getCachedData();
    }

    private String getWelfareContent() {
        // Welfare data is read through a static call, so no loader instance is kept for it.
        return WelfareAdLoader.getCachedData();
    }

    private String getVideoContent() {
        initVideoData();
        return videoAdData.getCachedData();
    }

    private String getBannerContent() {
        initBannerData();
        return bannerAdData.getCachedData();
    }

    private String getPopupContent() {
        initPopupData();
        return popupAdData.getCachedData();
    }

    private String getInterstitialContent() {
        initInterstitialData();
        return interstitialAdData.getCachedData();
    }

    private String getMoreContent() {
        initMoreData();
        return moreAdData.getCachedData();
    }

    private String getShutdownContent() {
        initShutdownData();
        return shutdownAdData.getCachedData();
    }

    private String getStartupContent() {
        initStartupData();
        return startupAdData.getCachedData();
    }

    private String getInfixContent() {
        initInfixData();
        return infixAdData.getCachedData();
    }
    /*******************************************广告数据获取end***********************************************/

    /*******************************************广告播放相关start***********************************************/
    public void playAd(int showType) {
        // Startup links the open URL with type 1 and no impTk. Every other showType takes the
        // welcome path. If the loader was never created, by a request or a read, nothing happens.
        if (showType == AD_TYPE_STARTUP) {
            // 开屏
            if (startupAdData != null) {
                addAdLink(1, startupAdData.getOpenUrl(), "");
            }
        } else {
            // 重进
            if (welcomeAdData != null) {
                String impTk = welcomeAdData.getImpTk();
                String type = welcomeAdData.getType();
                // Welcome type "5" goes to onPlayResult. For other types a link is added only when
                // openUrl is empty and actUrl is not, using link type 4 with the impression
                // tracker.
                if (!TextUtils.isEmpty(type) && "5".equals(type)) {
                    onPlayResult(welcomeAdData.getOpenUrl(), impTk);
                } else {
                    if (TextUtils.isEmpty(welcomeAdData.getOpenUrl()) && !TextUtils.isEmpty(welcomeAdData.getActUrl())) {
                        // 重进视频添加广告外链
                        addAdLink(4, welcomeAdData.getActUrl(), impTk);
                    }
                }
            }
        }
    }

    /**
     * 上报播放状态
     */
    public void reportPlay(String impTk) {
        // Passes the impression tracker to DeviceState together with the fixed code 8460.
        DeviceState.report(impTk, 8460);
    }

    private void onPlayResult(String playid, String impTk) {
    }

    /**
     * 广告视频添加广告外链
     */
    private void addAdLink(int type, String actUrl, String impTk) {
        AdLinkBridge.addAdLink(type, actUrl, impTk);
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        if (welcomeAdData != null) {
            // 启动视频
            final String path = welcomeAdData.getVideoDir() + "/video.mp4";
            LogUtils.logErrorWithTag("path === ", path);
            if (new File(path).exists() && !TextUtils.isEmpty(path)) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                String impTk = welcomeAdData.getImpTk();
                // The tracker is attached as the "vertiser" extra only when it is non-empty.
                if (!TextUtils.isEmpty(impTk)) {
                    intent.putExtra("vertiser", impTk);
                }
                // Uses App's current activity as the context and as the starter, and gives the
                // same animation for enter and exit.
                intent.setClass(App.get().curActivity, BBAdVideoActivity.class);
                App.get().curActivity.startActivity(intent);
                App.get().curActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_in);
            }
        }
    }


    /**
     * 写显示时间
     *
     * @param showTime 显示次数
     */
    public void recordShowTime(String key, String showTime) {
        LogUtils.logError("writeShowTime = " + key);
        // A small state machine: an empty state stores "1"; a state of "1" calls writeShowTime;
        // any other state does nothing. So the first call only marks the key, and showTime is used
        // from the second call on.
        String state = readShowTime(key);
        if (TextUtils.isEmpty(state)) {
            // The write goes to the same store that readShowTime reads in this process: the ad
            // cache in the main process, preferences elsewhere.
            if (App.isMainProcess) {
                AdCacheManager.getInstance().putShowState(key, "1");
            } else {
                PrefUtil.putString(key, "1");
            }
        } else if ("1".equals(state)) {
            // 第一次显示
            try {
                writeShowTime(key, showTime);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logTestError("key is error");
            }
        }
    }

    /**
     * 读显示时间
     */
    public String readShowTime(String key) {
        // Other processes read preferences with a "" default, which recordShowTime treats as not
        // yet shown.
        if (App.isMainProcess) {
            return AdCacheManager.getInstance().getShowState(key);
        }
        return PrefUtil.getString(key, "");
    }

    /**
     * 写播放时间
     */
    public void writeShowTime(String key, String showTime) {
        // The key is split on "_" and needs at least three parts. Part 1 is the ad type and part 2
        // the ad id, so "show_1_55" saves showTime for id "55" on the startup loader. Only types 1
        // to 4 are handled, and each needs its loader created by an earlier request or read.
        String[] keys = key.split("_");
        if (keys.length >= 3) {
            String adTag = keys[1];
            String adId = keys[2];
            if (AD_TYPE_STARTUP == ParseUtils.parseIntSafe(adTag)) {
                // 开屏
                startupAdData.saveShowTime(adId, showTime);
            } else if (AD_TYPE_SHUTDOWN == ParseUtils.parseIntSafe(adTag)) {
                // 退屏
                shutdownAdData.saveShowTime(adId, showTime);
            } else if (AD_TYPE_INFIX == ParseUtils.parseIntSafe(adTag)) {
                // 插屏
                infixAdData.saveShowTime(adId, showTime);
            } else if (AD_TYPE_WELCOME == ParseUtils.parseIntSafe(adTag)) {
                // 重进
                welcomeAdData.saveShowTime(adId, showTime);
            }
        }
    }
    /*******************************************广告播放相关end***********************************************/

    public boolean isDebug() {
        // Returns false whatever App's debug flag says.
        return false;
    }

    /**
     * 更新福利时间
     */
    public void saveRewardUpdateTime() {
        // Reads the cached welfare JSON and stores its lastupdate under REWARD_UPDATE_TIME in
        // KeyChainStore, but only when that value is non-empty; malformed JSON is only printed.
        String json = getAdContent(AD_TYPE_WELFARE);
        if (!TextUtils.isEmpty(json)) {
            try {
                WelfareBean bean = new Gson().fromJson(json, WelfareBean.class);
                if (bean != null) {
                    String lastUpdate = bean.getLastupdate();
                    if (!TextUtils.isEmpty(lastUpdate)) {
                        KeyChainStore.getInstance().putValue("REWARD_UPDATE_TIME", lastUpdate);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取兜底数据:默认图
     */
    public void showDefaultAd() {
        // 获取默认数据
        List<DefaultDataBean> lists = DefaultAdLoader.getInstance().parseShutDownList();
        // Only the first entry of the shutdown default list is shown. A null or empty list, or a
        // null first entry, shows the no-data toast instead.
        if (lists != null && lists.size() > 0 && lists.get(0) != null) {
            DefaultDataBean bean = lists.get(0);
            showDefaultBean(bean);
        } else {
            ToastUtils.showNoData();
        }
    }

    private void showDefaultBean(DefaultDataBean bean) {
        if (bean != null) {
            // Example: app key "k1" gives the info string "2|默认图|k1".
            String defaultInfo = "2|默认图|" + bean.getAppKey();
            ToastUtils.showAd(bean.getImage(), bean.getOpenUrl(), bean.getAppKey(), bean.getAppName(), defaultInfo, 1, 0);
        }
    }

    /**
     * 记录公共播放时间
     */
    public void addComShowTime(String comId, int showType) {
        LogUtils.logError("addComShowTime = " + comId + "====" + showType);
        ShowComBean comBean = null;
        String json = AdCacheManager.getInstance().getString("SHOW_COMMON_TIME");
        // A missing value or "{}" starts a fresh bean, so the first recorded show creates the
        // document.
        if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
            // String转Gson
            comBean = new Gson().fromJson(json, ShowComBean.class);
        } else {
            // 空
            comBean = new ShowComBean();
        }
        ShowTimeBean timeBean = new ShowTimeBean();
        timeBean.setId(comId);
        // Only startup, shutdown and welcome change a list. For any other type, the bean is still
        // saved back unchanged.
        updateShowTimes(comBean, timeBean, showType);
    }

    private void updateShowTimes(ShowComBean comBean, ShowTimeBean timeBean, int showType) {
        if (AD_TYPE_STARTUP == showType) {
            comBean.setStartup(addShowTime(timeBean, comBean.getStartup()));
        } else if (AD_TYPE_SHUTDOWN == showType) {
            comBean.setShutdown(addShowTime(timeBean, comBean.getShutdown()));
        } else if (AD_TYPE_WELCOME == showType) {
            comBean.setWelcomere(addShowTime(timeBean, comBean.getWelcomere()));
        }
        saveShowTimes(comBean);
    }

    private List<ShowTimeBean> addShowTime(ShowTimeBean timeBean, List<ShowTimeBean> times) {

        // A list with entries goes to incrementShowTime; a null or empty list gets the new bean
        // appended with time "1".
        if (times != null && times.size() > 0) {
            times = incrementShowTime(timeBean, times);
        } else {
            times = appendShowTime(timeBean, times);
        }

        return times;
    }

    private List<ShowTimeBean> appendShowTime(ShowTimeBean timeBean, List<ShowTimeBean> times) {
        // Gson leaves a category null when it is absent from the JSON, so a new list is created
        // here.
        if (times == null) {
            times = new ArrayList<>();
        }
        timeBean.setTime("1");
        times.add(timeBean);
        return times;
    }

    private List<ShowTimeBean> incrementShowTime(ShowTimeBean timeBean, List<ShowTimeBean> times) {
        // i counts entries whose id differs. When it reaches the list size, meaning no entry
        // matched, the new bean is added with "1". The break is needed because adding to the list
        // inside a for-each makes the next step throw ConcurrentModificationException.
        int i = 0;
        for (ShowTimeBean showTimeBean : times) {
            if (timeBean.getId().equals(showTimeBean.getId())) {
                // Example: list [a:"2", b:"1"] with id a sets a to "3" and adds nothing; with id
                // c, i reaches 2, which is the size, so c:"1" is appended.
                showTimeBean.setTime((Integer.parseInt(showTimeBean.getTime()) + 1) + "");
            } else {
                i += 1;
                if (i == times.size()) {
                    timeBean.setTime("1");
                    times.add(timeBean);
                    // 添加后结束遍历
                    break;
                }
            }
        }
        return times;
    }

    /**
     * 删除公共时间
     */
    public void removeComShowTime(String comId, int showType) {
        ShowComBean comBean = null;
        String json = AdCacheManager.getInstance().getString("SHOW_COMMON_TIME");
        // If nothing is stored, the method returns without writing anything.
        if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
            // String转Gson
            comBean = new Gson().fromJson(json, ShowComBean.class);
        } else {
            return;
        }
        if (comBean != null) {
            removeShowTimes(comBean, comId, showType);
        }
    }

    private void removeShowTimes(ShowComBean comBean, String comId, int showType) {
        if (AD_TYPE_STARTUP == showType) {
            comBean.setStartup(removeShowTime(comId, comBean.getStartup()));
        } else if (AD_TYPE_SHUTDOWN == showType) {
            comBean.setShutdown(removeShowTime(comId, comBean.getShutdown()));
        } else if (AD_TYPE_WELCOME == showType) {
            comBean.setWelcomere(removeShowTime(comId, comBean.getWelcomere()));
        }

        saveShowTimes(comBean);
    }

    private List<ShowTimeBean> removeShowTime(String comId, List<ShowTimeBean> times) {
        // A null or empty list, or an empty id, makes the category null, and that null is saved
        // back. Gson's default serializer leaves null fields out of the JSON.
        if (times == null || times.isEmpty() || TextUtils.isEmpty(comId)) {
            times = null;
        } else {
            Iterator<ShowTimeBean> iterator = times.iterator();
            ShowTimeBean bean;
            // Iterator.remove is used so that entries can be deleted while iterating; every entry
            // with the id is removed, not only the first.
            while (iterator.hasNext()) {
                bean = iterator.next();
                if (!TextUtils.isEmpty(bean.getId()) && bean.getId().equals(comId)) {
                    // 移除该id
                    iterator.remove();
                }
            }
        }
        return times;
    }

    /**
     * 获取展示次数
     */
    public String getShowCount(String comId, int showType) {
        String count = null;
        String json = AdCacheManager.getInstance().getString("SHOW_COMMON_TIME");
        // Returns "0" when nothing is stored or the JSON parses to null, and the stored count
        // otherwise. A time that does not parse as an int is caught and reported as "1".
        if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
            // String转Gson
            ShowComBean comBean = new Gson().fromJson(json, ShowComBean.class);
            if (comBean == null) {
                count = "0";
            } else {
                try {
                    int time = Integer.parseInt(getShowCountFor(comBean, comId, showType));
                    count = time + "";
                } catch (Exception e) {
                    e.printStackTrace();
                    count = "1";
                }
            }
        } else {
            count = "0";
        }

        return count;
    }

    private String getShowCountFor(ShowComBean comBean, String comId, int showType) {
        // Types other than startup, shutdown and welcome always give "0".
        String count = "0";
        if (AD_TYPE_STARTUP == showType) {
            count = findShowTime(comId, comBean.getStartup());
        } else if (AD_TYPE_SHUTDOWN == showType) {
            count = findShowTime(comId, comBean.getShutdown());
        } else if (AD_TYPE_WELCOME == showType) {
            count = findShowTime(comId, comBean.getWelcomere());
        }
        return count;
    }

    private String findShowTime(String comId, List<ShowTimeBean> times) {
        // Returns the time of the first entry with a matching non-empty id, exactly as stored;
        // with no match, or with empty input, it returns "0".
        String count = null;
        if (times == null || times.isEmpty() || TextUtils.isEmpty(comId)) {
            count = "0";
        } else {
            if (times.size() > 0) {
                for (ShowTimeBean showTimeBean : times) {
                    if (!TextUtils.isEmpty(showTimeBean.getId()) && showTimeBean.getId().equals(comId)) {
                        return showTimeBean.getTime();
                    }
                }
            }
            count = "0";
        }
        return count;
    }

    private void saveShowTimes(ShowComBean comBeans) {
        if (comBeans != null) {
            // The whole bean is serialized and overwrites the key, so every category is rewritten
            // on each change.
            String json = new Gson().toJson(comBeans);
            AdCacheManager.getInstance().putString("SHOW_COMMON_TIME", json);
        }
    }

    /**
     * 延迟创建各广告数据
     */
    private void initStartupData() {
        // Each init method creates its loader once and reuses it afterwards, so cached data and
        // saved show times stay on one object per type.
        if (startupAdData == null) {
            startupAdData = new StartupAdLoader();
        }
    }

    private void initShutdownData() {
        if (shutdownAdData == null) {
            shutdownAdData = new ShutdownAdLoader();
        }
    }

    private void initInfixData() {
        if (infixAdData == null) {
            infixAdData = new InfixAdLoader();
        }
    }

    private void initWelcomeData() {
        if (welcomeAdData == null) {
            welcomeAdData = new WelcomeAdLoader();
        }
    }

    private void initMoreData() {
        if (moreAdData == null) {
            moreAdData = new MoreAdLoader();
        }
    }

    private void initPageData() {
        if (pageAdData == null) {
            pageAdData = new RestAdLoader();
        }
    }

    private void initRewardData() {
        if (rewardAdData == null) {
            rewardAdData = new RewardAdLoader();
        }
    }

    private void initVideoData() {
        if (videoAdData == null) {
            videoAdData = new VideoAdLoader();
        }
    }


    private void initBannerData() {
        if (bannerAdData == null) {
            bannerAdData = new BannerAdLoader();
        }
    }

    private void initPopupData() {
        if (popupAdData == null) {
            popupAdData = new PopupAdLoader();
        }
    }

    private void initInterstitialData() {
        if (interstitialAdData == null) {
            interstitialAdData = new InterstitialAdLoader();
        }
    }

    /**
     * 获取对象
     */
    public static synchronized AdManager getInstance() {
        // The holder class is loaded on first access, so the AdManager is built once and only when
        // this method is first called.
        return AdManagerHolder.INSTANCE;
    }

    private static class AdManagerHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    /**
     * 广告状态
     */
    public class AdStatus {
        /**
         * Status codes kept as strings, from "0" for idle to "5" for played.
         */
        public static final String IDLE = "0"; // 空闲状态
        public static final String LOADING = "1"; // 加载中
        public static final String LOADED = "2"; // 加载完成
        public static final String FAILED = "3"; // 加载失败
        public static final String SHOWN = "4"; //展示过
        public static final String CLOSED = "5"; // 播放过
    }

    /**
     * 广告显示类型
     */
    public class AdShowType {
        /**
         * These match the numeric AD_TYPE_STARTUP, AD_TYPE_SHUTDOWN and AD_TYPE_INFIX codes,
         * written as strings.
         */
        public static final String STARTUP = "1";
        public static final String SHUTDOWN = "2";
        public static final String INFIX = "3";
    }

    /**
     * 广告事件类型
     */
    public class AdEventType {
        /**
         * Event kinds from "0" (none) to "4" (complete), kept as strings.
         */
        public static final String NONE = "0";
        public static final String SHOW = "1";
        public static final String CLICK = "2";
        public static final String CLOSE = "3";
        public static final String COMPLETE = "4";
    }

}
