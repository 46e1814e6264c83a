/*
 * Lists the downloaded audio as the audio tab inside VideoDownloadFragment, built from
 * media-browser children whose extras carry AudioDetailBean JSON. The received beans are copied
 * into DownloadItem rows shared with AudioActionAdapter, and every change to that list is followed
 * by an adapter notify. A ManageOperationEvent for page type 1 switches edit mode; in edit mode,
 * taps toggle selection, and select and delete act on the selected rows through DownloadManager.
 * Whenever the tab is shown, the list arrives while shown, or rows are deleted, a
 * ManageStateEvent(1, 0 or 1) tells listeners whether any rows remain. Playback and queue
 * callbacks keep a per-row play status and the playingItem reference in step.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.AudioProviderUtil;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbetec.jalnoren.android.audio.basefragment.BaseAudioVisibilityFragment;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.downloadmanager.bean.DownloadItem;
import com.ralbetec.jalnoren.android.downloadmanager.adapter.AudioActionAdapter;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageOperationEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageStateEvent;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.util.DensityUtil;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialogListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownloadAudioFragment extends BaseAudioVisibilityFragment {

    /**
     * The adapter is built on this same list object, so it must be changed in place (loadItems
     * clears and refills it) and never reassigned, or the adapter would keep showing the old rows.
     */
    private List<DownloadItem> items = new ArrayList<>();
    private AudioActionAdapter adapter;

    @BindView(R.id.download_rv_video_action)
    RecyclerView rv_video_action;
    @BindView(R.id.download_tv_select)
    TextView tv_select;
    @BindView(R.id.download_tv_delete)
    TextView tv_delete;
    @BindView(R.id.download_ll_action)
    LinearLayout ll_action;
    @BindView(R.id.download_tv_move_download)
    TextView tv_move_download;
    @BindView(R.id.download_ll_include_controller)
    LinearLayout ll_include_controller;
    /**
     * Row last reported as playing, paused or in error; loadItems uses it to mark the same audio
     * id again after a reload, and onQueueUpdated clears it when the queue belongs to another
     * page.
     */
    private DownloadItem playingItem;
    /** Whether the tab shows now. */
    private boolean shown;

    @Override
    protected int getLayoutId() {
        return R.layout.download_fragment_audio;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {

    }

    /**
     * Each child's extras hold one AudioDetailBean as JSON under AudioProvider.KEY_AUDIO_DETAIL;
     * the decoded beans keep the children's order and replace the whole list through loadItems.
     */
    @Override
    public void onChildrenReceived(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children, @NonNull Bundle options) {
        List<AudioDetailBean> list = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem mediaItem : children) {
            Bundle extras = mediaItem.getDescription().getExtras();
            AudioDetailBean audioDetailBean = JsonUtil.fromJson(extras.getString(AudioProvider.KEY_AUDIO_DETAIL), AudioDetailBean.class);
            list.add(audioDetailBean);
        }
        loadItems(list);
        // The list comes while the tab shows: the host learns now whether it has items.
        if (shown) {
            postSelectionCount();
        }
    }

    @Override
    public void onBrowseError(@NonNull String parentId, @NonNull Bundle options) {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getParentFragment() is cast to VideoDownloadFragment, so this fragment must be hosted as
        // that pager's child; the same updateVisibility(false) call is made again when an audio
        // download succeeds.
        super.initView(view, savedInstanceState);
        ((VideoDownloadFragment) getParentFragment()).addOnVisibilityChangedListener(this);
        updateVisibility(false);
        registerEventBus();
        setupActionList();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the number of rows, or 0 if the list is null.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Picks the content or empty view from the row count, then redraws all rows when the adapter
     * exists; loadItems calls it after each refill.
     */
    private void updateEmptyView() {
        if (items.size() > 0) {
            showContentView();
        } else {
            showEmptyView("没有本地音频哦，快去下载吧~", false);
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void setupActionList() {
        adapter = new AudioActionAdapter(R.layout.download_item_audio_action, items);

        View footer = new View(getActivity());
        // Blank footer, full width and 43 dp tall.
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(43)));
        adapter.addFooterView(footer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv_video_action.setLayoutManager(layoutManager);
        rv_video_action.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap only flips that row's selection; outside it, the tap starts
                // playback.
                if (VideoDownloadAudioFragment.this.adapter.isEditMode()) {
                    if (items.get(position).isSelected()) {
                        items.get(position).setSelected(false);
                    } else {
                        items.get(position).setSelected(true);
                    }
                    // The payload 1 asks for a partial rebind of just this row instead of a full
                    // redraw.
                    VideoDownloadAudioFragment.this.adapter.notifyItemChanged(position, 1);
                    // The delete button is gray while nothing is selected and red once at least
                    // one row is; select and setEditMode apply the same rule.
                    tv_delete.setBackground(countSelected() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
                } else {
                    // Outside edit mode the tap is logged for analytics, then the row's play
                    // source and extra are handed to playFromQueue.
                    AnalysisManager.getInstance().recordEvent(mContext, "p010", "special_click", "离线观看_本地下载");
                    DownloadItem item = items.get(position);
                    playFromQueue(item.getPlaySource(), item.getPlayExtra());
                }
            }
        });
    }

    /**
     * With no thread mode given, EventBus runs this on the posting thread. Only page type 1 (the
     * audio tab) is handled; operation 1 enters edit mode, 2 leaves it, and any other value is
     * ignored.
     */
    @Subscribe
    public void onEventMgrThread(ManageOperationEvent event) {
        if (event.getPageType() != 1) {
            return;
        }
        switch (event.getOperation()) {
            case 1:
                setEditMode(true);
                break;
            case 2:
                setEditMode(false);
                break;
        }
    }

    /**
     * Only a finished audio download (type AUDIO, state SUCCESS) reaches updateVisibility(false);
     * null infos, other types and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent event) {
        if (event.downloadInfo == null) {
            return;
        }
        if (event.downloadInfo.getType() == DownloadInfo.Type.AUDIO) {
            if (event.downloadInfo.getState() == DownloadTask.State.SUCCESS) {
                updateVisibility(false);
            }
        }
    }

    /**
     * Every call clears all selections, whichever way the mode goes, so a selection never outlives
     * a mode switch; the controller bar and the action bar swap visibility.
     */
    public void setEditMode(boolean inEditMode) {
        if (adapter != null) {
            adapter.setEditMode(inEditMode);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        if (inEditMode) {
            ll_include_controller.setVisibility(View.GONE);
            ll_action.setVisibility(View.VISIBLE);
            tv_move_download.setVisibility(View.GONE);
            // After the reset above the count is 0 whenever the adapter exists, so entering edit
            // mode starts with the gray button.
            tv_delete.setBackground(countSelected() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
        } else {
            ll_include_controller.setVisibility(View.VISIBLE);
            ll_action.setVisibility(View.GONE);
        }
    }

    private int countSelected() {
        int count = 0;
        for (DownloadItem item : items) {
            count = item.isSelected() ? count + 1 : count;
        }
        return count;
    }

    /**
     * Posts whether the tab has rows rather than how many are selected: 5 rows posts (1, 1), 0
     * rows posts (1, 0).
     */
    private void postSelectionCount() {
        if (getItemCount() > 0) {
            EventBus.getDefault().post(new ManageStateEvent(1, 1));
        } else {
            EventBus.getDefault().post(new ManageStateEvent(1, 0));
        }
    }

    /**
     * On becoming visible the tab reports whether it has rows and leaves edit mode, so a selection
     * never carries over from an earlier visit.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        shown = isVisibleToUser;
        if (isVisibleToUser) {
            postSelectionCount();
            setEditMode(false);
        }
    }

    /**
     * Toggles select-all: with 3 rows and 2 selected, all 3 become selected; with all 3 selected,
     * all are cleared. An empty list counts as fully selected (0 == 0) and stays empty.
     */
    @OnClick(R.id.download_tv_select)
    public void select() {
        if (countSelected() == items.size()) {
            for (DownloadItem item : items) {
                item.setSelected(false);
            }
        } else {
            for (DownloadItem item : items) {
                item.setSelected(true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        tv_delete.setBackground(countSelected() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
    }

    /**
     * Zero selected shows a toast, one or two are deleted at once, and three or more open a
     * confirm dialog that deletes only on confirm.
     */
    @OnClick(R.id.download_tv_delete)
    public void delete() {
        final int selected = countSelected();
        if (selected == 0) {
            ToastUtil.show(mContext, "请先选中音频");
        } else if (selected == 1 || selected <= 2) {
            // Up to two items are deleted without asking
            deleteSelected();
        } else {
            new ConfirmDialog(mContext, new ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    deleteSelected();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }

                @Override
                public void onDismiss() {

                }
            }, true, "确认删除选中内容？", "").show();
        }
    }

    /**
     * Removes each selected row from the list and deletes its download, then reports row presence,
     * leaves edit mode and shows the empty view when nothing is left.
     */
    private void deleteSelected() {
        Iterator<DownloadItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            DownloadItem item = iterator.next();
            if (item.isSelected()) {
                // Removing through the iterator lets rows be dropped while the loop is still
                // iterating over them.
                iterator.remove();
                // Downloads are looked up by the audio id turned into a string, e.g. id 42 becomes
                // "42".
                DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo("" + item.getAudioId());
                DownloadManager.getInstance().deleteDownload(downloadInfo);
            }
        }
        postSelectionCount();
        // setEditMode also clears selections and notifies the adapter, so the removed rows vanish
        // from the screen here.
        setEditMode(false);
        if (items.size() <= 0) {
            showEmptyView("没有本地音频哦，快去下载吧~", false);
        }
    }

    @Override
    protected void fillBrowseExtras(Bundle extras) {
        extras.putBoolean("bundle_key_audio_detail", true);
    }

    @Override
    public String getPageType() {
        return "page_download";
    }

    /**
     * Rebuilds every row from the beans, copying the audio fields one by one; rows start
     * unselected and with no play status unless they match playingItem.
     */
    private void loadItems(List<AudioDetailBean> data) {
        items.clear();
        for (AudioDetailBean item : data) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setAudioId(item.getAudioId());
            downloadItem.setAudioName(item.getAudioName());
            downloadItem.setFileLength(item.getFileLength());
            downloadItem.setAudioToken(item.getAudioToken());
            downloadItem.setAudioAlbumName(item.getAudioAlbumName());
            downloadItem.setAudioAlbumId(item.getAudioAlbumId());
            downloadItem.setAudioBelongPlayQueueBeanString(item.getAudioBelongPlayQueueBeanString());

            // Re-marks the previously playing audio by id as STATE_PLAYING, so a reload does not
            // drop the marker.
            if (this.playingItem != null && downloadItem.getAudioId() == playingItem.getAudioId()) {
                downloadItem.setPlayStatus(PlaybackStateCompat.STATE_PLAYING);
            }
            items.add(downloadItem);
        }
        updateEmptyView();
    }

    /**
     * Play marks are kept only while the first queue item belongs to this page ("page_download");
     * a null or empty queue, an unreadable first item or one from another page clears every row's
     * status and playingItem.
     */
    @Override
    public void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue) {
        if (adapter == null) return;
        boolean isBelongToMe = true;
        if (queue != null && queue.size() > 0) {
            AudioDetailBean audioDetailBean = AudioProviderUtil.createAudioDetailBeanFromQueueItem(queue.get(0));

            if (audioDetailBean == null || audioDetailBean.getAudioBelongPage() == null || !audioDetailBean.getAudioBelongPage().equals(getPageType())) {
                isBelongToMe = false;
            }
        } else {
            isBelongToMe = false;
        }
        if (isBelongToMe) return;
        for (DownloadItem item : items) {
            item.setPlayStatus(PlaybackStateCompat.STATE_NONE);
        }
        playingItem = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only PLAYING, PAUSED and ERROR are handled: every row is reset to NONE, then the row whose
     * id matches the reported audio takes the new state and becomes playingItem; any other state
     * leaves the rows as they are.
     */
    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat playbackStateCompat, AudioDetailBean audioDetailBean) {
        if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING || playbackStateCompat.getState() == PlaybackStateCompat.STATE_PAUSED || playbackStateCompat.getState() == PlaybackStateCompat.STATE_ERROR) {
            for (DownloadItem item : items) {
                item.setPlayStatus(PlaybackStateCompat.STATE_NONE);
                if (audioDetailBean.getAudioId() == item.getAudioId()) {
                    item.setPlayStatus(playbackStateCompat.getState());
                    playingItem = item;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
