/*
 * Logs the player's state changes at debug level and its errors as warnings, tagged with the
 * simple class name of the object passed in.
 */
package com.ralbetec.jalnoren.android.videoplay.handler;

import com.ralbetec.jalnoren.android.videocore.control.PlayerHandler;
import com.ralbetec.jalnoren.android.videocore.error.PlayerError;
import com.ralbetec.jalnoren.core.util.LogUtil;

/**
 * Writes the player's states and errors to the log, under the page's name.
 */
public class VideoLogHandler extends PlayerHandler {
    private final String tag;

    public VideoLogHandler(Object page) {
        // Only the class name is stored, not the page object itself.
        tag = page.getClass().getSimpleName();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The state arrives as a raw int and is logged unmapped.
        LogUtil.d(tag, "player state " + playState);
    }

    @Override
    public void onPlayError(PlayerError error) {
        LogUtil.warn(tag, error.getMessage());
    }
}
