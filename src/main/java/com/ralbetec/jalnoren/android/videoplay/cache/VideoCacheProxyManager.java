package com.ralbetec.jalnoren.android.videoplay.cache;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ralbetec.jalnoren.core.service.video.VideoConfig;

/**
 * The app's one video cache proxy, saving into the video cache folder of {@link VideoConfig}.
 */
public final class VideoCacheProxyManager {
    private static final VideoCacheProxyManager INSTANCE = new VideoCacheProxyManager();
    private HttpProxyCacheServer proxy;

    private VideoCacheProxyManager() {
    }

    public static VideoCacheProxyManager getInstance() {
        return INSTANCE;
    }

    public synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(VideoConfig.getCacheFolder());
        }
        return proxy;
    }
}
