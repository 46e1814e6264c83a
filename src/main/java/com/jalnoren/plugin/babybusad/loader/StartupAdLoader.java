/*
 * Loads startup-screen ads (path prefix "startup/", type code 1) from three sources: self ads in
 * adList, third-party ads in thirdAdList, and independent ads through advanceIndependentAd.
 * applyDateData starts with the first non-empty source. Each successful download calls
 * handleNextData, which moves the current ad to a done list and loads the next one; an emptied
 * third-party list falls through to the independent ads, while an emptied self list calls
 * onSelfAdDone. getAdData reads the caches in the same order: main, third-party, independent, then
 * age-specific. updateThirdAd persists the finished third-party list and then the independent
 * list.
 */
package com.jalnoren.plugin.babybusad.loader;

import android.text.TextUtils;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.plugin.babybusad.bean.ADDateBean;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.request.AdManager;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.FileUtils;
import com.jalnoren.util.ImageUtils;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.util.download.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:开屏
 */
public class StartupAdLoader extends BaseAdLoader {

    public StartupAdLoader() {
        tag = "开屏";
        pathPrefix = "startup/";
        super.setTypeCode(1);
    }

    // ==================== Template Method Hooks ====================

    @Override
    protected void readAdJson(ADJsonBean json) {
        // Unlike the other loaders, this reads all five parts of the JSON: the filtered ads,
        // third-party, independent, and both configs.
        adResult = filterAds(json.getAd());
        thirdAdResult = parseThirdParty(json.getThirdparty());
        indexAdResult = parseIndependent(json.getInde());
        commonConfig = json.getCommon();
        specAgeConfig = json.getSpecage();
    }

    @Override
    protected void prepareLocalData() {
        loadStartupAds();
    }

    @Override
    protected void handleDateData(ADDateBean date) {
        applyDateData(date);
    }

    @Override
    protected void onFileExists(ADDetailBean ad) {
        LogUtils.logErrorWithTag(tag, "文件存在 = " + ad.getRelativePath());
        LogUtils.logErrorWithTag(tag, "文件存在 = " + ad.getAppKey());
        setImagePath(ad);
    }

    @Override
    protected void onFileMissing(ADDetailBean bean) {
        LogUtils.logErrorWithTag(tag, "文件不存在");
        download(bean, null, new DownloadCallback() {

            @Override
            public void onStart(ADDetailBean ad) {
                reportClick(bean);
            }

            @Override
            public void onSuccess(ADDetailBean ad, DownloadInfo info) {
                // After a download the success event is reported, only non-third-party ads get
                // their resources unpacked, and handleNextData then chooses which queue advances.
                reportThirdPartyExposure(ad);
                if (!AdStatistics.isThirdAd(bean.getAdType())) {
                    unzipResource(bean);
                    LogUtils.logErrorWithTag(tag, "图片下载完成--id=" + ad.getId());
                }
                handleNextData();
            }

            @Override
            public void onFail(ADDetailBean ad, DownloadInfo info) {
                LogUtils.logErrorWithTag(tag, "图片下载失败--id=" + ad.getId());
                reportExposure(ad);
                // Only third-party ads move on after a failure, to the independent ads; a failed
                // ad of another type leaves its queue where it is.
                if (AdStatistics.isThirdAd(ad.getAdType())) {
                    advanceIndependentAd();
                }
            }
        });
    }

    // ==================== 数据应用 ====================

    @Override
    public void applyDateData(ADDateBean date) {
        this.dateBean = date;
        adList = this.dateBean.getAd();
        if (adList != null) {
            adCount = adList.size();
        }

        // Self ads take priority and reset doneList. Third-party ads are tried only when there are
        // no self ads, and the independent ads only when neither list has entries.
        if (adCount > 0) {
            doneList = new ArrayList<>();
            loadNextAd();
        } else {
            thirdAdList = this.dateBean.getThirtyPartyAd();
            if (thirdAdList != null && thirdAdList.size() > 0) {
                loadNextThirdAd();
            } else {
                advanceIndependentAd();
            }
        }
    }

    // ==================== 路径构建 ====================

    @Override
    public void buildRelativePath(String startupPath) {
        // Third-party ads always take the horizontal image name, even in vertical mode.
        if (App.get().isVertical && !AdStatistics.isThirdAd(currentAd.getAdType())) {
            currentAd.setFileName(ImageUtils.getFileName(currentAd.getVerticalImage()));
        } else {
            currentAd.setFileName(ImageUtils.getFileName(currentAd.getImage()));
        }
        // e.g. base "ads/" and ident "s1" give "ads/startup/s1".
        String relativePath = startupPath + pathPrefix + currentAd.getIdent();
        currentAd.setRelativePath(relativePath);
    }

