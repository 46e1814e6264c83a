package com.ralbetec.jalnoren.core.service.downloadmanager;

/**
 * One audio download for the server's download count: the audio and album, whether it succeeded
 * (status 1), when (ms), its rate and download policy, and how it was fetched (netUsage).
 */
public class AudioDownloadCountBean {
    private final int audioId;
    private final int status;
    private final int albumId;
    private final String time;
    private final String rate;
    private final String policyId;
    private final int netUsage;

    public AudioDownloadCountBean(int audioId, int status, int albumId, String time, String rate, String policyId, int netUsage) {
        this.audioId = audioId;
        this.status = status;
        this.albumId = albumId;
        this.time = time;
        this.rate = rate;
        this.policyId = policyId;
        this.netUsage = netUsage;
    }
}
