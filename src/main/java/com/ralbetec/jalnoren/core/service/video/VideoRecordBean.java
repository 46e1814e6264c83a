/*
 * One row of the video play history, stored with its play time through the DataSupport base of
 * RecordBean. VideoRecordDao keeps one row for each album and video pair: each save replaces the
 * earlier row, and reads list the newest first.
 */
package com.ralbetec.jalnoren.core.service.video;

import com.ralbetec.jalnoren.core.service.record.RecordBean;

/**
 * One entry of the video play history: the video, and the album (topic) and column it was played
 * in.
 */
public class VideoRecordBean extends RecordBean {
    /**
     * 0 for a video played on its own, outside an album. Together with videoId it is the key that
     * a save replaces.
     */
    private int topicId;
    private int columnId;
    /**
     * Stored as text with the play, so the history shows the album's name as it was then.
     */
    private String albumName;
    private int videoId;
    private String videoName;
    private String videoToken;
    private int videoType;
    private String videoImg;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoToken() {
        return videoToken;
    }

    public void setVideoToken(String videoToken) {
        this.videoToken = videoToken;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }
}
