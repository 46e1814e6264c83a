/*
 * Fetches an album from the server for the given column, topic and screen size, and passes the
 * result or a failure to the attached page. The request is built from the Api interface through
 * NetworkManager, and the ioToMain transformer sets the threads it runs and reports on.
 */
package com.ralbetec.jalnoren.android.videoplay.mvp;

import com.ralbetec.jalnoren.android.videoplay.bean.VideoAlbumDetailBean;
import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server for an album and hands it (or the failure) to the page.
 */
public class VideoPlayPresenter extends VideoContract.Presenter {

    /** The server's album API. */
    interface Api {
        /**
         * The four arguments go out as query parameters of the GET request.
         */
        @GET("video/album")
        Observable<BaseResponse<VideoAlbumDetailBean>> getAlbum(@Query("columnId") int columnId, @Query("topicId") int topicId,
                                                               @Query("height") int height, @Query("width") int width);
    }

    @Override
    public void getVideoAlbum(int columnId, int topicId, int height, int width) {
        NetworkManager.getInstance().create(Api.class).getAlbum(columnId, topicId, height, width)
                .compose(RxSchedulers.<BaseResponse<VideoAlbumDetailBean>>ioToMain())
                .subscribe(new BaseObserver<VideoAlbumDetailBean>() {
                    @Override
                    public void onSuccess(BaseResponse<VideoAlbumDetailBean> response) {
                        // The page may have detached before the reply, so view is checked for null
                        // and the reply is then dropped.
                        if (view != null) {
                            view.onVideoAlbumLoaded(response.data);
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        // The failure's details are not passed on; the page only learns that
                        // loading failed.
                        if (view != null) {
                            view.onVideoAlbumError();
                        }
                    }
                });
    }
}
