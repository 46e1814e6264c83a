package com.ralbetec.jalnoren.core.network;

/**
 * A failed request as the pages see it.
 */
public class NetworkError extends Exception {

    public NetworkError(ErrorEntity error) {
        super(error.message);
    }
}
