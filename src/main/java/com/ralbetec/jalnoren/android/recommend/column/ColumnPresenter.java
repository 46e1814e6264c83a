/*
 * Fetches the home tab's column list through a Retrofit API built by NetworkManager. It passes the
 * list, or a NetworkError wrapping the failure, to the attached view. Each call is a new request.
 */
package com.ralbetec.jalnoren.android.recommend.column;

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

/**
 * Loads the home tab's columns from the server.
 */
public class ColumnPresenter extends ColumnContract.Presenter<List<ColumnBean>> {

    /** The server's column API; "no-cache" asks past the HTTP cache. */
    interface Api {
        @GET("column/list")
        Observable<BaseResponse<List<ColumnBean>>> getColumns(@Header("Cache-Control") String cacheControl);
    }

    @Override
    public void loadColumns(boolean needCache) {
        // needCache true passes a null header, which Retrofit omits, so the request goes out
        // plain; false sends Cache-Control: no-cache.
        NetworkManager.getInstance().create(Api.class).getColumns(needCache ? null : "no-cache")
                .compose(RxSchedulers.<BaseResponse<List<ColumnBean>>>ioToMain())
                .subscribe(new BaseObserver<List<ColumnBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<ColumnBean>> response) {
                        // The view is read only once the answer is back; with none set, the
                        // columns or the error are dropped.
                        if (view != null) {
                            view.showColumns(response.data);
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        if (view != null) {
                            view.onError(new NetworkError(error));
                        }
                    }
                });
    }
}
