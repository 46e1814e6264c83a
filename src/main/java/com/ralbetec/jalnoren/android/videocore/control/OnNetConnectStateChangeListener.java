package com.ralbetec.jalnoren.android.videocore.control;

/**
 * Told by a {@link VideoPlayer} when the device's network connection changes.
 */
public interface OnNetConnectStateChangeListener {

    void onNetStateChanged();
}
