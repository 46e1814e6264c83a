/*
 * Fetches one page of a column's albums through a Retrofit API built by NetworkManager. It hands
 * the list, or a NetworkError wrapping the failure, to the attached view. Each loadAlbums call is
 * a separate request, and nothing is kept between calls.
 */
package com.ralbetec.jalnoren.android.recommend.album;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkError;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Loads a column's albums from the server, one page at a time.
 */
public class AlbumPresenter extends AlbumContract.Presenter<List<AlbumBean>> {

    /** The server's album API; "no-cache" asks past the HTTP cache. */
    interface Api {
        @GET("album/list")
        Observable<BaseResponse<List<AlbumBean>>> getAlbums(@Query("columnId") int columnId, @Query("page") int page,
                                                            @Query("size") int size, @Header("Cache-Control") String cacheControl);
    }

    @Override
    public void loadAlbums(int columnId, int pageIndex, int pageSize, boolean needCache) {
        // With needCache the header argument is null, and Retrofit leaves a null header out, so
        // the request goes out plain; otherwise Cache-Control: no-cache is sent. Example:
        // loadAlbums(3, 0, 10, false) asks album/list?columnId=3&page=0&size=10 with no-cache.
        NetworkManager.getInstance().create(Api.class).getAlbums(columnId, pageIndex, pageSize, needCache ? null : "no-cache")
                .compose(RxSchedulers.<BaseResponse<List<AlbumBean>>>ioToMain())
                .subscribe(new BaseObserver<List<AlbumBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<AlbumBean>> response) {
                        // The view is read only when the answer arrives; with no view set, the
                        // albums are dropped.
                        if (view != null) {
                            view.showAlbums(response.data);
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        // Failures follow the same rule: no view, no error shown.
                        if (view != null) {
                            view.onError(new NetworkError(error));
                        }
                    }
                });
    }
}
