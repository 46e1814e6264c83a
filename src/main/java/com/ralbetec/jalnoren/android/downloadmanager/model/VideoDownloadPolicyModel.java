package com.ralbetec.jalnoren.android.downloadmanager.model;

import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server for a video's download policy (the policy, its definition and the keys that sign
 * the video's URL request), for a download whose policy the app no longer holds.
 */
public class VideoDownloadPolicyModel {

    /** The server's download policy API. */
    interface Api {
        @GET("video/download/policy")
        Observable<BaseResponse<VideoItemDownloadPolicyBean>> getDownloadPolicy(@Query("videoId") int videoId);
    }

    public Observable<BaseResponse<VideoItemDownloadPolicyBean>> getDownloadPolicy(int videoId) {
        return NetworkManager.getInstance().create(Api.class).getDownloadPolicy(videoId);
    }
}
