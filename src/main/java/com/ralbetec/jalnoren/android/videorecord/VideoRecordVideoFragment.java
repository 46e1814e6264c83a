/*
 * Shows the video play-history tab from VideoRecordDao. A single video is listed only if a usable
 * cache file or a finished download exists, and album rows collapse to one row per topic id.
 * loadRecords rebuilds three collections: the filtered raw rows, the displayed rows shared with
 * the adapter, and the first row per topic. refreshView then redraws the list, the action bar and
 * the delete button. A selectedCount field follows every selection change and sets the delete
 * button color. RecordActionEvent of type 0 switches edit mode, and RecordStateEvent(0, …) tells
 * the host whether records exist.
 */
package com.ralbetec.jalnoren.android.videorecord;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.videorecord.event.RecordActionEvent;
import com.ralbetec.jalnoren.android.videorecord.event.RecordStateEvent;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;
import com.ralbetec.jalnoren.core.service.video.VideoRecordDao;
import com.ralbetec.jalnoren.core.util.DensityUtil;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialogListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoRecordVideoFragment extends BaseVisibilityFragment {
    @BindView(R.id.record_rv_video)
    RecyclerView recordRvVideo;
    @BindView(R.id.record_ll_action)
    LinearLayout recordLlAction;
    @BindView(R.id.record_tv_select)
    TextView recordTvSelect;
    @BindView(R.id.record_tv_delete)
    TextView recordTvDelete;

    private VideoRecordAdapter adapter;
    /**
     * Must equal the number of selected beans in videoRecords; every tap, select-all,
     * clearSelection and loadRecords updates or resets it.
     */
    private int selectedCount;
    /**
     * The rows shown in the list, same list instance passed to the adapter.
     */
    private List<VideoRecordBean> videoRecords = new ArrayList<>();
    /**
     * Keeps every album row, even ones not displayed, so deleting an album's visible row can also
     * reach its siblings.
     */
    private List<VideoRecordBean> allRecords = new ArrayList<>();
    /**
     * Keyed by topic id; holds the single row that stands for each album.
     */
    private Map<Integer, VideoRecordBean> topicRecords = new HashMap<>();


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_fragment_video;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The adapter must exist before loadRecords fills the list it displays.
        registerEventBus();
        initAdapter();
        loadRecords();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData() {
        // Only redraws from the current lists; the database is read in loadRecords.
        refreshView();
    }

    /**
     * 重新加载播放记录(allRecords，videoRecords，topicRecords)，在这里进行一次缓存验证
     * 删除无缓存的记录
     */
    private void loadRecords() {
        // All three collections are cleared so a reload fully replaces the previous state.
        videoRecords.clear();
        allRecords.clear();
        topicRecords.clear();
        allRecords.addAll(VideoRecordDao.queryAll());
        Iterator<VideoRecordBean> it = allRecords.iterator();
        while (it.hasNext()) {
            VideoRecordBean record = it.next();
            if (record.getTopicId() == 0) {//单视频
                VideoCacheBean videoCache = VideoCacheDao.get(record.getVideoId());
                DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(record.getVideoId() + "");
                // A single video is kept when its cache bean exists with an existing file and
                // positive length, or when its download is in SUCCESS state. For example, a
                // missing cache file with a finished download still keeps the row. Otherwise the
                // row is only removed from the in-memory list, not from the database.
                if ((videoCache == null || !new File(videoCache.getVideoCachePath()).exists() || videoCache.getVideoFileLength() <= 0)
                        && !(downloadInfo != null && DownloadTask.State.SUCCESS == downloadInfo.getState())) {
                    it.remove();
                } else {
                    videoRecords.add(record);
                }
            } else {//专辑
                // The first row met for a topic wins, so which row represents an album depends on
                // the order queryAll returns.
                if (topicRecords.get(record.getTopicId()) == null) {
                    topicRecords.put(record.getTopicId(), record);
                }
            }
        }
        // HashMap values come in no set order, which the sort below makes irrelevant.
        for (VideoRecordBean albumBean : topicRecords.values()) {
            videoRecords.add(albumBean);
        }
        // Sorted by the bean's reverse natural order, so album and single-video rows mix in one
        // sequence.
        Collections.sort(videoRecords, Collections.reverseOrder());
        if (videoRecords.size() != 0) {
            videoRecords.get(videoRecords.size() - 1).setPosition("last");
        }
        // The counter starts from zero with the reloaded list.
        selectedCount = 0;
    }

    private void clearSelection() {
        for (VideoRecordBean videoRecord : videoRecords) {
            videoRecord.setSelected(false);
        }
        selectedCount = 0;
    }

    private void refreshView() {
        // With no rows the action bar is hidden even in edit mode.
        if (videoRecords.size() == 0) {
            showEmptyView("还没有播放记录哦！赶紧去观看吧", false);
            recordLlAction.setVisibility(View.GONE);
        } else {
            showContentView();
            // The select/delete bar is visible only while the adapter is in edit mode.
            if (adapter.isEditMode()) {
                recordLlAction.setVisibility(View.VISIBLE);
            } else {
                recordLlAction.setVisibility(View.GONE);
            }
            updateDeleteButton();
            if (adapter == null) {
                initAdapter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateDeleteButton() {
        // The label is the same in both branches; only the background changes, gray at zero and
        // red otherwise.
        if (selectedCount == 0) {
            recordTvDelete.setText("删除");
            recordTvDelete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_gray));
        } else {
            recordTvDelete.setText("删除");
            recordTvDelete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_red));
        }
    }

    private void initAdapter() {

        adapter = new VideoRecordAdapter(R.layout.record_item_video_action, videoRecords);
        //Footer
        View footerView = new View(getActivity());
        // An empty 43dp footer leaves blank space after the last row.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(43)));
        adapter.addFooterView(footerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recordRvVideo.setLayoutManager(manager);
        recordRvVideo.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer field is used because the listener's adapter parameter shadows it.
                if (VideoRecordVideoFragment.this.adapter.isEditMode()) {
                    if (videoRecords.get(position).isSelected()) {
                        videoRecords.get(position).setSelected(false);
                        // The counter moves with each flag change, and refreshView then redraws
                        // the list and the delete button together.
                        selectedCount--;
                    } else {
                        videoRecords.get(position).setSelected(true);
                        selectedCount++;
                    }
                    refreshView();
                } else {
                    AnalysisManager.getInstance().recordEvent(mContext, "p010", "special_click", "最近播放");
                    playRecord(position);
                }
            }
        });
    }

    private void playRecord(int position) {
        Bundle bundle = new Bundle();
        VideoRecordBean videoRecordBean = videoRecords.get(position);
        bundle.putString("page", "最近播放");
        bundle.putBoolean("is_off_line_page", false);
        bundle.putBoolean("can_play_next", false);
        // An album row passes column id, topic id and album name so the player opens the whole
        // album.
        if (videoRecordBean.getTopicId() != 0) {
            bundle.putInt("column_id", videoRecordBean.getColumnId());
            bundle.putInt("topic_id", videoRecordBean.getTopicId());
            bundle.putString("album_name", videoRecordBean.getAlbumName());
        } else {
            // A single video is wrapped as a one-item play list built from the record's id, name,
            // token and image.
            List<VideoDetailBean> playList = new ArrayList<>();
            VideoDetailBean videoDetailBean = new VideoDetailBean();
            videoDetailBean.setVideoId(videoRecordBean.getVideoId());
            videoDetailBean.setVideoName(videoRecordBean.getVideoName());
            videoDetailBean.setVideoToken(videoRecordBean.getVideoToken());
            videoDetailBean.setVideoImg(videoRecordBean.getVideoImg());
            playList.add(videoDetailBean);
            // The cast works because ArrayList is Serializable.
            bundle.putSerializable("play_list", (Serializable) playList);
        }
        // Both cases open the same "/videoplay/main" route with next-item playback turned off.
        RouterManager.getInstance().build("/videoplay/main").with(bundle).navigation();
    }

    @OnClick(R.id.record_tv_select)
    public void onRecordTvSelectClicked() {
        // If every row is selected (an empty list counts, as 0 equals 0) all are cleared,
        // otherwise all are selected and the counter jumps to the list size.
        if (selectedCount == videoRecords.size()) {
            clearSelection();
        } else {
            for (VideoRecordBean videoRecord : videoRecords) {
                videoRecord.setSelected(true);
            }
            selectedCount = videoRecords.size();
        }
        refreshView();
    }

    @OnClick(R.id.record_tv_delete)
    public void onRecordTvDeleteClicked() {
        // Nothing is selected, so the tap is ignored.
        if (selectedCount == 0) {
            return;
        }
        // Deleting every visible row asks for confirmation; a partial selection is deleted
        // immediately.
        if (selectedCount == videoRecords.size()) {
            ConfirmDialog alertDialog = new ConfirmDialog(getActivity(),
                    new ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            deleteSelected();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, true, "确定删除全部内容，删除后不可找回哟", "");
            alertDialog.show();
        } else {
            deleteSelected();
        }
    }

    private void deleteSelected() {
        Iterator<VideoRecordBean> it = videoRecords.iterator();
        while (it.hasNext()) {
            VideoRecordBean videoRecord = it.next();
            if (videoRecord.isSelected()) {
                it.remove();
                // Deletes the visible row's stored record.
                videoRecord.delete();
                for (VideoRecordBean allRecord : allRecords) {
                    // For an album row, every raw row with the same nonzero topic id is deleted
                    // too, so the whole album's history goes, not only its representative. A topic
                    // id of 0 never matches, so single videos delete only themselves.
                    if (allRecord.getTopicId() == videoRecord.getTopicId() && allRecord.getTopicId() != 0) {
                        allRecord.delete();
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setEditMode(false);
        }
        // The state event uses videoRecords after the in-memory removals, before the reload.
        postStateEvent();
        // Reloading rebuilds all three collections from the database and resets selectedCount to
        // zero.
        loadRecords();
        refreshView();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        // Runs on both showing and hiding: it reloads, reports state, leaves edit mode and redraws
        // each time.
        super.onVisibilityChanged(isVisibleToUser);
        loadRecords();
        postStateEvent();
        if (adapter != null) {
            adapter.setEditMode(false);
        }
        refreshView();
    }

    // first argument 0 is the video tab; second tells whether any record exists
    private void postStateEvent() {
        if (videoRecords.size() > 0) {
            EventBus.getDefault().post(new RecordStateEvent(0, 1));
        } else {
            EventBus.getDefault().post(new RecordStateEvent(0, 0));
        }
    }

    // type 0 is the video tab; action 1 enters edit mode, action 2 leaves it
    @Subscribe
    public void onEventMgrThread(RecordActionEvent event) {
        if (event.getType() == 0) {
            switch (event.getAction()) {
                case 1:
                    adapter.setEditMode(true);
                    break;
                case 2:
                    adapter.setEditMode(false);
                    break;
                default:
                    break;
            }
            // Any event for this tab, even an unknown action, clears the selection and redraws.
            clearSelection();
            refreshView();
        }
    }
}
