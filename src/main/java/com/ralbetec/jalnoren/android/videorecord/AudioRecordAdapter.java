/*
 * Binds audio play records to rows showing name, album and duration. It hides the divider after
 * the row marked last, and in edit mode it shows a selected or unselected check icon.
 */
package com.ralbetec.jalnoren.android.videorecord;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ralbetec.jalnoren.android.videoplay.util.TimeFormatUtil;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;

import java.util.List;

public class AudioRecordAdapter extends BaseQuickAdapter<AudioRecordBean, BaseViewHolder> {

    /**
     * Read on each bind; after setEditMode the rows must be rebound to show or hide the check
     * icons.
     */
    private boolean editMode;


    public AudioRecordAdapter(int layoutResId, @Nullable List<AudioRecordBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioRecordBean item) {
        helper.setText(R.id.record_tv_audio_name, item.getName());
        helper.setText(R.id.record_tv_audio_album, item.getAlbumName());
        // The play length is multiplied by 1000 before formatting; for example, 90 becomes 90000.
        helper.setText(R.id.record_tv_audio_time, TimeFormatUtil.formatTime(item.getPlayLen() * 1000));
        ImageView selected = helper.getView(R.id.record_iv_audio_select);
        View divider = helper.getView(R.id.record_audio_divider);
        // The position is compared with the literal "last"; null or any other value keeps the
        // divider.
        if ("last".equals(item.getPosition())) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        if (editMode) {
            selected.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                selected.setImageResource(R.drawable.record_video_selected);
            } else {
                selected.setImageResource(R.drawable.record_video_unselect);
            }
        } else {
            // Outside edit mode the icon is hidden and the item's selected flag is ignored.
            selected.setVisibility(View.GONE);
        }

    }


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
