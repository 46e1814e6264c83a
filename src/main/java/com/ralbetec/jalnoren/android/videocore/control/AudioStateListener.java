package com.ralbetec.jalnoren.android.videocore.control;

/**
 * Told when the audio player's state is interrupted: the state to leave.
 */
public interface AudioStateListener {

    void onInterrupt(PlayerState state);
}
