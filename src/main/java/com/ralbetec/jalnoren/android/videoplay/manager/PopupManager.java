/*
 * Builds and shows the player page's popups, caching each one under the PopupContentView it was
 * built from. Each show method reuses the cached popup for that content, or builds and stores it,
 * then shows it at the anchor. Because the content is the key, one content object must be used
 * with only one kind of popup, since the typed methods cast what they find. release dismisses
 * every cached popup, releases download popups and empties the cache.
 */
package com.ralbetec.jalnoren.android.videoplay.manager;

import android.widget.TextView;

import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.android.videoplay.bean.VideoAlbumDetailBean;
import com.ralbetec.jalnoren.android.videoplay.param.AnchorView;
import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;
import com.ralbetec.jalnoren.android.videoplay.popup.VideoPopup;
import com.ralbetec.jalnoren.android.videoplay.window.AlbumDownloadPopup;
import com.ralbetec.jalnoren.android.videoplay.window.SleepTimePopup;
import com.ralbetec.jalnoren.android.videoplay.window.WatchTimePopup;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the player page's popups. A popup is made once for its content and shown again for it
 * after that; {@link #release()} closes them all when the page goes.
 */
public class PopupManager {
    /**
     * PopupContentView does not override equals or hashCode, so keys match by identity: only the
     * same content instance finds its cached popup.
     */
    private final Map<PopupContentView, VideoPopup> popups = new HashMap<>();

    public VideoPopup showPopup(PopupContentView content, AnchorView anchor, VideoPopup.PopupListener listener) {
        // On a cache hit, the listener passed now is ignored and the first call's listener stays
        // in use.
        VideoPopup popup = popups.get(content);
        if (popup == null) {
            popup = new VideoPopup(content, listener);
            popups.put(content, popup);
        }
        popup.show(anchor);
        return popup;
    }

    public WatchTimePopup showWatchTimePopup(PopupContentView content, AnchorView anchor,
                                             WatchTimePopup.WatchTimePopupListener listener) {
        // Fails with ClassCastException if this content was first used for a popup of another
        // kind.
        WatchTimePopup popup = (WatchTimePopup) popups.get(content);
        if (popup == null) {
            popup = new WatchTimePopup(content, listener);
            popups.put(content, popup);
        }
        popup.show(anchor);
        return popup;
    }

    /** Type 1 tells of bedtime, 2 of nap time. */
    public SleepTimePopup showSleepTimePopup(PopupContentView content, AnchorView anchor, int type,
                                             SleepTimePopup.SleepTimePopupListener listener) {
        SleepTimePopup popup = (SleepTimePopup) popups.get(content);
        if (popup == null) {
            popup = new SleepTimePopup(content, listener);
            popups.put(content, popup);
        }
        // The type is set on every show, so a reused popup can switch between bedtime (1) and nap
        // time (2).
        popup.setType(type);
        popup.show(anchor);
        return popup;
    }

    /** The album's name, introduction and number of videos (a single video has no album: its name only). */
    public VideoPopup showAlbumIntroductionPopup(PopupContentView content, AnchorView anchor, String albumName,
                                                 VideoAlbumDetailBean album, VideoPopup.PopupListener listener) {
        // The texts are refreshed on each show, unlike the popup itself, which is built once.
        VideoPopup popup = showPopup(content, anchor, listener);
        ((TextView) popup.getContentView().findViewById(R.id.video_tv_album_name)).setText(albumName);
        TextView intro = popup.getContentView().findViewById(R.id.video_tv_album_intro);
        TextView count = popup.getContentView().findViewById(R.id.video_tv_album_count);
        // With a null album, the intro and count keep whatever they showed before, or the layout's
        // own text on first show. A non-null album must have a non-null list.
        if (album != null) {
            intro.setText(album.getAlbumIntro());
            // The list size fills the format string, for example an album of 12 videos passes 12
            // to video_album_count.
            count.setText(popup.getContentView().getResources().getString(R.string.video_album_count, album.getList().size()));
        }
        return popup;
    }

    public AlbumDownloadPopup showAlbumDownloadPopup(PopupContentView content, AnchorView anchor,
                                                     List<VideoDetailBean> videos, VideoPopup.PopupListener listener) {
        AlbumDownloadPopup popup = (AlbumDownloadPopup) popups.get(content);
        if (popup == null) {
            // The video list is only taken here, so later calls with a different list still show
            // the first one.
            popup = new AlbumDownloadPopup(content, videos, listener);
            popups.put(content, popup);
        }
        // onResume runs before every show, reused popup or new.
        popup.onResume();
        popup.show(anchor);
        return popup;
    }

    public void release() {
        for (VideoPopup popup : popups.values()) {
            // Each popup window is dismissed, so dismiss listeners fire here too.
            popup.getPopupWindow().dismiss();
            if (popup instanceof AlbumDownloadPopup) {
                ((AlbumDownloadPopup) popup).release();
            }
        }
        // Emptying the cache makes any later show build fresh popups.
        popups.clear();
    }
}
