package com.ralbetec.jalnoren.android.download;

import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;

import org.litepal.crud.DataSupport;

/**
 * One download record, kept in the database: a video or an audio (its source id is the video's or
 * the audio's id), the URL and the file it is saved to, its state, the bytes fetched and the file's
 * length, and what the pages show of the video (name, token, cover, type 1 song / 2 animation,
 * definition) or the audio (name, rate, album, download policy, length). Its state is changed by
 * {@link DownloadManager} alone.
 */
public class DownloadInfo extends DataSupport {

    /** What is downloaded. */
    public enum Type {
        VIDEO, AUDIO
    }

    private String type;
    String sourceId;
    String url;
    String fileSavePath;
    int state;
    long progress;
    long fileLength;
    private String videoName;
    private String videoToken;
    private String iconPath;
    private int videoType;
    private String videoDefinition;
    private String audioName;
    private String audioRateKey;
    private long audioAlbumId;
    private String audioPolicyId;
    private String audioAlbumName;
    private String audioPlayLength;
    /** The run of the download while it is waiting or running. */
    transient DownloadTask task;

    public DownloadInfo() {
    }

    public DownloadInfo(Type type, String sourceId, String url) {
        this.type = type.name();
        this.sourceId = sourceId;
        this.url = url;
    }

    public Type getType() {
        return Type.valueOf(type);
    }

    public DownloadTask.State getState() {
        return DownloadTask.State.valueOf(state);
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAudioId() {
        return sourceId;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public long getFileLength() {
        return fileLength;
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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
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

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioRateKey() {
        return audioRateKey;
    }

    public void setAudioRateKey(String audioRateKey) {
        this.audioRateKey = audioRateKey;
    }

    public long getAudioAlbumId() {
        return audioAlbumId;
    }

    public void setAudioAlbumId(long audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public String getAudioPolicyId() {
        return audioPolicyId;
    }

    public void setAudioPolicyId(String audioPolicyId) {
        this.audioPolicyId = audioPolicyId;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        this.audioAlbumName = audioAlbumName;
    }

    /** The audio's length in seconds, as the server gives it. */
    public String getAudioPlayLength() {
        return audioPlayLength;
    }

    public void setAudioPlayLength(String audioPlayLength) {
        this.audioPlayLength = audioPlayLength;
    }
}
