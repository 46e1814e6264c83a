package com.ralbetec.jalnoren.android.videoplay.util;

import android.content.Context;

import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;

/**
 * The player page's statistics (event p011): its events and the user's actions with the page it
 * was opened from, each video's request, loading time (ms, from the request to its tracks) and
 * source, plays started and finished; failed plays go to the play errors (p014).
 */
public class PlayPageStatistics {
    private final Context context;
    private final String page;
    private final String tag;
    private final int topicId;
    private String albumName;
    private String playSource = "";
    private long requestTime;

    public PlayPageStatistics(Context context, String page, String tag, int topicId, String albumName) {
        this.context = context;
        this.page = page;
        this.tag = tag;
        this.topicId = topicId;
        this.albumName = albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /** Something that happened on the page, under its key ("play_page", "baby_lock"). */
    public void onEvent(String key, String label) {
        record(key, label);
    }

    /** An action of the user, with the page and column tag the player was opened from. */
    public void onAction(String action) {
        record("action", page + "_" + tag + "_" + action);
    }

    public void onRequestUrl(String page, VideoDetailBean video) {
        requestTime = System.currentTimeMillis();
        record("request_url", page + "_" + video.getVideoId());
    }

    /** The requested video's tracks are known: its loading time is counted once. */
    public void onTracksChanged() {
        if (requestTime > 0) {
            AnalysisManager.getInstance().recordEvent(context, "p011", "load_time", page,
                    (int) (System.currentTimeMillis() - requestTime));
            requestTime = 0;
        }
    }

    /** Where the video plays from: the download, the cache, or the policy of that type (-1: a single video's). */
    public void setPlaySource(boolean fromDownload, boolean fromCache, int policyType) {
        playSource = fromDownload ? "download" : fromCache ? "cache" : "policy" + policyType;
    }

    public void onPlayStart(VideoDetailBean video) {
        record("play_start", label(video));
    }

    public void onPlayComplete(VideoDetailBean video) {
        record("play_complete", label(video));
    }

    public void onPlayFailed(int policyType) {
        AnalysisManager.getInstance().recordEvent(context, "p014", "play_error", "策略" + policyType + "播放失败");
    }

    private String label(VideoDetailBean video) {
        return topicId + "_" + albumName + "_" + video.getVideoId() + "_" + video.getVideoName() + "_" + playSource;
    }

    private void record(String key, String label) {
        AnalysisManager.getInstance().recordEvent(context, "p011", key, label);
    }
}
