package com.ralbetec.jalnoren.core.service.audio.bean;

/**
 * One way to play an audio, as the server lists it.
 */
public class AudioPlayPolicyBean {
    private String playPolicyId;

    public String getPlayPolicyId() {
        return playPolicyId;
    }
}