    @Override
    public String getFullImagePath(ADDetailBean ad) {
        String imageURL = App.get().isVertical ? currentAd.getVerticalImage() : currentAd.getImage();
        return AdManager.getInstance().imageBaseUrl + imageURL;
    }

    @Override
    public boolean isFileValid(ADDetailBean ad) {
        String filePath = ad.getRelativePath() + "/" + ad.getFileName();
        try {
            boolean valid;
            // In zip mode a non-third-party ad must exist as a file; every other case must exist
            // as a directory. Any exception counts as invalid.
            if (isZipMode(ad) && !AdStatistics.isThirdAd(ad.getAdType())) {
                valid = FileUtils.isFileExists(filePath);
            } else {
                valid = FileUtils.isDirExists(filePath);
            }
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // ==================== 缓存数据 ====================

    @Override
    public String getAdData() {
        String adData = readCache(adDataKey);
        LogUtils.logErrorWithTag(tag, "getAdData === " + adData);
        // Each empty cache falls through to the next: main, then third-party, then independent,
        // then getSpecAgeAdData.
        return TextUtils.isEmpty(adData) ? getThirdAdData() : adData;
    }

    private String getThirdAdData() {
        String thirdAdData = readCache(thirdAdKey);
        LogUtils.logErrorWithTag(tag, "getThirdAdData === " + thirdAdData);
        return TextUtils.isEmpty(thirdAdData) ? getIndependentAdData() : thirdAdData;
    }

    private String getIndependentAdData() {
        String independentAdData = readCache(indexAdKey);
        LogUtils.logErrorWithTag(tag, "getIndependentAdData === " + independentAdData);
        return TextUtils.isEmpty(independentAdData) ? getSpecAgeAdData() : independentAdData;
    }

    // ==================== openUrl ====================

    public String getOpenUrl() {
        // With no openAd the result is "" instead of null.
        return openAd != null ? openAd.getOpenUrl() : "";
    }

    // ==================== 统计上报 ====================

    final void reportExposure(ADDetailBean ad) {
        // Only "selfad" ads send this event; every other type reports nothing.
        if ("selfad".equals(ad.getAdType())) {
            reportAd("a5daca3494a4459dbe297232d2f0a15e", ad);
        }
    }

    /**
     * Self ads report through reportAd. Third-party and direct ads send one nested event whose
     * sub-name is the type label, and any other type sends nothing.
     */
    final void reportClick(ADDetailBean ad) {
        if ("selfad".equals(ad.getAdType())) {
            reportAd("c6299917eb324d12b2f340a5d1336a70", ad);
        } else if (AdStatistics.isThirdAd(ad.getAdType())) {
            reportEvent("第三方广告", ad.getId());
        } else if (AdStatistics.isDirectAd(ad.getAdType())) {
            reportEvent("直客广告", ad.getId());
        }
    }

    private void reportEvent(String eventName, String id) {
        UmengTracker.getInstance().reportNestedEvent(
                "8C95E0EDF04E2E146C6ADC624413456E", eventName, id);
    }

    /**
     * Routes exactly like reportClick, but uses different event IDs, so the download start and the
     * download success are counted apart.
     */
    final void reportThirdPartyExposure(ADDetailBean ad) {
        if ("selfad".equals(ad.getAdType())) {
            reportAd("5dd020620871498d9226a12d2c6bc5c2", ad);
        } else if (AdStatistics.isThirdAd(ad.getAdType())) {
            sendAdEvent("第三方广告", ad.getId());
        } else if (AdStatistics.isDirectAd(ad.getAdType())) {
            sendAdEvent("直客广告", ad.getId());
        }
    }

    private void sendAdEvent(String adType, String id) {
        UmengTracker.getInstance().reportNestedEvent(
                "F529B7300B78F42376574864059D8E6F", adType, id);
    }

    // ==================== 图片字段 ====================

    @Override
    public String getImageField(ADDetailBean ad) {
        if (App.get().isVertical) {
            return ad.getVerticalImage();
        }
        return ad.getImage();
    }

    @Override
    public void setImagePath(ADDetailBean bean) {
        // The remote URL is copied into thirdAdImage before the image field is overwritten with
        // the local path below; doing it afterwards in horizontal mode would copy the local path.
        if (AdStatistics.isThirdAd(bean.getAdType())) {
            bean.setThirdAdImage(bean.getImage());
        }

        if (App.get().isVertical) {
            bean.setVerticalImage(getSaveFolder(bean) + "/" + bean.getFileName());
        } else {
            bean.setImage(getSaveFolder(bean) + "/" + bean.getFileName());
        }
    }

    // ==================== 广告序列调度 ====================

    @Override
    public void handleNextData() {
        LogUtils.logErrorWithTag(tag, "handleNextData");
        // Routes by adType: "selfad" goes to the self queue, "thirdad" to the third-party queue,
        // and anything else completes loading.
        if ("selfad".equals(currentAd.getAdType())) {
            advanceQueue();
        } else if ("thirdad".equals(currentAd.getAdType())) {
            advanceThirdAd();
        } else {
            onLoadComplete();
        }
    }

    @Override
    public void advanceQueue() {
        // onAdsFinished runs after every self ad, not only the last one; onSelfAdDone runs once
        // the list is empty.
        doneList.add(currentAd);
        adList.remove(currentAd);
        onAdsFinished();
        if (adList.size() == 0) {
            onSelfAdDone();
        } else {
            loadNextAd();
        }
    }

    private void advanceThirdAd() {
        // Created lazily here, because applyDateData resets only doneList.
        if (thirdAdDoneList == null) {
            thirdAdDoneList = new ArrayList<>();
        }
        thirdAdDoneList.add(currentAd);
        thirdAdList.remove(currentAd);

        if (thirdAdList.size() == 0) {
            advanceIndependentAd();
        } else {
            loadNextThirdAd();
        }
    }

    // ==================== 持久化 ====================

    @Override
    public void updateThirdAd() {
        LogUtils.logErrorWithTag(tag, "updateThirdAd");
        // A non-empty done list is persisted; an empty or null one removes the cached key.
        if (isNotEmpty(thirdAdDoneList)) {
            LogUtils.logErrorWithTag(tag, "mCurThirdAdList size = " + thirdAdDoneList.size());
            String json = new Gson().toJson(thirdAdDoneList);

            ADDetailBean ad = thirdAdDoneList.get(0);
            if (ad == null) return;

            // When isSameThirdAdImage reports true, only pm, cm and openUrl of the first stored
            // entry are refreshed and its other stored fields are kept; otherwise the whole online
            // list replaces the cache.
            if (ad.isSameThirdAdImage()) {
                updateLocalThirdAd();
            } else {
                PrefUtil.putString(thirdAdKey, json);
            }
        } else {
            PrefUtil.remove(thirdAdKey);
        }

        // This runs after either branch; only a null first entry returns before reaching it.
        updateIndependentAd();
    }

    private void updateLocalThirdAd() {
        try {
            String localData = PrefUtil.getString(thirdAdKey, "");
            LogUtils.logErrorWithTag(tag, "本地数据更新前 = " + localData);
            Gson gson = new Gson();
            // Malformed stored JSON raises JsonSyntaxException, which is caught, so the stored
            // value stays unchanged.
            List<ADDetailBean> localThirdAd = gson.fromJson(localData,
                    new TypeToken<List<ADDetailBean>>() {
                    }.getType());

            ADDetailBean ad = thirdAdDoneList.get(0);
            String lastData = gson.toJson(thirdAdDoneList);
            LogUtils.logErrorWithTag(tag, "在线数据 = " + lastData);
            localThirdAd.get(0).setPm(ad.getPm());
            localThirdAd.get(0).setCm(ad.getCm());
            localThirdAd.get(0).setOpenUrl(ad.getOpenUrl());

            String newData = gson.toJson(localThirdAd);
            LogUtils.logErrorWithTag(tag, "本地数据更新后 = " + newData);
            PrefUtil.putString(thirdAdKey, newData);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void updateIndependentAd() {
        LogUtils.logErrorWithTag(tag, "upDateIndependent");
        if (isNotEmpty(indexAdList)) {
            String oldJson = PrefUtil.getString(indexAdKey, "");
            String json = new Gson().toJson(indexAdList);
            // The write happens only when the serialized list differs from the stored one, e.g. an
            // unchanged list causes no write.
            if (!TextUtils.isEmpty(json) && !oldJson.equals(json)) {
                PrefUtil.putString(indexAdKey, json);
            }
        } else {
            PrefUtil.remove(indexAdKey);
        }

        // Runs after both the store branch and the remove branch.
        onIndexAdUpdated();
    }
}
