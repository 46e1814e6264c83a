package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

/**
 * The download policies of the videos, one a video, kept from the download until its reports.
 */
public final class VideoDownloadPolicyStore {

    private VideoDownloadPolicyStore() {
    }

    /** Keeps the policy in place of the video's earlier one. */
    public static void savePolicy(VideoItemDownloadPolicyBean policy) {
        DataSupport.deleteAll(VideoItemDownloadPolicyBean.class, "videoId = ?", String.valueOf(policy.getVideoId()));
        policy.save();
    }

    /** The video's download policy, or null. */
    public static VideoItemDownloadPolicyBean getPolicy(int videoId) {
        return DataSupport.where("videoId = ?", String.valueOf(videoId)).findFirst(VideoItemDownloadPolicyBean.class);
    }
}
