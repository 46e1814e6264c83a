/*
 * Callback with four no-argument hooks: start, finish, error and timeout.
 */
package com.jalnoren.callback;

public interface StatusCallback {

    void onStart();
    void onFinish();
    void onError();
    void onTimeout();
}
