/*
 * Binds offline videos to rows with a cover, a name, a state line and a select mark. A mode of
 * "download" shows download state. Any other mode, null included, shows only the file size. In the
 * download list, each bind looks up the video's download record, writes the mapped state and
 * percent into the video object, and then builds the text from that object. While the list is in a
 * window, the adapter listens on EventBus, and each video download event rebinds every row with
 * that video's id, which reads the record again.
 */
package com.ralbetec.jalnoren.android.downloadmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.downloadmanager.R;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.image.ImageLoader;
import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Rows of the offline videos: cover, name, and the select mark in edit mode. In the "cache" list a
 * row shows the file's size; in the "download" list each bind copies the download's state into
 * the video (1 none, 2 downloading, 3 stopped, 5 done, 6 waiting, 9 failed) with its progress and
 * shows them, and while the list is on screen each change of a video download rebinds its row.
 */
public class VideoActionAdapter extends BaseQuickAdapter<VideoDetailBean, BaseViewHolder> {
    /**
     * The same default picture is used while loading and when loading fails.
     */
    private final ImageLoadConfig imageOptions = new ImageLoadConfig.Builder()
            .setPlaceholder(R.drawable.download_video_image_default)
            .setError(R.drawable.download_video_image_default).build();
    /**
     * A video's state by its download's state (its value): waiting 6, started and loading 2,
     * failed 9, stopped 3, done 5.
     */
    private static final int[] VIDEO_STATES = {6, 2, 2, 9, 3, 5};
    /**
     * This is the same list object given to the superclass, so event lookups search the rows by
     * their adapter positions.
     */
    private final List<VideoDetailBean> videos;
    private final boolean downloadList;
    private boolean editMode;

    public VideoActionAdapter(List<VideoDetailBean> data, String mode) {
        super(R.layout.download_item_video_action, data);
        this.videos = data;
        // The comparison is written this way so that a null mode simply selects the cache list.
        this.downloadList = "download".equals(mode);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoDetailBean item) {
        ImageLoader.getInstance().loadImage(helper.getView(R.id.download_iv_video_image), item.getVideoImg(), imageOptions);
        helper.setText(R.id.download_tv_video_name, item.getVideoName());
        String state;
        if (downloadList) {
            // Records are matched by source id as a string, so video id 42 looks up "42".
            DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(String.valueOf(item.getVideoId()));
            syncState(item, info);
            state = describe(item, info);
        } else {
            state = Formatter.formatFileSize(mContext, item.getVideoFileLength());
        }
        helper.setText(R.id.download_tv_video_state, state);
        ImageView select = helper.getView(R.id.download_iv_video_select);
        select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        select.setImageResource(item.isSelected() ? R.drawable.download_video_selected : R.drawable.download_video_unselect);
    }

    private static void syncState(VideoDetailBean video, DownloadInfo info) {
        // The array is indexed by the state's number. For example, LOADING (2) becomes 2,
        // CANCELLED (4) becomes 3, and no record at all becomes 1.
        video.setState(info == null ? 1 : VIDEO_STATES[info.getState().value()]);
        // Integer percent: 3,000,000 of 12,000,000 bytes gives 25. An unknown length (0) gives 0
        // and avoids dividing by zero.
        video.setProgress(info != null && info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0);
    }

    private String describe(VideoDetailBean video, DownloadInfo info) {
        // State 5 is set only when a record exists, so the record read below cannot be null. State
        // 1, and any other value, shows empty text.
        switch (video.getState()) {
            case 2:
                return "下载中 " + video.getProgress() + "%";
            case 3:
                return "已暂停，点击继续";
            case 5:
                return Formatter.formatFileSize(mContext, info.getFileLength());
            case 6:
                return "等待下载";
            case 9:
                return "下载失败，点击重试";
            default:
                return "";
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cache list never subscribes, because its rows do not depend on downloads.
        if (downloadList) {
            // Downloads are followed only while the list is in a window.
            if (recyclerView.isAttachedToWindow()) {
                EventBus.getDefault().register(this);
            }
            recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBus.getDefault().register(VideoActionAdapter.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unregistering on detach stops rebinding while the list is off screen.
                    // Reattaching registers again.
                    EventBus.getDefault().unregister(VideoActionAdapter.this);
                }
            });
        }
    }

    /**
     * The default delivery happens on the posting thread. The download manager posts from the main
     * thread, so the notify call below runs there.
     */
    @Subscribe
    public void onEventMainThread(DownloadEvent event) {
        if (event.downloadInfo.getType() != DownloadInfo.Type.VIDEO) {
            return;
        }
        // The loop goes on after a match, so every row showing that video is rebound. Rebinding
        // reruns the bind above, which reads the current record state.
        for (int i = 0; i < videos.size(); i++) {
            if (String.valueOf(videos.get(i).getVideoId()).equals(event.downloadInfo.getSourceId())) {
                notifyItemChanged(i);
            }
        }
    }
}
