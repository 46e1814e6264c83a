/*
 * Shows a numbered list of videos, each row with a thumbnail, title, progress bar and state icon,
 * and lets a tap start, stop or resume that video's download. Each row view keeps one
 * DownloadViewHolder in its tag. The holder registers on the EventBus when it is created, and on a
 * DownloadEvent for its own video it posts a refresh to its Handler. A refresh first copies the
 * download manager's state and percentage into the bound VideoDetailBean, then draws the bar and
 * icon from that bean, so the click handler reads the last synced state. release unregisters the
 * holders from the bus.
 */
package com.ralbetec.jalnoren.android.videoplay.adapter;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.android.videoplay.util.PlayPageStatistics;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.image.ImageLoader;
import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadHelper;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.video.callback.VideoDownloadCallback;
import com.ralbetec.jalnoren.core.util.DensityUtil;
import com.ralbetec.jalnoren.core.util.IndexFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoDownloadAdapter extends BaseQuickAdapter<VideoDetailBean, BaseViewHolder> {
    /**
     * Shared by every row: the same default drawable shows while a thumbnail loads and when
     * loading fails.
     */
    private ImageLoadConfig imageOptions = new ImageLoadConfig.Builder()
            .setPlaceholder(R.drawable.replaceable_drawable_image_default)
            .setError(R.drawable.replaceable_drawable_image_default).build();
    /**
     * Holder of the row being bound in the current convert call; each call reassigns it.
     */
    private DownloadViewHolder viewHolder;
    /**
     * Every holder created by convert, kept so that release can unregister each one from the
     * EventBus.
     */
    private List<DownloadViewHolder> holders = new ArrayList<>();
    /**
     * Passed to the download helper when a download starts, and used to show the completion
     * message.
     */
    private VideoDownloadCallback videoService;

    public VideoDownloadAdapter(@Nullable List<VideoDetailBean> data, VideoDownloadCallback videoService) {
        super(R.layout.video_item_video_download, data);
        this.videoService = videoService;
    }

    @Override
    protected void convert(BaseViewHolder helper, final VideoDetailBean item) {
        // A recycled item view already has its holder in the tag, so a holder and its EventBus
        // registration are made once per view, not once per bind.
        if (helper.itemView.getTag() == null) {
            viewHolder = new DownloadViewHolder(helper.itemView);
            holders.add(viewHolder);
            helper.itemView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) helper.itemView.getTag();
        }
        // Binding only posts a refresh, so the progress bar and icon are drawn after this call
        // returns, from the download manager's current record.
        viewHolder.bindVideo(item);
        ImageLoader.getInstance().loadImage(viewHolder.thumbnail, item.getVideoImg(), imageOptions);
        // Positions start at 0, so the first row is formatted with index 1.
        viewHolder.nameView.setText(IndexFormatUtil.formatIndex(helper.getAdapterPosition() + 1) + item.getVideoName());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item.getState() is read at click time, after refreshProgress may have synced it,
                // so the action follows the latest known download state.
                int videoId = item.getVideoId();
                // 状态: 1未下载 2下载中 3已停止 5已完成 9下载失败
                switch (item.getState()) {
                    // Not downloaded (1) or failed (9): log the batch-download statistic, store
                    // this video's download policy, then start the download, with the policy saved
                    // before startDownload runs.
                    case 9:
                    case 1:
                        PlayPageStatistics statistics = new PlayPageStatistics(mContext, "play_page", "", 0, "");
                        statistics.onEvent("play_page", "批量下载");
                        statistics.onAction("批量下载");

                        VideoItemDownloadPolicyBean videoItemDownloadPolicyBean=
                        new VideoItemDownloadPolicyBean(
                        item.getVideoId(),
                        item.getDownloadPolicyId(),
                        item.getVideoDefinition(),
                        item.getAppKey(),
                        item.getAppSecret());
                        VideoDownloadPolicyStore.savePolicy(videoItemDownloadPolicyBean);

                        VideoDownloadHelper.startDownload(mContext, item, videoService);

                        break;
                    // Downloading: ask the manager to stop this video's task, which is keyed by
                    // the video id as a string.
                    case 2:
                        DownloadManager.getInstance().stopDownload(videoId + "");
                        break;
                    // Finished: nothing to download, so only a message is shown.
                    case 5:
                        videoService.showMessage("下载完成");
                        break;
                    // Stopped: resume from the manager's stored record with no callback. Waiting
                    // (6) and any other state match no case and do nothing.
                    case 3:
                        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(videoId + "");
                        DownloadManager.getInstance().startDownload(downloadInfo, null);
                        break;
                }
            }
        });
    }

    /** The rows stop listening to downloads. */
    public void release() {
        for (DownloadViewHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
    }

    /**
     * Per-row state kept in the item view's tag: view references, the bound bean, and a Handler
     * that runs refreshes on the thread that created it.
     */
    public class DownloadViewHolder {
        ImageView thumbnail;
        TextView nameView;
        RelativeLayout downloadLayout;
        ImageView downloadIcon;
        ProgressBar progressBar;
        VideoDetailBean video;
        /**
         * Created while convert runs, so it posts to that thread's looper, and a refresh triggered
         * by an event from another thread still touches the views there.
         */
        Handler handler = new Handler();
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshProgress();
            }
        };

        public DownloadViewHolder(View view) {
            // Registration happens in the constructor and only release undoes it, so the holder
            // receives DownloadEvents until then.
            EventBus.getDefault().register(DownloadViewHolder.this);
            this.thumbnail = view.findViewById(R.id.video_iv_video_image);
            this.nameView = view.findViewById(R.id.video_tv_video_name);
            this.downloadLayout = view.findViewById(R.id.video_rl_video_download);
            this.downloadIcon = view.findViewById(R.id.video_iv_video_download);
            this.progressBar = view.findViewById(R.id.video_pb_video_download);
        }

        public void bindVideo(VideoDetailBean video) {
            this.video = video;
            // The refresh is posted rather than run here, so it runs after the current bind
            // returns.
            handler.post(refreshTask);
        }

        public void refreshProgress() {
            // Syncs first, so the switch below sees the state just copied from the download
            // manager.
            syncStateWithDownload();
            int progress = video.getProgress();
            switch (video.getState()) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    break;
                case 2:
                    // While downloading, 0% is shown as 1 so the bar is never empty; for example,
                    // a task that has just started shows 1.
                    progress = progress == 0 ? 1 : progress;
                    break;
                default:
                    // States outside 1–9, such as 0 or 10, draw an empty bar.
                    progress = 0;
            }
            updateDownloadIcon(video.getState());
            progressBar.setProgress(progress);
        }


        /**
         * Maps the download manager's record for this video onto the bean's numeric state and its
         * percent.
         */
        public void syncStateWithDownload() {
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(video.getVideoId() + "");
            if (downloadInfo != null) {
                switch (downloadInfo.getState()) {
                    case LOADING:
                    case STARTED:
                        // LOADING and STARTED both count as downloading (2); FAILURE maps to 9,
                        // SUCCESS to 5, WAITING to 6 and CANCELLED to 3; any other record state
                        // leaves the bean's state unchanged.
                        video.setState(2);
                        break;
                    case FAILURE:
                        video.setState(9);
                        break;
                    case SUCCESS:
                        video.setState(5);
                        break;
                    case WAITING:
                        video.setState(6);
                        break;
                    case CANCELLED:
                        video.setState(3);
                        break;

                }
                // The 100L makes the percent use long arithmetic; for example, 512 of 2048 gives
                // 51200 / 2048 = 25. A file length of zero or less gives 0 instead of a division.
                if (downloadInfo.getFileLength() > 0) {
                    video.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getFileLength()));
                } else {
                    video.setProgress(0);
                }
            } else {
                // No record means the video was never queued, so the state is 1 and progress is 0.
                video.setState(1);
                video.setProgress(0);
            }
        }


        public void updateDownloadIcon(int state) {
            // States not listed below keep this downloading icon.
            int backgroundId = R.drawable.common_video_download_on;
            switch (state) {
                case 5:
                    backgroundId = R.drawable.video_download_success;
                    break;
                case 3:
                case 7:
                    backgroundId = R.drawable.common_video_download_pause;
                    break;
                case 9:
                    backgroundId = R.drawable.common_video_download_failed;
                    break;
                case 2:
                    backgroundId = R.drawable.common_video_download_on;
                    break;
                case 6:
                    backgroundId = R.drawable.common_video_download_waiting;
                    break;

                case 1:
                case 4:
                case 8:
                case 10:
                    // 0 means no background; like success, it also hides the download layout
                    // below.
                    backgroundId = 0;
                    break;
            }
            downloadIcon.setBackgroundResource(backgroundId);
            // A new LayoutParams on each call drops the alignment rules of the previous state,
            // which would otherwise combine with the new ones.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No icon or success: hide the layout and pin the icon to the bottom-right corner,
            // pulled 4dp outward. Any other state shows the layout with the icon centred and no
            // margin.
            if (backgroundId == 0 || backgroundId == R.drawable.video_download_success) {
                downloadLayout.setVisibility(View.GONE);
                layoutParams.rightMargin = DensityUtil.dp2px(-4);
                layoutParams.bottomMargin = DensityUtil.dp2px(-4);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                layoutParams.rightMargin = DensityUtil.dp2px(0);
                layoutParams.bottomMargin = DensityUtil.dp2px(0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            downloadIcon.setLayoutParams(layoutParams);
        }


        @Subscribe
        public void onEventMainThread(DownloadEvent event) {
            // Ignores events that carry no record and records that are not videos.
            if (event.downloadInfo == null || event.downloadInfo.getType() != DownloadInfo.Type.VIDEO) {
                return;
            }
            // The source id must parse as an integer; it is compared with this row's video id, so
            // each holder refreshes only for its own video.
            int videoId = Integer.valueOf(event.downloadInfo.getSourceId());
            if (video.getVideoId() == videoId) {
                handler.post(refreshTask);
            }
        }

    }
}
