/*
 * Each call builds a fresh Retrofit instance, so a caller that wants to reuse one has to keep it.
 */
package com.jalnoren.download;

import com.jalnoren.util.ApiUrls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit实例：接口都传完整的@Url，基础地址只是占位
 */
public class RetrofitFactory {

    /**
     * JSON应答转成bean
     */
    public static Retrofit defaultRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 也能以String返回应答原文
     */
    public static Retrofit secondRetrofit() {
        // Retrofit tries converter factories in the order they are added, so Scalars takes String
        // and primitive bodies and every other type falls through to Gson.
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
