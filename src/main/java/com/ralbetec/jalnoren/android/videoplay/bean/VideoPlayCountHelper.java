/*
 * Reports one video play to the server's play count as a fire-and-forget call. NetworkManager
 * turns the Api interface into a service, save posts the count on an IO thread, and the result
 * never reaches the caller.
 */
package com.ralbetec.jalnoren.android.videoplay.bean;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.service.video.VideoPlayCountBean;
import com.ralbetec.jalnoren.core.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends each video play to the server's play count.
 */
public final class VideoPlayCountHelper {

    /** The server's play count API. */
    interface Api {
        @POST("video/play/count")
        Observable<BaseResponse<Object>> save(@Body VideoPlayCountBean count);
    }

    /**
     * Static use only.
     */
    private VideoPlayCountHelper() {
    }

    public static void save(VideoPlayCountBean count) {
        // No observeOn follows, so the callbacks below do not run on the main thread and must not
        // touch views.
        NetworkManager.getInstance().create(Api.class).save(count).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<Object>() {
                    // The response body is not read; nothing happens on success.
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        // A failed count is only logged, never retried or reported upward.
                        LogUtil.warn("VideoPlayCountHelper", "play count not taken: " + error);
                    }
                });
    }
}
