package com.ralbetec.jalnoren.android.downloadmanager.bean;

/**
 * A row of the downloaded-audio list: the audio, its album and file size, what it plays from
 * (its token in the queue of its page) and the row's play state and selection.
 */
public class DownloadItem {
    private int audioId;
    private String audioName;
    private long fileLength;
    private String audioToken;
    private String audioAlbumName;
    private long audioAlbumId;
    private String audioBelongPlayQueueBeanString;
    private int playStatus;
    private boolean selected;

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        this.audioAlbumName = audioAlbumName;
    }

    public void setAudioAlbumId(long audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public void setAudioBelongPlayQueueBeanString(String audioBelongPlayQueueBeanString) {
        this.audioBelongPlayQueueBeanString = audioBelongPlayQueueBeanString;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The media id to play: the audio's token. */
    public String getPlaySource() {
        return audioToken;
    }

    /** The queue the audio plays in (its page's queue, as text). */
    public String getPlayExtra() {
        return audioBelongPlayQueueBeanString;
    }
}
