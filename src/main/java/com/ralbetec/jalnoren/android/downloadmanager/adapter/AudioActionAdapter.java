/*
 * Binds each downloaded audio item to a row whose layout the caller chooses. The bind fills in the
 * name, the album, the readable file size and a label for the item's play status. The edit mode
 * flag is shared by all rows and only decides whether the select mark is shown. Changing it
 * redraws nothing, so the caller must notify the adapter afterwards.
 */
package com.ralbetec.jalnoren.android.downloadmanager.adapter;

import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.ralbetec.jalnoren.android.downloadmanager.R;
import com.ralbetec.jalnoren.android.downloadmanager.bean.DownloadItem;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;

import java.util.List;

/**
 * Rows of the downloaded audio: name, album, file size, a mark on the row that plays, is paused
 * or failed, and the select mark in edit mode.
 */
public class AudioActionAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {
    private boolean editMode;

    public AudioActionAdapter(int layoutResId, List<DownloadItem> data) {
        super(layoutResId, data);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadItem item) {
        helper.setText(R.id.download_tv_audio_name, item.getAudioName());
        helper.setText(R.id.download_tv_audio_album, item.getAudioAlbumName());
        // The stored byte count is shown as a short size string for the current locale, rather
        // than as a raw number.
        helper.setText(R.id.download_tv_audio_size, Formatter.formatFileSize(mContext, item.getFileLength()));
        // The label starts empty, so a recycled row loses an earlier label when its item is
        // stopped, buffering or has no status.
        String status = "";
        if (item.getPlayStatus() == PlaybackStateCompat.STATE_PLAYING) {
            status = "播放中";
        } else if (item.getPlayStatus() == PlaybackStateCompat.STATE_PAUSED) {
            status = "已暂停";
        } else if (item.getPlayStatus() == PlaybackStateCompat.STATE_ERROR) {
            status = "播放失败";
        }
        helper.setText(R.id.download_tv_audio_status, status);
        ImageView select = helper.getView(R.id.download_iv_audio_select);
        // The picture is set even while the mark is hidden, so it is already right when edit mode
        // shows it.
        select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        select.setImageResource(item.isSelected() ? R.drawable.download_video_selected : R.drawable.download_video_unselect);
    }
}
