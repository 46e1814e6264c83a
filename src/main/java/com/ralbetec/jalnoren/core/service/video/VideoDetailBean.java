/*
 * Holds one video as it moves between server data and the pages, which fill in its state through
 * the setters. Being Serializable, it crosses Intents whole. Unlike RecordBean, its list state
 * (position, selection, switched) is not transient, so that state is carried along too.
 */
package com.ralbetec.jalnoren.core.service.video;

import java.io.Serializable;
import java.util.List;

/**
 * One video as the server lists it and the pages pass it on (play lists go through Intents): its
 * names, cover, token and URL ("scheme://token"), its play policies and download policy, and the
 * page's state of it (cache path, download state 1 not downloaded, 2 downloading, 3 stopped,
 * 5 done, 9 failed, with its progress; selection and row position in the lists).
 */
public class VideoDetailBean implements Serializable {
    /**
     * Finds the video's cache record and its saved download policy, and as decimal text it is the
     * id of the video's download.
     */
    private int videoId;
    private String videoName;
    /**
     * Also becomes the download's icon path.
     */
    private String videoImg;
    /**
     * Sent with each URL request for a download and copied onto the download's description.
     */
    private String videoToken;
    private int videoType;
    /**
     * A cached file moved into the downloads is labelled with this definition. A new download uses
     * the definition of its saved policy instead.
     */
    private String videoDefinition;
    /**
     * Listed in the server's order, and the player marks each entry with its place through
     * setPolicyType. It is set only by deserialization, since it has no setter.
     */
    private List<VideoPolicyBean> videoPolicy;
    private String url;
    private int videoNo;
    private int videoFlag;
    private String appKey;
    private String appSecret;
    /**
     * Has no setter either. A download reads its policy from VideoDownloadPolicyStore, not from
     * this field.
     */
    private String downloadPolicyId;
    /**
     * The download helpers take the cached file's path from the video's cache record, not from
     * this field.
     */
    private String videoCachePath;
    private long videoFileLength;
    private int state;
    private int progress;
    private String position;
    private boolean selected;
    private boolean switched;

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

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getVideoToken() {
        return videoToken;
    }

    public void setVideoToken(String videoToken) {
        this.videoToken = videoToken;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoDefinition() {
        return videoDefinition;
    }

    public void setVideoDefinition(String videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public List<VideoPolicyBean> getVideoPolicy() {
        return videoPolicy;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoNo() {
        return videoNo;
    }

    public int getVideoFlag() {
        return videoFlag;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDownloadPolicyId() {
        return downloadPolicyId;
    }

    public String getVideoCachePath() {
        return videoCachePath;
    }

    public void setVideoCachePath(String videoCachePath) {
        this.videoCachePath = videoCachePath;
    }

    public long getVideoFileLength() {
        return videoFileLength;
    }

    public void setVideoFileLength(long videoFileLength) {
        this.videoFileLength = videoFileLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSwitched(boolean switched) {
        this.switched = switched;
    }
}
