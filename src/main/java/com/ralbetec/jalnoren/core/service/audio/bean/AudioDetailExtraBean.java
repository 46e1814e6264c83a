package com.ralbetec.jalnoren.core.service.audio.bean;

import com.ralbetec.jalnoren.core.network.ErrorEntity;

/**
 * What the audio service adds to an audio beside its data: whether its page failed to load, and why.
 */
public class AudioDetailExtraBean {
    private boolean onError;
    private ErrorEntity errorEntity;

    public boolean isOnError() {
        return onError;
    }

    public ErrorEntity getErrorEntity() {
        return errorEntity;
    }
}
