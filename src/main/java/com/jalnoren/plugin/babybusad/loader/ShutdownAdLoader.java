/*
 * Loads shutdown-screen ads (path prefix "shutdown/", type code 2) by overriding the BaseAdLoader
 * hooks. The JSON step keeps only the common and age-specific config, the local step loads stored
 * shutdown ads, and the date data goes to applyShutdownDateData. An ad whose file exists only gets
 * its local image path. A missing one is downloaded, with one reportAd event when the download
 * starts and another after it succeeds.
 */
package com.jalnoren.plugin.babybusad.loader;

import com.jalnoren.plugin.babybusad.bean.ADDateBean;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.download.DownloadInfo;

/**
 * 描述:关闭
 */
public class ShutdownAdLoader extends BaseAdLoader {

    // ==================== 构造 ====================

    public ShutdownAdLoader() {
        tag = "退屏";
        pathPrefix = "shutdown/";
        super.setTypeCode(2);
    }

    // ==================== Template Method Hooks ====================

    @Override
    protected void readAdJson(ADJsonBean json) {
        // No ad list is read from the JSON here, only the two configs.
        commonConfig = json.getCommon();
        specAgeConfig = json.getSpecage();
    }

    @Override
    protected void prepareLocalData() {
        loadShutdownAds();
    }

    @Override
    protected void handleDateData(ADDateBean date) {
        applyShutdownDateData(date);
    }

    @Override
    protected void onFileExists(ADDetailBean ad) {
        LogUtils.logErrorWithTag(tag, "文件存在 = " + ad.getRelativePath());
        LogUtils.logErrorWithTag(tag, "文件存在 = " + ad.getAppKey());
        setImagePath(ad);
    }

    @Override
    protected void onFileMissing(ADDetailBean ad) {
        LogUtils.logErrorWithTag(tag, "文件不存在");
        download(ad, null, new DownloadCallback() {

            @Override
            public void onStart(ADDetailBean ad) {
                reportExposure(ad);
            }

            @Override
            public void onSuccess(ADDetailBean ad, DownloadInfo info) {
                LogUtils.logErrorWithTag(tag, "图片下载完成 ＝ " + ad.getId());
                // After a successful download, unzipResource runs first, then onLoadComplete, then
                // the second report; a failed download only logs, so onLoadComplete is never
                // reached.
                unzipResource(ad);
                onLoadComplete();
                reportClick(ad);
            }

            @Override
            public void onFail(ADDetailBean ad, DownloadInfo info) {
                LogUtils.logErrorWithTag(tag, "图片下载失败");
            }
        });
    }

    // ==================== 统计上报 ====================

    final void reportExposure(ADDetailBean ad) {
        reportAd("82e62458abc545419d02c0af81770de5", ad);
    }

    final void reportClick(ADDetailBean ad) {
        reportAd("2a702fa94ac54b44894167896c8dc867", ad);
    }
}
