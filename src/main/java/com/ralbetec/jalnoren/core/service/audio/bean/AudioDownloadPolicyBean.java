/*
 * Carries one download request from the page that builds it to AudioDownloadUtil. The audio id,
 * rate key and policy id go into the URL request, and the name, album and play length are copied
 * onto the download's record.
 */
package com.ralbetec.jalnoren.core.service.audio.bean;

/**
 * What an audio download is asked for with: the audio, its album and length, and the rate and
 * download policy.
 */
public class AudioDownloadPolicyBean {
    /**
     * If never set it stays 0, and 0 is still sent as the audioId query.
     */
    private int audioId;
    private String audioName;
    /**
     * Sent as the rateKey query and also kept on the download's record.
     */
    private String rateKey;
    private String policyId;
    /**
     * Kept as text, unlike the album id, and copied onto the download's record as given.
     */
    private String audioPlayLength;
    private long audioAlbumId;
    private String audioAlbumName;

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setRateKey(String rateKey) {
        this.rateKey = rateKey;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setAudioPlayLength(String audioPlayLength) {
        this.audioPlayLength = audioPlayLength;
    }

    public void setAudioAlbumId(long audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        this.audioAlbumName = audioAlbumName;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getRateKey() {
        return rateKey;
    }

    public String getPolicyId() {
        return policyId;
    }

    public long getAudioAlbumId() {
        return audioAlbumId;
    }

    public String getAudioPlayLength() {
        return audioPlayLength;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }
}
