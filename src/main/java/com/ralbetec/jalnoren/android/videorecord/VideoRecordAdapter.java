/*
 * Binds video play records to rows showing album, title and thumbnail. It hides the divider after
 * the row marked last, and in edit mode it shows a check icon that reflects each record's selected
 * flag.
 */
package com.ralbetec.jalnoren.android.videorecord;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.image.ImageLoader;
import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.ralbetec.jalnoren.core.service.video.VideoRecordBean;

import java.util.List;

public class VideoRecordAdapter extends BaseQuickAdapter<VideoRecordBean, BaseViewHolder> {

    /**
     * Read only during binding, so callers must rebind the rows after changing it.
     */
    private boolean editMode;
    /**
     * The default image is the placeholder while loading and the fallback when loading fails.
     */
    private ImageLoadConfig imageOptions = new ImageLoadConfig.Builder()
            .setPlaceholder(R.drawable.replaceable_drawable_image_default)
            .setError(R.drawable.replaceable_drawable_image_default).build();

    public VideoRecordAdapter(int layoutResId, @Nullable List<VideoRecordBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, VideoRecordBean item) {
        helper.setText(R.id.record_tv_video_album, item.getAlbumName());
        helper.setText(R.id.record_tv_video_name, item.getVideoName());
        ImageView selected = helper.getView(R.id.record_iv_video_select);
        View divider = helper.getView(R.id.record_divider);
        ImageLoader.getInstance().loadImage(helper.getView(R.id.record_iv_video_image), item.getVideoImg(), imageOptions);
        // Only the exact string "last" hides the divider; null keeps it visible.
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
            // The icon is hidden outside edit mode, whatever the selected flag says.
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
