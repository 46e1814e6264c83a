package com.ralbetec.jalnoren.android.audio.state;

import android.content.Context;

import com.ralbetec.jalnoren.android.videocore.control.PlayerState;

/**
 * Idle: nothing is held, so nothing can interrupt it.
 */
public class IdleState extends PlayerState {

    public IdleState(Context context) {
    }
}
