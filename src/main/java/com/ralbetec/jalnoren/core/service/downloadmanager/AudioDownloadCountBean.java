package com.ralbetec.jalnoren.core.service.downloadmanager;

import org.litepal.crud.DataSupport;

/**
 * One audio download for the server's download count: the audio and album, whether it succeeded
 * (status 1), when (ms), its rate and download policy, and how it was fetched (netUsage). Kept
 * locally until the server has it.
 */
public class AudioDownloadCountBean extends DataSupport {
    private int audioId;
    private int status;
    private int albumId;
    private String time;
    private String rate;
    private String policyId;
    private int netUsage;

    public AudioDownloadCountBean() {
    }

    public AudioDownloadCountBean(int audioId, int status, int albumId, String time, String rate, String policyId, int netUsage) {
        this.audioId = audioId;
        this.status = status;
        this.albumId = albumId;
        this.time = time;
        this.rate = rate;
        this.policyId = policyId;
        this.netUsage = netUsage;
    }

    public int getAudioId() {
        return audioId;
    }
}
