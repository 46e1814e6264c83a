package com.ralbetec.jalnoren.android.audio.util;

import com.ralbetec.jalnoren.android.audio.PlaybackController;

/**
 * Lets the screens stop and release the audio service's player.
 */
public final class AudioPlayerHelper {
    private static PlaybackController controller;

    private AudioPlayerHelper() {
    }

    /** The controller of the running audio service. */
    public static void attach(PlaybackController playbackController) {
        controller = playbackController;
    }

    public static void stopPlayback() {
        if (controller != null) {
            controller.stopPlayback(null);
        }
    }

    public static void releasePlayer() {
        if (controller != null) {
            controller.getPlayer().release();
        }
    }
}
