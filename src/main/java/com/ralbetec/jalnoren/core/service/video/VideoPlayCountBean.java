package com.ralbetec.jalnoren.core.service.video;

/**
 * One video play for the server's play count: the album (topic) and video, whether it was played to
 * the end, the seconds watched and when it started (ms), the definition and policy, and the ids
 * that count it as played from the cache, watched for a third (valid) and for two thirds
 * (completed), with where it was played from (2 cache, 3 download).
 */
public class VideoPlayCountBean {
    private final int topicId;
    private final int videoId;
    private final int isFinished;
    private final int seconds;
    private final String startTime;
    private final String definition;
    private final String policyId;
    private final int cachedVideoId;
    private final int validVideoId;
    private final int completedVideoId;
    private final int playSource;

    public VideoPlayCountBean(int topicId, int videoId, int isFinished, int seconds, String startTime, String definition,
                              String policyId, int cachedVideoId, int validVideoId, int completedVideoId, int playSource) {
        this.topicId = topicId;
        this.videoId = videoId;
        this.isFinished = isFinished;
        this.seconds = seconds;
        this.startTime = startTime;
        this.definition = definition;
        this.policyId = policyId;
        this.cachedVideoId = cachedVideoId;
        this.validVideoId = validVideoId;
        this.completedVideoId = completedVideoId;
        this.playSource = playSource;
    }
}
