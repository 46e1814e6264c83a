/*
 * Lazily builds and caches two ApiService proxies, one per Retrofit instance from RetrofitFactory.
 * Double-checked locking on volatile fields ensures each proxy is created at most once, even under
 * concurrent first calls.
 */
package com.jalnoren.api;

import com.jalnoren.download.RetrofitFactory;

public class ApiServiceHolder {

    private static volatile ApiService defaultService;

    private static volatile ApiService secondService;

    public static ApiService getDefaultService() {
        if (defaultService == null) {
            synchronized (ApiServiceHolder.class) {
                if (defaultService == null) {
                    // Both getters lock the same class monitor, so the first creation of one
                    // briefly blocks the other.
                    defaultService = RetrofitFactory.defaultRetrofit()
                            .create(ApiService.class);
                }
            }
        }
        return defaultService;
    }

    public static ApiService getSecondService() {
        if (secondService == null) {
            synchronized (ApiServiceHolder.class) {
                if (secondService == null) {
                    secondService = RetrofitFactory.secondRetrofit()
                            .create(ApiService.class);
                }
            }
        }
        return secondService;
    }
}
