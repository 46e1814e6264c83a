package com.ralbetec.jalnoren.android.videocore.control;

/**
 * Told when the play policy (sleep time or the daily watch time) interrupts audio playback.
 * {@code setType} is 0 for the watch time, 1 for bedtime and 2 for nap time.
 */
public interface AudioStateListener {
    void onAudioPolicyInterrupt(int setType);
}
