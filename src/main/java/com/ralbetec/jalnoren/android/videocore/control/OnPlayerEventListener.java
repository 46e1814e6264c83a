package com.ralbetec.jalnoren.android.videocore.control;

import com.ralbetec.jalnoren.android.videocore.error.PlayerError;

/**
 * Events of a {@link VideoPlayer}, on the main thread.
 */
public interface OnPlayerEventListener {

    /**
     * The player's state: 1 idle, 2 buffering, 3 ready, 4 ended. Ready is told again each time a
     * paused player starts.
     */
    void onPlayStateChanged(int playState);

    /** The source cannot be played; errorCode is the media player's error. */
    void onPlayError(int errorCode, PlayerError error);

    /** Download speed of a network source in kB/s, once a second while it buffers or plays. */
    void onNetSpeed(double speed);

    /** The source's tracks are known (duration and size), while the state is still 2. */
    void onTracksChanged();
}
