/*
 * Shows the audio play-history tab as a selectable list. Records arrive as media-browser children
 * in onChildrenReceived, are rebuilt into AudioRecordBean objects and sorted in reverse natural
 * order. A tap outside edit mode replays the item through playFromQueue. In edit mode a tap
 * toggles selection, and the delete button turns gray or red by the selected count.
 * RecordActionEvent messages on the default EventBus switch edit mode, and RecordStateEvent
 * reports whether any record exists so the host can adapt its controls.
 */
package com.ralbetec.jalnoren.android.videorecord;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.AudioProvider;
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
import com.ralbetec.jalnoren.android.videorecord.event.RecordActionEvent;
import com.ralbetec.jalnoren.android.videorecord.event.RecordStateEvent;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;
import com.ralbetec.jalnoren.core.util.DensityUtil;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoRecordAudioFragment extends BaseAudioVisibilityFragment {

    @BindView(R.id.record_rv_audio)
    RecyclerView rv_audio;
    @BindView(R.id.record_tv_select)
    TextView tv_select;
    @BindView(R.id.record_tv_delete)
    TextView tv_delete;
    @BindView(R.id.record_ll_action)
    LinearLayout ll_action;
    @BindView(R.id.record_ll_include_controller)
    LinearLayout ll_include_controller;

    private AudioRecordAdapter adapter;
    /**
     * The list handed to the adapter; it is cleared and refilled on each delivery of browse
     * children, and its order after sorting is the display order.
     */
    List<AudioRecordBean> audioRecords = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_fragment_audio;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The base setup runs before registration and adapter creation, so the bound views exist
        // when initAdapter uses them.
        super.initView(rootView, savedInstanceState);
        // Unregistered in onDestroyView, so a recreated view registers once again (EventBus
        // rejects a second register of the same subscriber).
        registerEventBus();
        initAdapter();

    }

    @Override
    public void loadData() {
        // Only delegates to the base class with false; the records themselves come later through
        // onChildrenReceived.
        updateVisibility(false);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initAdapter() {
        adapter = new AudioRecordAdapter(R.layout.record_item_audio_action, audioRecords);
        //Footer
        View footerView = new View(getActivity());
        // An empty 60dp footer leaves blank space after the last row.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(60)));
        adapter.addFooterView(footerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rv_audio.setLayoutManager(manager);
        rv_audio.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer field is named explicitly because the listener's adapter parameter
                // shadows it.
                if (VideoRecordAudioFragment.this.adapter.isEditMode()) {
                    if (audioRecords.get(position).isSelected()) {
                        audioRecords.get(position).setSelected(false);
                    } else {
                        audioRecords.get(position).setSelected(true);
                    }
                    // Payload 1 asks for a partial rebind of that single row instead of redrawing
                    // the whole list.
                    VideoRecordAudioFragment.this.adapter.notifyItemChanged(position, 1);
                    // The count is rescanned after each toggle, for example deselecting the only
                    // selected item gives 0, so the button falls back to gray.
                    tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_red));
                } else {
                    AnalysisManager.getInstance().recordEvent(mContext, "p010", "special_click", "最近播放");
                    // Outside edit mode the tap is logged and the record is played using its token
                    // and its stored play-queue string.
                    playFromQueue(audioRecords.get(position).getAudioToken(), audioRecords.get(position).getAudioBelongPlayQueueBeanString());
                }
            }
        });
    }

    private void refreshView() {
        // With no records the fixed empty-state text is shown instead of the list; the adapter may
        // still be null here if this runs before initAdapter.
        if (audioRecords.size() > 0) {
            showContentView();
        } else {
            showEmptyView("还没有播放记录哦！赶紧去观看吧", false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            // Every selection flag is cleared on both entering and leaving edit mode, so each edit
            // session starts with nothing selected.
            adapter.setEditMode(editMode);
            for (int i = 0; i < audioRecords.size(); i++) {
                audioRecords.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        if (editMode) {//切换至编辑状态
            // Edit mode swaps the player controller row for the select/delete action bar.
            ll_include_controller.setVisibility(View.GONE);
            ll_action.setVisibility(View.VISIBLE);
            // After the clearing above the count is 0, so the button starts gray.
            tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_red));
        } else {
            ll_include_controller.setVisibility(View.VISIBLE);
            ll_action.setVisibility(View.GONE);
        }
    }

    // type 1 is the audio tab; action 1 enters edit mode, action 2 leaves it
    @Subscribe()
    public void onEventMgrThread(RecordActionEvent event) {
        if (event.getType() == 1) {
            switch (event.getAction()) {
                case 1:
                    setEditMode(true);
                    break;
                case 2:
                    setEditMode(false);
                    break;
                default:
                    break;
            }
        }
    }

    public int getRecordCount() {
        // A null list is reported as zero records.
        return audioRecords == null ? 0 : audioRecords.size();
    }

    // first argument 1 is the audio tab; second tells whether any record exists
    private void postStateEvent() {
        if (getRecordCount() > 0) {
            EventBus.getDefault().post(new RecordStateEvent(1, 1));
        } else {
            EventBus.getDefault().post(new RecordStateEvent(1, 0));
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        // Acts only when the tab becomes visible: it reports its record state and always leaves
        // edit mode; becoming hidden does nothing.
        if (isVisibleToUser) {
            postStateEvent();
            setEditMode(false);
        }
    }

    /**
     * Recomputed from the bean flags on every call, so it always matches the current selection.
     */
    private int getSelectedCount() {
        int count = 0;
        for (AudioRecordBean record : audioRecords) {
            count = record.isSelected() ? count + 1 : count;
        }
        return count;
    }

    @OnClick(R.id.record_tv_select)
    public void select() {
        // Toggles select-all: when every record is selected (including an empty list, where 0
        // equals 0) all are cleared, otherwise all are selected, e.g. 2 of 3 selected becomes 3 of
        // 3.
        if (getSelectedCount() == audioRecords.size()) {
            for (AudioRecordBean record : audioRecords) {
                record.setSelected(false);
            }
        } else {
            for (AudioRecordBean record : audioRecords) {
                record.setSelected(true);
            }
        }
        adapter.notifyDataSetChanged();
        tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.record_video_delete_selector_red));
    }

    @OnClick(R.id.record_tv_delete)
    public void delete() {
        // Nothing is selected, so there is nothing to delete.
        if (getSelectedCount() == 0) {
            return;
        }
        // Removing every record asks for confirmation first; a partial selection is deleted at
        // once.
        if (getSelectedCount() == audioRecords.size()) {
            ConfirmDialog alertDialog = new ConfirmDialog(getActivity(),
                    new ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Deletion runs only on confirm; cancel keeps the current selection.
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
        Iterator<AudioRecordBean> iterator = audioRecords.iterator();
        while (iterator.hasNext()) {
            AudioRecordBean record = iterator.next();
            if (record.isSelected()) {
                iterator.remove();
                // The stored row is found by audio id, album id and source page; when none is
                // found the record is still dropped from the list.
                AudioRecordBean old = AudioRecordDao.query(record.getAudioId(), record.getAlbumId(), record.getAudioBelongPage());
                if (old != null) {
                    old.delete();
                }
                audioRecords.remove(record);
            }
        }
        // The state event is sent after the removals so the host sees the new record count.
        postStateEvent();
        // Leaving edit mode also notifies the adapter of the shortened list.
        setEditMode(false);
        // The empty view is set here directly because refreshView is not called after deletion.
        if (audioRecords.size() <= 0) {
            showEmptyView("还没有播放记录哦！赶紧去观看吧", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in initView so a recreated view can register again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void fillBrowseExtras(Bundle extras) {
        // Marks the browse extras with the audio-detail flag set to true.
        extras.putBoolean("bundle_key_audio_detail", true);
    }

    @Override
    public String getPageType() {
        // Page identifier returned to the base class for this tab.
        return "page_record";
    }

    /**
     * This tab ignores playback-state changes.
     */
    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState, AudioDetailBean detailBean) {

    }

    /**
     * Metadata changes are ignored as well.
     */
    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {

    }

    @Override
    public void onChildrenReceived(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children, @NonNull Bundle options) {
        List<AudioDetailBean> detailBeans = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem mediaItem : children) {
            // Each child carries its details as a JSON string under AudioProvider.KEY_AUDIO_DETAIL
            // in the description extras, parsed into an AudioDetailBean.
            AudioDetailBean detailBean = JsonUtil.fromJson(mediaItem.getDescription().getExtras().getString(AudioProvider.KEY_AUDIO_DETAIL), AudioDetailBean.class);
            detailBeans.add(detailBean);
        }
        // Conversion keeps the children's order; sorting happens in loadAudioRecords.
        loadAudioRecords(detailBeans);
    }

    @Override
    public void onBrowseError(@NonNull String parentId, @NonNull Bundle options) {

    }

    private void loadAudioRecords(List<AudioDetailBean> audioDetailBeans) {
        // Clearing first makes each delivery replace the list rather than append to it.
        audioRecords.clear();
        for (AudioDetailBean audioDetailBean : audioDetailBeans) {
            AudioRecordBean audioRecord = new AudioRecordBean();
            audioRecord.setAlbumId(audioDetailBean.getAudioAlbumId());
            audioRecord.setAlbumName(audioDetailBean.getAudioAlbumName());
            audioRecord.setAudioId(audioDetailBean.getAudioId());
            audioRecord.setName(audioDetailBean.getAudioName());
            // The play length arrives as a string; a non-numeric value throws
            // NumberFormatException here.
            audioRecord.setPlayLen(Integer.parseInt(audioDetailBean.getAudioPlayLen()));
            audioRecord.setAudioToken(audioDetailBean.getAudioToken());
            audioRecord.setAudioBelongPlayQueueBeanString(audioDetailBean.getAudioBelongPlayQueueBeanString());
            // The source type is stored as the belonging page, one of the three keys
            // deleteSelected uses to find the stored row.
            audioRecord.setAudioBelongPage(audioDetailBean.getAudioSourceType());
            audioRecords.add(audioRecord);
        }
        // Reverse natural order uses the bean's own comparison, so the display order depends on
        // AudioRecordBean's compareTo.
        Collections.sort(audioRecords, Collections.reverseOrder());
        if (audioRecords.size() != 0) {
            // Each load builds new beans, so only the final row of this list carries the "last"
            // marker.
            audioRecords.get(audioRecords.size() - 1).setPosition("last");
        }
        refreshView();
        // The list comes after the tab has shown: the host learns now whether it has records.
        if (getUserVisibleHint()) {
            postStateEvent();
        }
    }

    @Override
    public void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue) {

    }
}
