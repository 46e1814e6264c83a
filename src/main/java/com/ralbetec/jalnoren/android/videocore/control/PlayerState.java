package com.ralbetec.jalnoren.android.videocore.control;

/**
 * One state of a player's state machine. The machine calls {@link #enter()} when it moves into the
 * state and {@link #exit()} when it leaves it; a state that the system interrupts (for example
 * playing when another app takes the audio) tells its listener, which answers with {@link #exit()}.
 */
public abstract class PlayerState {

    /** Told when a state is interrupted. */
    public interface OnInterruptListener {
        void onInterrupt(PlayerState state);
    }

    private OnInterruptListener interruptListener;

    public void setOnInterruptListener(OnInterruptListener listener) {
        interruptListener = listener;
    }

    protected void interrupt() {
        if (interruptListener != null) {
            interruptListener.onInterrupt(this);
        }
    }

    public void enter() {
    }

    public void exit() {
    }
}
