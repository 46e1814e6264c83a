/*
 * Lazily builds and caches two AdApi clients, one from the default Retrofit and one from the
 * second, using double-checked locking on the class so each is created once and shared by every
 * caller.
 */
package com.jalnoren.plugin.babybusad.api;

import com.jalnoren.download.RetrofitFactory;

/**
 * Ad 服务封装，用于获取 Retrofit 实例
 */
public class AdServiceHolder {
    /**
     * volatile makes sure other threads see a fully built instance once it is assigned.
     */
    private static volatile AdApi primaryService;
    private static volatile AdApi secondaryService;

    public static AdApi getPrimaryService() {
        if (primaryService == null) {
            synchronized (AdServiceHolder.class) {
                // Checked again under the lock because another thread may have created it while
                // this one waited.
                if (primaryService == null) {
                    primaryService = RetrofitFactory.defaultRetrofit().create(AdApi.class);
                }
            }
        }
        return primaryService;
    }

    public static AdApi getSecondaryService() {
        if (secondaryService == null) {
            synchronized (AdServiceHolder.class) {
                if (secondaryService == null) {
                    secondaryService = RetrofitFactory.secondRetrofit().create(AdApi.class);
                }
            }
        }
        return secondaryService;
    }
}
