/*
 * Binds videos to playlist rows: a cover, a title with an optional 1-based index, a flag badge,
 * and a selected state for the row at selectedPosition.
 */
package com.ralbetec.jalnoren.android.videoplay.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.image.ImageLoader;
import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.util.IndexFormatUtil;
import com.ralbetec.jalnoren.core.widget.RoundedImageView;

import java.util.List;

public class VideoPlayAdapter extends BaseQuickAdapter<VideoDetailBean, BaseViewHolder> {
    private ImageLoadConfig imageOptions;
    /**
     * Layout position of the highlighted row; changing it alters nothing on screen until the rows
     * are rebound.
     */
    private int selectedPosition;
    private boolean showIndex;

    public VideoPlayAdapter(@Nullable List<VideoDetailBean> data, boolean showIndex) {
        super(R.layout.video_item_video_play_list, data);
        this.imageOptions = new ImageLoadConfig.Builder()
                .setPlaceholder(R.drawable.replaceable_drawable_image_default)
                .setError(R.drawable.replaceable_drawable_image_default).build();
        this.showIndex = showIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoDetailBean item) {
        RoundedImageView cover = helper.getView(R.id.video_iv_song_image);
        TextView textView = helper.getView(R.id.video_tv_song_name);
        ImageView flag = helper.getView(R.id.video_iv_song_flag);
        // Compares the layout position with the stored one, so only the matching row is selected
        // and every other rebound row is cleared.
        helper.itemView.setSelected(helper.getLayoutPosition() == getSelectedPosition());
        ImageLoader.getInstance().loadImage(cover, item.getVideoImg(), imageOptions);
        if (showIndex) {
            // For example, the third row is formatted with index 3, since adapter positions start
            // at 0.
            textView.setText(IndexFormatUtil.formatIndex(helper.getAdapterPosition() + 1) + item.getVideoName());
        } else {
            textView.setText(item.getVideoName());
        }

        int flagId;
        // 1 is new, 2 hot and 3 recommend; any other value sets resource 0, which clears a badge
        // left over on a recycled row.
        switch (item.getVideoFlag()) {
            case 1:
                flagId = R.drawable.video_item_flag_new;
                break;
            case 2:
                flagId = R.drawable.video_item_flag_hot;
                break;
            case 3:
                flagId = R.drawable.video_item_flag_recommend;
                break;
            default:
                flagId = 0;
                break;
        }
        flag.setImageResource(flagId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
