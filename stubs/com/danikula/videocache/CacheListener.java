package com.danikula.videocache;

import java.io.File;

/**
 * Stand-in for the video cache proxy's cache listener (AndroidVideoCache's CacheListener, in the
 * fork the app uses, which also hands on the file as a URL): how much of a URL has been saved, on
 * the main thread.
 */
public interface CacheListener {

    /**
     * @param cacheFile         the file being saved (ending in ".download" until it is whole)
     * @param url               the URL saved
     * @param fileUrl           the file as a URL
     * @param percentsAvailable how much is saved, 0 to 100
     */
    void onCacheAvailable(File cacheFile, String url, String fileUrl, int percentsAvailable);
}
