package com.ralbetec.jalnoren.core.service.video;

import android.content.Context;

import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.service.video.callback.VideoDownloadCallback;
import com.ralbetec.jalnoren.core.service.video.policy.VideoUrlRequester;

import java.io.File;

/**
 * Puts videos into the downloads: downloads one by its saved download policy, or moves one that
 * the player cached.
 */
public final class VideoDownloadHelper {

    private VideoDownloadHelper() {
    }

    /**
     * Asks for the video's URL by the download policy saved for it ({@link VideoDownloadPolicyStore})
     * and starts its download in the policy's definition; the callback hears a failure.
     */
    public static void startDownload(Context context, final VideoDetailBean video, final VideoDownloadCallback callback) {
        final VideoItemDownloadPolicyBean policy = VideoDownloadPolicyStore.getPolicy(video.getVideoId());
        if (policy == null) {
            callback.showMessage("下载失败");
            return;
        }
        VideoUrlRequester.getInstance().create(policy.getDownloadPolicyId(), policy.getAppKey(), policy.getAppSecret())
                .requestUrl(video.getVideoId(), policy.getDefinition(), video.getVideoToken(), policy.getDownloadPolicyId())
                .compose(RxSchedulers.<String>ioToMain())
                .subscribe(url -> {
                    DownloadInfo info = new DownloadInfo(DownloadInfo.Type.VIDEO, String.valueOf(video.getVideoId()), url);
                    describe(info, video, policy.getDefinition());
                    DownloadManager.getInstance().startDownload(info, callback::showMessage);
                }, error -> callback.showMessage("下载失败"));
    }

    /**
     * Moves the video's cached file into the downloads as a finished download and drops its cache
     * record; the callback (if any) hears when there is no cached file to move.
     */
    public static void moveToDownload(Context context, VideoDetailBean video, VideoDownloadCallback callback) {
        VideoCacheBean cache = VideoCacheDao.get(video.getVideoId());
        DownloadInfo info = new DownloadInfo(DownloadInfo.Type.VIDEO, String.valueOf(video.getVideoId()), null);
        describe(info, video, video.getVideoDefinition());
        if (cache != null && new File(cache.getVideoCachePath()).isFile()
                && DownloadManager.getInstance().addDownload(info, new File(cache.getVideoCachePath()))) {
            cache.delete();
        } else if (callback != null) {
            callback.showMessage("缓存文件错误");
        }
    }

    private static void describe(DownloadInfo info, VideoDetailBean video, String definition) {
        info.setVideoName(video.getVideoName());
        info.setVideoToken(video.getVideoToken());
        info.setIconPath(video.getVideoImg());
        info.setVideoType(video.getVideoType());
        info.setVideoDefinition(definition);
    }
}
