/*
 * Holds one audio row's data: the fields the fragment copies from an audio detail, plus two pieces
 * of view state. These are the playback state and the download state, which the fragment and the
 * adapter change as events arrive. The getters and setters are plain and do no checks.
 */
package com.ralbetec.jalnoren.android.recommend.audio;

import android.support.v4.media.session.PlaybackStateCompat;

import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.core.mvp.BaseModel;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioPlayPolicyBean;

import java.util.List;

/**
 * 音频页面-音频实体 的 实体类
 */
public class AudioColumnItemBean extends BaseModel {
    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Starts at STATE_NONE. The fragment sets it to paused, playing or error for the item matching
     * the current playback, and back to STATE_NONE for all the rest.
     */
    private int playbackState = PlaybackStateCompat.STATE_NONE;


    public DownloadTask.State getState() {
        return state;
    }

    public void setState(DownloadTask.State state) {
        this.state = state;
    }

    /**
     * Defaults to WAITING, but fillAudioItems overwrites it with the download manager's state.
     * That state is null when the audio has no download record, and the adapter stores null as 0.
     */
    private DownloadTask.State state = DownloadTask.State.WAITING;

    /**
     * Matched against download records by the string form of this int, so 42 matches "42".
     */
    private int audioId;
    private long audioAlbumId;
    private String audioAlbumName;
    private String audioName;
    /**
     * Whole seconds stored as a string; the adapter parses it with Long.parseLong to show the
     * length.
     */
    private String audioPlayLen;
    /**
     * The policy id and the rate key are copied into the download policy bean when a download
     * starts.
     */
    private String audioDownloadPolicyId;
    private String audioDownloadRateKey;
    private List<AudioPlayPolicyBean> audioPlayPolicyBeanList;
    /**
     * Passed along with audioBelongPlayQueueBeanString to playFromQueue when a row or play-all is
     * tapped.
     */
    private String audioToken;
    private String audioBelongPlayQueueBeanString;


    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public long getAudioAlbumId() {
        return audioAlbumId;
    }

    public void setAudioAlbumId(long audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public String getAudioAlbumName() {
        return audioAlbumName;
    }

    public void setAudioAlbumName(String audioAlbumName) {
        this.audioAlbumName = audioAlbumName;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioPlayLen() {
        return audioPlayLen;
    }

    public void setAudioPlayLen(String audioPlayLen) {
        this.audioPlayLen = audioPlayLen;
    }

    public String getAudioDownloadPolicyId() {
        return audioDownloadPolicyId;
    }

    public void setAudioDownloadPolicyId(String audioDownloadPolicyId) {
        this.audioDownloadPolicyId = audioDownloadPolicyId;
    }

    public String getAudioDownloadRateKey() {
        return audioDownloadRateKey;
    }

    public void setAudioDownloadRateKey(String audioDownloadRateKey) {
        this.audioDownloadRateKey = audioDownloadRateKey;
    }

    public List<AudioPlayPolicyBean> getAudioPlayPolicyBeanList() {
        return audioPlayPolicyBeanList;
    }

    public void setAudioPlayPolicyBeanList(List<AudioPlayPolicyBean> audioPlayPolicyBeanList) {
        this.audioPlayPolicyBeanList = audioPlayPolicyBeanList;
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
