/*
 * Lists one column's albums, loaded through an AlbumPresenter, in a vertical RecyclerView.
 * showAlbums stores the received list and gives that same list to the adapter, so the click
 * listeners can index it by adapter position. A row tap starts video play. A tap on the column
 * label asks the hosting TopRecommendFragment to switch tabs.
 */
package com.ralbetec.jalnoren.android.recommend.recommend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.ralbetec.jalnoren.android.recommend.BaseColumnFragment;
import com.ralbetec.jalnoren.android.recommend.R;
import com.ralbetec.jalnoren.android.recommend.TopRecommendFragment;
import com.ralbetec.jalnoren.android.recommend.album.AlbumBean;
import com.ralbetec.jalnoren.android.recommend.album.AlbumContract;
import com.ralbetec.jalnoren.android.recommend.album.AlbumPresenter;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend column's page: the albums the server recommends from the other columns, each with
 * its tag. Tapping an album plays it; tapping its column's name opens that column's tab.
 */
public class RecommendFragment extends BaseColumnFragment implements AlbumContract.View<List<AlbumBean>> {

    @BindView(R.id.recommend_rv_recommend)
    RecyclerView recyclerView;

    private BaseQuickAdapter<AlbumBean, BaseViewHolder> adapter;
    /**
     * Replaced by each showAlbums call; both click listeners read rows from it by position.
     */
    private List<AlbumBean> albums = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return new AlbumPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recommend_fragment_recommend;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The column label gets " >" appended and is registered as a child click view, so taps on
        // it go to the child-click listener below.
        adapter = new BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.recommend_item_recommend, null) {
            @Override
            protected void convert(BaseViewHolder helper, AlbumBean item) {
                helper.setText(R.id.recommend_tv_recommend_name, item.getName())
                        .setText(R.id.recommend_tv_recommend_tag, item.getTag())
                        .setText(R.id.recommend_tv_recommend_column, item.getColumnName() + " >")
                        .addOnClickListener(R.id.recommend_tv_recommend_column);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlbumBean album = albums.get(position);
                // The first argument is this recommend column's own name, while the column and
                // album ids come from the tapped album.
                startVideoPlayWithTag(getColumnBean().getName(), album.getTag(), album.getColumnID(), album.getID(),
                        album.getName(), album.getNo());
            }
        });
        // This relies on the target fragment being set to the TopRecommendFragment that holds this
        // page; a null target or another type throws here.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ((TopRecommendFragment) getTargetFragment()).selectColumn(albums.get(position).getColumnID());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Always asks for page 0 with size 10 and cache allowed, so this page shows at most ten albums
     * and loads no further pages.
     */
    @Override
    public void loadData() {
        ((AlbumContract.Presenter) presenter).loadAlbums(getColumnBean().getID(), 0, 10, true);
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {
        // Kept together with the adapter's data so the rows and the click lookups use one list.
        this.albums = albums;
        adapter.setNewData(albums);
    }
}
