package com.ralbetec.jalnoren.android.recommend.album;

import android.view.View;

import com.ralbetec.jalnoren.android.recommend.R;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;

import java.util.List;

/**
 * Rows of a column's albums: the album's name, and in a column that mixes songs and animations
 * also which of the two the album holds.
 */
public class AlbumAdapter extends BaseQuickAdapter<AlbumBean, BaseViewHolder> {
    private final boolean mixture;

    public AlbumAdapter(List<AlbumBean> data, boolean mixture) {
        super(R.layout.recommend_item_album, data);
        this.mixture = mixture;
    }

    @Override
    protected void convert(BaseViewHolder helper, AlbumBean item) {
        helper.setText(R.id.recommend_tv_album_name, item.getName());
        helper.setText(R.id.recommend_tv_album_type, item.getType() == 2 ? "动画" : "儿歌");
        helper.getView(R.id.recommend_tv_album_type).setVisibility(mixture ? View.VISIBLE : View.GONE);
    }
}
