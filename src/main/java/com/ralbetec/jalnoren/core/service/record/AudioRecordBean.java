/*
 * Holds one play-history entry as plain get/set fields, on top of what RecordBean adds. Besides
 * the audio, its album and its length, it keeps the page, token and serialized play queue the
 * audio was played from. These are the same three values AudioDetailBean carries.
 */
package com.ralbetec.jalnoren.core.service.record;

/**
 * One entry of the audio play history: the audio, its album, its length in seconds and the page it
 * was played from.
 */
public class AudioRecordBean extends RecordBean {
    private int audioId;
    private String name;
    /**
     * A long, matching the album id of AudioDetailBean and AudioDownloadPolicyBean.
     */
    private long albumId;
    private String albumName;
    /**
     * Whole seconds as an int, while AudioDetailBean keeps its play length as text.
     */
    private int playLen;
    private String audioBelongPage;
    private String audioToken;
    /**
     * The play queue as a single string, not as objects; it is stored and returned as given.
     */
    private String audioBelongPlayQueueBeanString;

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getPlayLen() {
        return playLen;
    }

    public void setPlayLen(int playLen) {
        this.playLen = playLen;
    }

    public String getAudioBelongPage() {
        return audioBelongPage;
    }

    public void setAudioBelongPage(String audioBelongPage) {
        this.audioBelongPage = audioBelongPage;
    }

    public String getAudioToken() {
        return audioToken;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    public String getAudioBelongPlayQueueBeanString() {
        return audioBelongPlayQueueBeanString;
    }

    public void setAudioBelongPlayQueueBeanString(String audioBelongPlayQueueBeanString) {
        this.audioBelongPlayQueueBeanString = audioBelongPlayQueueBeanString;
    }
}
