package com.ralbetec.jalnoren.android.videoplay.cache;

import android.content.Context;

import com.a.a.f;
import com.ralbetec.jalnoren.core.BaseApplication;

import java.io.File;

/**
 * The app's one video cache proxy, saving into the "video-cache" folder of the app's cache.
 */
public final class VideoCacheProxyManager {
    private static final VideoCacheProxyManager INSTANCE = new VideoCacheProxyManager();
    private f proxy;

    private VideoCacheProxyManager() {
    }

    public static VideoCacheProxyManager getInstance() {
        return INSTANCE;
    }

    public synchronized f getProxy() {
        if (proxy == null) {
            Context context = BaseApplication.getContext();
            File cacheRoot = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            proxy = new f(new File(cacheRoot, "video-cache"));
        }
        return proxy;
    }
}
