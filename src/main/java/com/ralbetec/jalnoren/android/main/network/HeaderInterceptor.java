package com.ralbetec.jalnoren.android.main.network;

import android.os.Build;

import okhttp3.Interceptor;

/**
 * Adds the app's common headers to every API call: the answer type and the device's system.
 */
public final class HeaderInterceptor {

    private HeaderInterceptor() {
    }

    public static Interceptor create() {
        return chain -> chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("platform", "android")
                .header("os-version", String.valueOf(Build.VERSION.SDK_INT))
                .build());
    }
}
