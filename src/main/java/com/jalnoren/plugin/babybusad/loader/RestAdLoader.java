/*
 * Loads rest ads (path prefix "rest/", type code 10) by overriding the hooks of BaseAdLoader. Each
 * ad needs two resources: a background image, and a zip archive of audio that is unpacked into a
 * "zip" folder. checkDownloaded records which of the two are present in two fields, and
 * onFileMissing reads those fields, so checkDownloaded must run first for the same ad. Each
 * missing resource is downloaded and each present one is marked ready; whichever is marked second
 * deletes the archive and advances the queue. getAdData turns the cached ad list into one
 * LocalADBean for the first ad that is inside its time window and fully on disk.
 */
package com.jalnoren.plugin.babybusad.loader;

import android.text.TextUtils;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.plugin.babybusad.bean.ADDateBean;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.request.AdManager;
import com.jalnoren.util.AdStatistics;
import com.jalnoren.util.ApkFiles;
import com.jalnoren.util.FileUtils;
import com.jalnoren.util.ImageUtils;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.util.ZipUtils;
import com.jalnoren.util.download.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 描述:休息
 */
public class RestAdLoader extends BaseAdLoader {

    /**
     * Written only by checkDownloaded and read by onFileMissing, so they describe whichever ad was
     * checked last.
     */
    private boolean imageExists;
    private boolean zipExists;

    public RestAdLoader() {
        tag = "ad = 休息";
        // buildRelativePath puts this between the base path and the ad ident, e.g. base "ads/" and
        // ident "a1" give "ads/rest/a1".
        pathPrefix = "rest/";
        super.setTypeCode(10);
    }

    // ==================== Template Method Hooks ====================

    @Override
    protected void readAdJson(ADJsonBean json) {
        // Only the filtered main ad list is taken from the JSON; no third-party, independent or
        // config data is read here.
        adResult = filterAds(json.getAd());
    }

    @Override
    protected void prepareLocalData() {
        loadRestAds();
    }

    @Override
    protected void handleDateData(ADDateBean date) {
        applyRestDateData(date);
    }

    @Override
    protected void onFileExists(ADDetailBean ad) {
        LogUtils.logErrorWithTag(tag, "文件存在");
        // Both resources are present, so nothing is downloaded and only the bean's image field is
        // pointed at the local file.
        setImagePath(ad);
    }

    @Override
    protected void onFileMissing(ADDetailBean ad) {
        // Image and audio are handled independently: a present one is marked, a missing one
        // downloaded, so an ad with only the image on disk downloads just the audio.
        if (imageExists) {
            LogUtils.logErrorWithTag(tag, "背景图存在");
            markImageDownloaded(ad);
        } else {
            downloadImage(ad);
        }

        if (zipExists) {
            LogUtils.logErrorWithTag(tag, "zip资源存在");
            markAudioDownloaded(ad);
        } else {
            downloadAudio(ad);
        }
    }

    // ==================== 图片下载标记 ====================

    final void markImageDownloaded(ADDetailBean ad) {
        // The image flag is the string "1", while the audio flag is a boolean. Whichever of the
        // two resources is marked second triggers deleteArchiveAndAdvance, so the queue moves on
        // only once both are ready.
        ad.setImageIsDownloaded("1");
        if (ad.isAudioIsDownloaded()) {
            deleteArchiveAndAdvance(ad);
        }
    }

    // ==================== 音频下载 ====================

    final void markAudioDownloaded(ADDetailBean ad) {
        ad.setAudioIsDownloaded(true);
        // Comparing against the literal keeps an unset (null) image flag from throwing.
        if ("1".equals(ad.getImageIsDownloaded())) {
            deleteArchiveAndAdvance(ad);
        }
    }

    /**
     * Runs only when both the image and audio flags are set. The audio is already unpacked into
     * the zip folder, which stays for checkDownloaded and playback; only the archive goes.
     */
    private void deleteArchiveAndAdvance(ADDetailBean ad) {
        // This is the same archive path that downloadAudio passes to unzipFile.
        deleteFolder(ad, ad.getFolderPath() + "/" + ad.getZipName());
        advanceQueue();
    }

    private void downloadAudio(ADDetailBean ad) {
        // markAudioDownloaded is reached only through the unzip listener, so if unzipping throws,
        // the audio flag stays unset and the queue does not advance.
        downloadWithUrl(ad, null, ad.getAudio(), new DownloadCallback() {

            @Override
            public void onStart(ADDetailBean ad) {
                LogUtils.logErrorWithTag(tag, "下载zip");
                UmengTracker.getInstance().sendEvent("e5c7f4951a794778ae0102a1158fa5f7", ad.getId(), true);
            }

            @Override
            public void onSuccess(ADDetailBean ad, DownloadInfo info) {
                UmengTracker.getInstance().sendEvent("e01aaacf48594dbd9d3573036f006ad8", ad.getId(), true);
                // The archive is unpacked into folderPath/zip/, the folder that checkDownloaded
                // later tests for.
                unzipFile(ad.getFolderPath() + "/" + ad.getZipName(), ad, new Listener() {

                    @Override
                    public void onUnzipped(ADDetailBean ad) {
                        markAudioDownloaded(ad);
                    }
                });
            }

            @Override
            public void onFail(ADDetailBean ad, DownloadInfo info) {
            }
        });
    }

