package com.ralbetec.jalnoren.android.videoplay.window;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.android.videoplay.adapter.VideoDownloadAdapter;
import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;
import com.ralbetec.jalnoren.android.videoplay.popup.VideoPopup;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.callback.VideoDownloadCallback;

import java.util.List;

/**
 * The album's videos to download, each row with its download state; a tap starts, stops or
 * resumes the row's download. Messages (and a failed download of the list) show as toasts.
 */
public class AlbumDownloadPopup extends VideoPopup implements VideoDownloadCallback {
    private final VideoDownloadAdapter adapter;
    private final List<VideoDetailBean> videos;

    public AlbumDownloadPopup(PopupContentView content, List<VideoDetailBean> videos, PopupListener listener) {
        super(content, listener);
        this.videos = videos;
        adapter = new VideoDownloadAdapter(videos, this);
        RecyclerView list = getContentView().findViewById(R.id.video_rv_album_download);
        list.setLayoutManager(new GridLayoutManager(content.getActivity(), 2));
        list.setAdapter(adapter);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(getContentView().getContext(), message);
    }

    /** The rows read their downloads again: they may have changed while the page was away. */
    public void onResume() {
        adapter.notifyDataSetChanged();
    }

    /** Nothing to hold: the rows are read again on resume. */
    public void onPause() {
    }

    /** A video download of the list has failed. */
    public void onDownloadEvent(DownloadEvent event) {
        if (event.downloadInfo.getState() != DownloadTask.State.FAILURE) {
            return;
        }
        for (VideoDetailBean video : videos) {
            if (String.valueOf(video.getVideoId()).equals(event.downloadInfo.getSourceId())) {
                showMessage(getContentView().getResources().getString(R.string.video_download_failed, video.getVideoName()));
                return;
            }
        }
    }

    /** The rows stop listening to downloads. */
    public void release() {
        adapter.release();
    }
}
