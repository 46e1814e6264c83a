package com.ralbetec.jalnoren.android.videocore.error;

/**
 * A source that cannot be played: the media player's error (what) and its detail (extra).
 */
public class PlayerError extends Exception {
    private final int errorCode;

    public PlayerError(int errorCode, int extra) {
        super("play error " + errorCode + "/" + extra);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
