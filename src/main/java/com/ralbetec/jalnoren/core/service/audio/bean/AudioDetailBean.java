package com.ralbetec.jalnoren.core.service.audio.bean;

import java.util.List;

/**
 * One audio as the audio service hands it to the pages (as JSON): the audio and its album, its
 * length in seconds, its play policies and the one in use, its download rate and policy, the page
 * and play queue it belongs to, how it is played (netUsage 2: not over the network) and, for an
 * album page that failed to load, the error.
 */
public class AudioDetailBean {
    private int audioId;
    private String audioName;
    private long audioAlbumId;
    private String audioAlbumName;
    private String audioAlbumImageUrl;
    private String audioAlbumImageBgUrl;
    private String audioAlbumInfo;
    private String audioPlayLen;
    private String audioToken;
    private String audioSourceType;
    private String audioBelongPage;
    private String audioBelongPlayQueueBeanString;
    private int netUsage;
    private List<AudioPlayPolicyBean> audioPlayPolicyBeanList;
    private int currentPlayPolicyPosition;
    private String audioDownloadRateKey;
    private String audioDownloadPolicyId;
    private long fileLength;
    private AudioDetailExtraBean audioDetailExtraBean;

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public long getAudioAlbumId() {
        return audioAlbumId;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }

    public String getAudioAlbumImageUrl() {
        return audioAlbumImageUrl;
    }

    public String getAudioAlbumImageBgUrl() {
        return audioAlbumImageBgUrl;
    }

    public String getAudioAlbumInfo() {
        return audioAlbumInfo;
    }

    public String getAudioPlayLen() {
        return audioPlayLen;
    }

    public String getAudioToken() {
        return audioToken;
    }

    public String getAudioSourceType() {
        return audioSourceType;
    }

    public String getAudioBelongPage() {
        return audioBelongPage;
    }

    public String getAudioBelongPlayQueueBeanString() {
        return audioBelongPlayQueueBeanString;
    }

    public int getNetUsage() {
        return netUsage;
    }

    public List<AudioPlayPolicyBean> getAudioPlayPolicyBeanList() {
        return audioPlayPolicyBeanList;
    }

    public int getCurrentPlayPolicyPosition() {
        return currentPlayPolicyPosition;
    }

    public String getAudioDownloadRateKey() {
        return audioDownloadRateKey;
    }

    public String getAudioDownloadPolicyId() {
        return audioDownloadPolicyId;
    }

    public long getFileLength() {
        return fileLength;
    }

    public AudioDetailExtraBean getAudioDetailExtraBean() {
        return audioDetailExtraBean;
    }
}
