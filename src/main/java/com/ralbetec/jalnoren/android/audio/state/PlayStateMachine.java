package com.ralbetec.jalnoren.android.audio.state;

import com.ralbetec.jalnoren.android.videocore.control.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio service's play states, in the order they were added: the first is the playing state,
 * the last the idle one. {@link #start()} moves to the first, {@link #stop()} to the last; an
 * interruption of a state goes to the listeners, which decide whether to leave it.
 */
public class PlayStateMachine implements PlayerState.OnInterruptListener {

    /** Told when a state is interrupted. */
    public interface Listener {
        void onInterrupt(PlayerState state);
    }

    private final List<PlayerState> states = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private PlayerState current;

    public void addState(PlayerState state) {
        states.add(state);
        state.setOnInterruptListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void start() {
        moveTo(states.get(0));
    }

    public void stop() {
        moveTo(states.get(states.size() - 1));
    }

    private void moveTo(PlayerState state) {
        if (state == current) {
            return;
        }
        if (current != null) {
            current.exit();
        }
        current = state;
        state.enter();
    }

    @Override
    public void onInterrupt(PlayerState state) {
        // Only the state the machine is in can be interrupted.
        if (state == current) {
            for (Listener listener : listeners) {
                listener.onInterrupt(state);
            }
        }
    }
}
