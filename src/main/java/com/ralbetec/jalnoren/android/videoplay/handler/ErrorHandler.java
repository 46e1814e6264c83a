package com.ralbetec.jalnoren.android.videoplay.handler;

import com.ralbetec.jalnoren.android.videocore.control.PlayerHandler;
import com.ralbetec.jalnoren.android.videocore.error.PlayerError;
import com.ralbetec.jalnoren.android.videoplay.popup.PlayerActionCallback;

/**
 * After a play error the page checks the network again (action 3): a lost or mobile connection
 * is the usual cause.
 */
public class ErrorHandler extends PlayerHandler {
    private final PlayerActionCallback callback;

    public ErrorHandler(PlayerActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlayError(PlayerError error) {
        callback.onPlayerAction(3);
    }
}
