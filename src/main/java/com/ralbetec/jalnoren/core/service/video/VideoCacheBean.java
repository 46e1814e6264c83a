package com.ralbetec.jalnoren.core.service.video;

import org.litepal.crud.DataSupport;

/**
 * A video that the player cached in full while it played: the video, the definition and path of
 * its file, the file's length, and when the cache was written or last played.
 */
public class VideoCacheBean extends DataSupport {
    private int videoId;
    private String videoName;
    private String videoImg;
    private int videoType;
    private String videoDefinition;
    private String videoCachePath;
    private long videoFileLength;
    long date;

    public VideoCacheBean() {
    }

    public VideoCacheBean(int videoId, String videoName, String videoImg, int videoType, String videoDefinition,
                          String videoCachePath, long videoFileLength, long date) {
        this.videoId = videoId;
        this.videoName = videoName;
        this.videoImg = videoImg;
        this.videoType = videoType;
        this.videoDefinition = videoDefinition;
        this.videoCachePath = videoCachePath;
        this.videoFileLength = videoFileLength;
        this.date = date;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getVideoDefinition() {
        return videoDefinition;
    }

    public String getVideoCachePath() {
        return videoCachePath;
    }

    public long getVideoFileLength() {
        return videoFileLength;
    }

    public long getDate() {
        return date;
    }
}
