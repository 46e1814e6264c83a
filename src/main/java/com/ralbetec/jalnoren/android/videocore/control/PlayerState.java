package com.ralbetec.jalnoren.android.videocore.control;

/**
 * One state of a player (playing, paused, idle). The state left is told to exit.
 */
public abstract class PlayerState {

    /** Leaves the state. */
    public abstract void exit();
}
