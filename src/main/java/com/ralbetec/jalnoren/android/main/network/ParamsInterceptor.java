/*
 * Returns an OkHttp interceptor that rebuilds each request's URL with the app's package name and
 * channel as query parameters, then sends the rebuilt request on down the chain.
 */
package com.ralbetec.jalnoren.android.main.network;

import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.core.util.AppUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Adds the app's common parameters to every API call: its package and channel.
 */
public final class ParamsInterceptor {

    private ParamsInterceptor() {
    }

    public static Interceptor create() {
        return chain -> {
            // addQueryParameter appends, so a URL that already carries either name ends up with
            // both values.
            HttpUrl url = chain.request().url().newBuilder()
                    .addQueryParameter("package", BaseApplication.getContext().getPackageName())
                    .addQueryParameter("channel", AppUtil.getChannel())
                    .build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        };
    }
}
