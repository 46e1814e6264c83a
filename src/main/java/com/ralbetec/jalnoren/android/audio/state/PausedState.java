package com.ralbetec.jalnoren.android.audio.state;

import android.content.Context;

import com.ralbetec.jalnoren.android.videocore.control.PlayerState;

/**
 * Paused: nothing is held, so nothing can interrupt it.
 */
public class PausedState extends PlayerState {

    public PausedState(Context context) {
    }
}
