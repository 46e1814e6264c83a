package com.ralbetec.jalnoren.core.service.video;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.util.LogUtil;

import org.litepal.crud.DataSupport;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Counts video downloads on the server. A report is kept locally first, in place of the video's
 * earlier one; unless it is to be kept only locally, every kept report that is not already on its
 * way is then sent, and each one the server takes is dropped. One that cannot be sent stays for the
 * next time.
 */
public final class VideoDownloadCounter {

    /** The server's download count API. */
    interface Api {
        @POST("video/download/count")
        Observable<BaseResponse<Object>> report(@Body VideoDownloadCountBean report);
    }

    /** The videos whose kept report is being sent; a report is taken and dropped under its lock. */
    private static final Set<Integer> SENDING = new HashSet<>();

    private VideoDownloadCounter() {
    }

    public static void report(VideoDownloadCountBean report, boolean saveOnlyLocally) {
        DataSupport.deleteAll(VideoDownloadCountBean.class, "videoId = ?", String.valueOf(report.videoId));
        report.save();
        if (saveOnlyLocally) {
            return;
        }
        synchronized (SENDING) {
            for (VideoDownloadCountBean kept : DataSupport.findAll(VideoDownloadCountBean.class)) {
                if (SENDING.add(kept.videoId)) {
                    send(kept);
                }
            }
        }
    }

    private static void send(final VideoDownloadCountBean kept) {
        NetworkManager.getInstance().create(Api.class).report(kept).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {
                        synchronized (SENDING) {
                            kept.delete();
                            SENDING.remove(kept.videoId);
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        synchronized (SENDING) {
                            SENDING.remove(kept.videoId);
                        }
                        LogUtil.warn("VideoDownloadCounter", "report of video " + kept.videoId + " kept: " + error);
                    }
                });
    }
}
