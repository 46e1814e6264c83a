package com.ralbetec.jalnoren.core.service.audio.callback;

/**
 * The page that an audio download tells things to the user through.
 */
public interface DownloadCallback {
    void onMessage(String message);
}
