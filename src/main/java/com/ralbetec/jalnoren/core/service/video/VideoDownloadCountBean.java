package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

/**
 * One video download for the server's download count: the album (topic) and video, whether it
 * succeeded (status 1), when (ms), its definition (rate) and download policy. Kept locally until the
 * server has it.
 */
public class VideoDownloadCountBean extends DataSupport {
    private int topicId;
    int videoId;
    private int status;
    private String time;
    private String rate;
    private String policyId;

    public VideoDownloadCountBean() {
    }

    public VideoDownloadCountBean(int topicId, int videoId, int status, String time, String rate, String policyId) {
        this.topicId = topicId;
        this.videoId = videoId;
        this.status = status;
        this.time = time;
        this.rate = rate;
        this.policyId = policyId;
    }
}
