package com.ralbetec.jalnoren.core.service.setting;

/**
 * Told when the app's mode changes: 0 is the normal mode, any other value the sleep mode.
 */
public interface OnModeChangeListener {
    void onModeChange(int mode);
}