    private void downloadImage(ADDetailBean ad) {
        download(ad, null, new DownloadCallback() {

            @Override
            public void onStart(ADDetailBean ad) {
                LogUtils.logErrorWithTag(tag, "下载图片");
            }

            @Override
            public void onSuccess(ADDetailBean ad, DownloadInfo info) {
                // This sets only the image flag; the queue advances here only if the audio was
                // already marked.
                markImageDownloaded(ad);
            }

            @Override
            public void onFail(ADDetailBean ad, DownloadInfo info) {
            }
        });
    }

    // ==================== 路径构建 ====================

    @Override
    public void buildRelativePath(String restPath) {
        // The file name comes from the vertical or the horizontal image URL depending on
        // App.get().isVertical, and it must match the field that setImagePath later overwrites.
        if (App.get().isVertical) {
            currentAd.setFileName(ImageUtils.getFileName(currentAd.getVerticalImage()));
        } else {
            currentAd.setFileName(ImageUtils.getFileName(currentAd.getImage()));
        }
        String relativePath = restPath + pathPrefix + currentAd.getIdent();
        currentAd.setRelativePath(relativePath);
    }

    @Override
    public String getFullImagePath(ADDetailBean ad) {
        String imageURL;
        if (App.get().isVertical) {
            imageURL = currentAd.getVerticalImage();
        } else {
            imageURL = currentAd.getImage();
        }
        return AdManager.getInstance().imageBaseUrl + imageURL;
    }

    @Override
    public void setImagePath(ADDetailBean bean) {
        // After this the image field holds a local path instead of a URL, which getImageField
        // returns when parseCachedData builds the cached bean.
        if (App.get().isVertical) {
            bean.setVerticalImage(getSaveFolder(bean) + "/" + bean.getFileName());
        } else {
            bean.setImage(getSaveFolder(bean) + "/" + bean.getFileName());
        }
    }

    @Override
    public boolean checkDownloaded(ADDetailBean ad) {
        // The audio counts as present when the unpacked "zip" folder exists, not the archive,
        // because unzipFile deletes the archive once it is unpacked.
        imageExists = isImageFileExists(ad);
        zipExists = isPathExist(ad, ad.getFolderPath() + "/zip");
        return imageExists && zipExists;
    }

    @Override
    public void unzipFile(String zipPath, ADDetailBean ad, Listener listener) {
        LogUtils.logErrorWithTag(tag, "upZip 解压 path = " + zipPath);
        String destPath = ad.getFolderPath() + "/zip/";
        try {
            // With App.useApkFiles the destination is cleared first; otherwise it is only created.
            // The archive is then deleted through the matching helper.
            if (App.useApkFiles) {
                FileUtils.clearDir(destPath);
            } else {
                FileUtils.createDir(destPath);
            }
            ZipUtils.unzip(zipPath, destPath);
            if (App.useApkFiles) {
                ApkFiles.deleteFile(zipPath);
            } else {
                FileUtils.deleteFile(zipPath);
            }
            // The listener runs only if unzip and delete both succeed; any exception is printed
            // and the listener is skipped.
            listener.onUnzipped(ad);
            LogUtils.logErrorWithTag(tag, "zip 删除");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isImageFileExists(ADDetailBean ad) {
        String filePath = ad.getRelativePath() + "/" + ad.getFileName();
        return fileExists(filePath);
    }

    @Override
    public void unzipResource(ADDetailBean ad) {
        // Here unzipResource deletes the unpacked folderPath/zip directory instead of unpacking
        // anything.
        deleteFolder(ad, ad.getFolderPath() + "/zip");
    }

    @Override
    public void advanceQueue() {
        // The current ad moves from adList to doneList; once adList is empty onAdsFinished runs,
        // otherwise the next ad loads.
        doneList.add(currentAd);
        adList.remove(currentAd);
        if (adList.size() == 0) {
            onAdsFinished();
        } else {
            loadNextAd();
        }
    }

    @Override
    public String getAdData() {
        // A missing or empty cache entry returns "" without parsing.
        String json = PrefUtil.getString(adDataKey, "");
        return !TextUtils.isEmpty(json) ? parseCachedData(json) : "";
    }

    @Override
    public String parseCachedData(String json) {
        List<ADDetailBean> ads = new Gson().fromJson(json, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean ad : ads) {
            // The first ad that is both within its start and end time and fully downloaded wins,
            // and later ads are not checked; each checkDownloaded call here also overwrites
            // imageExists and zipExists.
            if (AdStatistics.isInValidTime(ad.getStartTime(), ad.getEndTime()) && checkDownloaded(ad)) {
                LocalADBean local = new LocalADBean();
                local.setAdId(ad.getId());
                local.setFolderPath(ad.getFolderPath());
                local.setExposureUrl(ad.getExposureUrl());
                local.setVertiserId(ad.getVertiserId());
                local.setImage(getImageField(ad));
                return new Gson().toJson(local);
            }
        }
        // No ad qualified, so the result is the empty string.
        return "";
    }

    @Override
    public String getImageField(ADDetailBean ad) {
        if (App.get().isVertical) {
            return ad.getVerticalImage();
        }
        return ad.getImage();
    }

    /**
     * Same as setImagePath, but the caller supplies the folder instead of getSaveFolder.
     */
    public void setImagePrefix(ADDetailBean ad, String folderPath) {
        if (App.get().isVertical) {
            ad.setVerticalImage(folderPath + "/" + ad.getFileName());
        } else {
            ad.setImage(folderPath + "/" + ad.getFileName());
        }
    }
}
