package com.ralbetec.jalnoren.android.videocore.control;

import com.ralbetec.jalnoren.android.videocore.error.PlayerError;

/**
 * Watches a {@link VideoPlayer} for the page: its states, errors, every second of playing and the
 * network changes. Each method does nothing unless overridden.
 */
public abstract class PlayerHandler {

    public void onPlayStateChanged(int playState) {
    }

    public void onPlayError(PlayerError error) {
    }

    /** One more second has been played; position is where the player is, in ms. */
    public void onPlaying(long position) {
    }

    public void onNetStateChanged() {
    }
}
