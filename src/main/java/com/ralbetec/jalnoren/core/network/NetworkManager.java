/*
 * The setters only record settings in fields. The first call to create builds one OkHttp client
 * and one Retrofit instance from them, and every later call reuses that instance, so all setup
 * must be done before any API is created.
 */
package com.ralbetec.jalnoren.core.network;

import com.ralbetec.jalnoren.core.network.cache.strategy.CacheStrategy;
import com.ralbetec.jalnoren.core.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's HTTP client. The application sets it up once at start (interceptors, converters,
 * cache, base URL); the services then get their Retrofit APIs from {@link #create(Class)}.
 */
public final class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Converter.Factory> converterFactories = new ArrayList<>();
    private CacheStrategy cacheStrategy;
    private long cacheSize;
    private long cacheTime;
    private File cacheDir;
    private String baseUrl;
    private boolean debug;
    /**
     * This stays null until the first create; later setter calls do not change it.
     */
    private Retrofit retrofit;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public NetworkManager addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public NetworkManager addConverterFactory(Converter.Factory factory) {
        converterFactories.add(factory);
        return this;
    }

    public NetworkManager setCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    public NetworkManager setCacheSize(long bytes) {
        cacheSize = bytes;
        return this;
    }

    /** How long an answer is kept, in seconds. */
    public NetworkManager setCacheTime(long seconds) {
        cacheTime = seconds;
        return this;
    }

    public NetworkManager setCacheDir(File dir) {
        cacheDir = dir;
        return this;
    }

    public NetworkManager setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public NetworkManager setDebug(boolean on) {
        debug = on;
        return this;
    }

    /**
     * Synchronized so that two threads calling create at the same time cannot each build their own
     * Retrofit instance.
     */
    public synchronized <T> T create(Class<T> api) {
        if (retrofit == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            // Interceptors run in the order they were added, ahead of the debug logger added
            // below.
            client.interceptors().addAll(interceptors);
            // The cache is used only with the DEFAULT strategy and a directory; if setCacheSize
            // was never called, the size is 0.
            if (cacheStrategy == CacheStrategy.DEFAULT && cacheDir != null) {
                client.cache(new Cache(cacheDir, cacheSize)).addNetworkInterceptor(chain -> chain.proceed(chain.request())
                        .newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=" + cacheTime).build());
            }
            if (debug) {
                // Added last, so it logs the request after the earlier interceptors have changed
                // it.
                client.addInterceptor(chain -> {
                    LogUtil.d("NetworkManager", chain.request().method() + " " + chain.request().url());
                    return chain.proceed(chain.request());
                });
            }
            // Retrofit rejects a null base URL, so setBaseUrl must be called before the first
            // create.
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Retrofit tries the converters in the order they were added and uses the first one
            // that handles a type.
            for (Converter.Factory factory : converterFactories) {
                builder.addConverterFactory(factory);
            }
            retrofit = builder.build();
        }
        return retrofit.create(api);
    }
}
