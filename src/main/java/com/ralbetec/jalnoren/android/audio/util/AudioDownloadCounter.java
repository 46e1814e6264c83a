package com.ralbetec.jalnoren.android.audio.util;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.service.downloadmanager.AudioDownloadCountBean;
import com.ralbetec.jalnoren.core.util.LogUtil;

import org.litepal.crud.DataSupport;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Counts audio downloads on the server. A report is kept locally first, in place of the audio's
 * earlier one; unless it is to be kept only locally, every kept report is then taken out and sent
 * once, and one that the server does not take is kept again for the next time.
 */
public final class AudioDownloadCounter {

    /** The server's download count API. */
    interface Api {
        @POST("audio/download/count")
        Observable<BaseResponse<Object>> report(@Body AudioDownloadCountBean report);
    }

    private AudioDownloadCounter() {
    }

    public static synchronized void report(AudioDownloadCountBean report, boolean saveOnlyLocally) {
        DataSupport.deleteAll(AudioDownloadCountBean.class, "audioId = ?", String.valueOf(report.getAudioId()));
        report.save();
        if (saveOnlyLocally) {
            return;
        }
        for (final AudioDownloadCountBean kept : DataSupport.findAll(AudioDownloadCountBean.class)) {
            kept.delete();
            NetworkManager.getInstance().create(Api.class).report(kept).subscribeOn(Schedulers.io())
                    .subscribe(new BaseObserver<Object>() {
                        @Override
                        public void onSuccess(BaseResponse<Object> response) {
                        }

                        @Override
                        public void onFail(ErrorEntity error) {
                            LogUtil.warn("AudioDownloadCounter", "report of audio " + kept.getAudioId() + " kept: " + error);
                            kept.save();
                        }
                    });
        }
    }
}
