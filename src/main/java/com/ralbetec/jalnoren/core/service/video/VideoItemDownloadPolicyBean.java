package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

/**
 * The policy a video is downloaded by: the download policy, its definition and the keys that sign
 * its requests. Kept locally for the video's download reports.
 */
public class VideoItemDownloadPolicyBean extends DataSupport {
    private int videoId;
    private String downloadPolicyId;
    private String definition;
    private String appKey;
    private String appSecret;

    public VideoItemDownloadPolicyBean() {
    }

    public VideoItemDownloadPolicyBean(int videoId, String downloadPolicyId, String definition, String appKey, String appSecret) {
        this.videoId = videoId;
        this.downloadPolicyId = downloadPolicyId;
        this.definition = definition;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getDownloadPolicyId() {
        return downloadPolicyId;
    }

    public String getDefinition() {
        return definition;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
