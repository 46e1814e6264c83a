package com.ralbetec.jalnoren.android.videoplay.util;

import com.ralbetec.jalnoren.android.videocore.control.VideoPlayer;

import java.lang.ref.WeakReference;

/**
 * Lets the screens stop and release the player page's video player (held weakly, so a closed page
 * is not kept).
 */
public final class VideoPlayerHelper {
    private static WeakReference<VideoPlayer> player = new WeakReference<>(null);

    private VideoPlayerHelper() {
    }

    /** The player of the player page that is open. */
    public static void attach(VideoPlayer videoPlayer) {
        player = new WeakReference<>(videoPlayer);
    }

    public static void stopPlayback() {
        VideoPlayer videoPlayer = player.get();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public static void releasePlayer() {
        VideoPlayer videoPlayer = player.get();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }
}
