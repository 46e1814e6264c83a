/*
 * Refreshes the stored app configuration. One GET fetches it, and on success AppConfigManager
 * keeps it in memory and writes it to preferences, so the next start reads it before asking again.
 * A failed request only logs a warning and leaves the configuration already stored in place.
 */
package com.ralbetec.jalnoren.core.service.module.config;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.network.NetworkManager;
import com.ralbetec.jalnoren.core.network.transformer.RxSchedulers;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigBean;
import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.util.LogUtil;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Fetches the app configuration from the server and hands it to {@link AppConfigManager}.
 */
public final class AppConfigLoader {
    /**
     * Created eagerly with the class; it holds no state, so each load() sends a new request.
     */
    private static final AppConfigLoader INSTANCE = new AppConfigLoader();

    /** The server's configuration API. */
    interface Api {
        @GET("app/config")
        Observable<BaseResponse<AppConfigBean>> getAppConfig();
    }

    public static AppConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load() {
        NetworkManager.getInstance().create(Api.class).getAppConfig().compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<AppConfigBean>() {
                    @Override
                    public void onSuccess(BaseResponse<AppConfigBean> response) {
                        // Replaces the stored configuration wholesale; nothing is merged with the
                        // old one.
                        AppConfigManager.getInstance().setAppConfig(response.data);
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        LogUtil.warn("AppConfigLoader", "no app config: " + error);
                    }
                });
    }
}
