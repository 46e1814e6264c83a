package com.ralbetec.jalnoren.android.videoplay.handler;

import com.ralbetec.jalnoren.android.videocore.control.PlayerHandler;
import com.ralbetec.jalnoren.android.videoplay.popup.PlayerActionCallback;

/**
 * Asks the page to check the network again (action 3) when the connection changes.
 */
public class NetworkHandler extends PlayerHandler {
    private final PlayerActionCallback callback;

    public NetworkHandler(PlayerActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNetStateChanged() {
        callback.onPlayerAction(3);
    }
}
