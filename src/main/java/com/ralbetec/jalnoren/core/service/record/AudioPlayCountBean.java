package com.ralbetec.jalnoren.core.service.record;

/**
 * One audio play for the server's play count: the audio and album, whether it was played to the end
 * (waitStatus 1), the seconds played and when it started (ms), the rate and play policy, the
 * heartbeats (the audio id once a third, then two thirds, were played) and how it was played
 * (netUsage).
 */
public class AudioPlayCountBean {
    private final int audioId;
    private final int waitStatus;
    private final int seconds;
    private final long albumId;
    private final String startTime;
    private final String rateKey;
    private final String policyId;
    private final int heartBeat1;
    private final int heartBeat2;
    private final int netUsage;

    public AudioPlayCountBean(int audioId, int waitStatus, int seconds, long albumId, String startTime, String rateKey,
                              String policyId, int heartBeat1, int heartBeat2, int netUsage) {
        this.audioId = audioId;
        this.waitStatus = waitStatus;
        this.seconds = seconds;
        this.albumId = albumId;
        this.startTime = startTime;
        this.rateKey = rateKey;
        this.policyId = policyId;
        this.heartBeat1 = heartBeat1;
        this.heartBeat2 = heartBeat2;
        this.netUsage = netUsage;
    }
}
