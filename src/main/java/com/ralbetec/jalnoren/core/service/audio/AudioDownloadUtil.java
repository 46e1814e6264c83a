/*
 * Turns an audio download request into a running download. One GET with the policy's audio id,
 * rate key and policy id returns the file's URL. On success, a DownloadInfo of type AUDIO is
 * built: it is keyed by the audio id as text, carries that URL, is filled from the same policy and
 * is handed to DownloadManager. The download manager's messages and a failed URL request both
 * reach the user through the one DownloadCallback.
 */
package com.ralbetec.jalnoren.core.service.audio;

import android.content.Context;

import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.audio.callback.DownloadCallback;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Puts audio into the downloads: asks the server for the audio's download URL in its rate by its
 * download policy, and starts the download.
 */
public final class AudioDownloadUtil {

    /** The server's audio download API. */
    interface Api {
        /**
         * The response's data is the file URL itself, as a plain string.
         */
        @GET("audio/download/url")
        Observable<BaseResponse<String>> getUrl(@Query("audioId") int audioId, @Query("rateKey") String rateKey,
                                                @Query("policyId") String policyId);
    }

    private AudioDownloadUtil() {
    }

    /** Starts the audio's download; the callback hears a failure. */
    public static void download(Context context, final AudioDownloadPolicyBean policy, final DownloadCallback callback) {
        // The policy must be non-null and already filled, because its audio id, rate key and
        // policy id are read to build this request.
        NetworkManager.getInstance().create(Api.class).getUrl(policy.getAudioId(), policy.getRateKey(), policy.getPolicyId())
                .compose(RxSchedulers.<BaseResponse<String>>ioToMain())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(BaseResponse<String> response) {
                        // The audio id, as text, becomes the download's key, so audio 42 is
                        // recorded as "42".
                        DownloadInfo info = new DownloadInfo(DownloadInfo.Type.AUDIO, String.valueOf(policy.getAudioId()), response.data);
                        info.setAudioName(policy.getAudioName());
                        info.setAudioRateKey(policy.getRateKey());
                        info.setAudioAlbumId(policy.getAudioAlbumId());
                        info.setAudioPolicyId(policy.getPolicyId());
                        info.setAudioAlbumName(policy.getAudioAlbumName());
                        info.setAudioPlayLength(policy.getAudioPlayLength());
                        // Each message the download manager reports is passed straight on to the
                        // callback.
                        DownloadManager.getInstance().startDownload(info, callback::onMessage);
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        // A failed URL request starts no download; the user gets a fixed message
                        // instead.
                        callback.onMessage("下载失败");
                    }
                });
    }
}
