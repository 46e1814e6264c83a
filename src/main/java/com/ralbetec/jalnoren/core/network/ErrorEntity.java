package com.ralbetec.jalnoren.core.network;

/**
 * Why a request failed: the server's code and message, or {@link #NO_ANSWER} when no answer came.
 */
public class ErrorEntity {
    public static final int NO_ANSWER = -1;
    public final int code;
    public final String message;

    public ErrorEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
