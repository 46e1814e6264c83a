/*
 * Callback with one no-argument hook, run when an operation completes.
 */
package com.jalnoren.callback;

public interface SimpleCallback {

    void onComplete();
}
