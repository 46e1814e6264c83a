/*
 * Sends one play count report to the server's play count endpoint. The request runs on an RxJava
 * IO thread and the caller gets nothing back. A success is ignored, and a failure is only logged,
 * so a report that fails to send is lost.
 */
package com.ralbetec.jalnoren.android.audio.report;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.service.record.AudioPlayCountBean;
import com.ralbetec.jalnoren.core.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends the server an audio's play count: how long it was played and how far.
 */
public final class PlayCountReporter {

    /** The server's play count API. */
    interface Api {
        @POST("audio/play/count")
        Observable<BaseResponse<Object>> report(@Body AudioPlayCountBean report);
    }

    private PlayCountReporter() {
    }

    /**
     * Returns at once. Subscribing here starts the request, so each call sends exactly one
     * request.
     */
    public static void report(final AudioPlayCountBean report) {
        NetworkManager.getInstance().create(Api.class).report(report).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        // Only a warning is written; the report is not kept anywhere for a later
                        // attempt.
                        LogUtil.warn("PlayCountReporter", "play count not sent: " + error);
                    }
                });
    }
}
