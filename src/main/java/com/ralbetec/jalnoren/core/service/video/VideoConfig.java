package com.ralbetec.jalnoren.core.service.video;

import android.content.Context;

import com.ralbetec.jalnoren.core.BaseApplication;

import java.io.File;

/**
 * The video player's settings, set up when the main screen starts: the folder that the player's
 * cache proxy saves the videos into ("video-cache" in the app's external cache, else its cache).
 */
public final class VideoConfig {
    private static File cacheFolder;

    private VideoConfig() {
    }

    /** Sets up the video cache folder. */
    public static synchronized void init() {
        Context context = BaseApplication.getContext();
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheFolder = new File(root, "video-cache");
        cacheFolder.mkdirs();
    }

    /** The folder of the cached videos; a player started before the main screen sets it up first. */
    public static synchronized File getCacheFolder() {
        if (cacheFolder == null) {
            init();
        }
        return cacheFolder;
    }
}
