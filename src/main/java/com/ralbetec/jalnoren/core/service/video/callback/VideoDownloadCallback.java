package com.ralbetec.jalnoren.core.service.video.callback;

/**
 * The page that a video download list tells things to the user through.
 */
public interface VideoDownloadCallback {
    void showMessage(String message);
}
