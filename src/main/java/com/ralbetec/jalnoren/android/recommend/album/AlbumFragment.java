/*
 * Shows one column's albums as a paged list. requestAlbums starts a presenter load of 10 items per
 * page, allowing only one at a time. showAlbums then either replaces the list or appends to it,
 * depending on the stored isLoadMore flag. onError undoes a failed next-page step. The next page
 * is requested by pulling up the footer or by scrolling near the end. isLoading, pageIndex,
 * isLoadMore and hasMore are shared between these listeners and callbacks. A page with fewer than
 * 10 items ends paging and, after a delay, shows the no-more-data footer.
 */
package com.ralbetec.jalnoren.android.recommend.album;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralbetec.jalnoren.android.recommend.BaseColumnFragment;
import com.ralbetec.jalnoren.android.recommend.R;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.network.NetworkError;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.util.NetworkUtil;
import com.ralbetec.jalnoren.core.widget.CommonFooter;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseColumnFragment implements AlbumContract.View<List<AlbumBean>> {

    @BindView(R.id.recommend_refresh_view)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recommend_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.recommend_footer)
    CommonFooter footer;

    /**
     * The page index of the last started request; onError steps it back when a load-more fails.
     */
    private int pageIndex = 0;
    private boolean isLoadMore = false;
    private boolean isLoading = false;
    private boolean hasMore = true;
    private List<AlbumBean> albums;
    /**
     * Example: with 30 items loaded, the last visible position reaching 28 triggers the next page.
     */
    private int loadMoreThreshold = 2;
    private AlbumAdapter adapter;
    /**
     * Connectivity as seen at the last request. While it is false, scrolling does not ask for more
     * pages until a refresh or footer load checks again.
     */
    private boolean isNetworkAvailable = true;

    @Override
    protected BasePresenter createPresenter() {
        return createAlbumPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recommend_fragment_album;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Automatic load-more is turned off; the scroll listener below starts next-page loads
        // instead.
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setReboundDuration(500);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 0 and skips the cache. While a page loads the
                // refresh is dropped and ends at once, and the page index stays.
                if (isLoading) {
                    AlbumFragment.this.refreshLayout.finishRefresh(false);
                    return;
                }
                pageIndex = 0;
                footer.resetNoMoreData();
                AlbumFragment.this.refreshLayout.setLoadmoreFinished(false);
                // Restores drag rate 2.0 after showAlbums raised it to 3.0 at the end of the data.
                AlbumFragment.this.refreshLayout.setFooterMaxDragRate(2.0F);
                requestAlbums(getColumnBean().getID(), pageIndex, 10,false, false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // A footer pull asks for the page after the current one without the cache. It is
                // dropped if a load is already running.
                requestAlbums(getColumnBean().getID(), pageIndex + 1, 10,false, true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int childCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and hasMore set, the last visible position 18 requests
                // page pageIndex + 1, as long as nothing is loading and the network was up.
                if (hasMore && !isLoading && lastVisibleItemPosition >= childCount - loadMoreThreshold && isNetworkAvailable) {
                    requestAlbums(getColumnBean().getID(), pageIndex + 1, 10,false, true);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The first load uses the cache and the current pageIndex, which is 0 on a fresh fragment.
        requestAlbums(getColumnBean().getID(), pageIndex, 10, true, false);
    }

    private void requestAlbums(int columnId, int pageIndex, int pageSize, boolean needCache, boolean isLoadMore) {
        // Only one request may be pending, and calls made while one runs are dropped (the page
        // index then stays). isLoadMore is stored so showAlbums knows whether to append or replace.
        if (!isLoading) {
            isLoading = true;
            this.pageIndex = pageIndex;
            this.isLoadMore = isLoadMore;
            // Captured per request; the scroll trigger uses it to stop paging while offline.
            isNetworkAvailable = NetworkUtil.isConnected(activity);
            ((AlbumContract.Presenter) presenter).loadAlbums(columnId, pageIndex, pageSize, needCache);
        }
    }

    protected AlbumContract.Presenter<List<AlbumBean>> createAlbumPresenter() {
        return new AlbumPresenter();
    }

    @Override
    public void onError(NetworkError exception) {
        super.onError(exception);
        // Clears the pending flag so a later refresh or scroll can request again; a failed next
        // page is asked for again.
        isLoading = false;
        if (isLoadMore) {
            // Example: a load-more set pageIndex from 2 to 3 and failed, so it returns to 2 and
            // the next load-more asks for page 3 again.
            pageIndex--;
        }
        // Both finish calls are made because the error can end either a refresh or a load-more.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadmore(false);
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {
        //错误提示
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.common_no_net));
        }
        //初始化数据源
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }
        //设置适配器
        if (adapter == null) {
            // The adapter and layout manager are created on the first result only. The click
            // handler reads this.albums by position and uses the column name and ID for the event
            // and the player.
            adapter = new AlbumAdapter(this.albums, getColumnBean().getIsMixture() == 1);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    AlbumBean album = AlbumFragment.this.albums.get(position);
                    AnalysisManager.getInstance().recordEvent(activity,"c003", "" + getColumnBean().getName(), album.getID() + "_" + album.getName());
                    startVideoPlay("" + getColumnBean().getName(), getColumnBean().getID(), album.getID(), album.getName());
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
        //加载数据
        if (!isLoadMore) {
            // A refresh or first load replaces the contents of the same list object in place,
            // rather than creating a new one.
            if (albums != null) {
                this.albums.clear();
                this.albums.addAll(albums);
            }
            adapter.setNewData(this.albums);
            refreshLayout.finishRefresh(300);
        } else {
            if (albums != null) {
                adapter.addData(albums);
            }
            // The flag is reset here so a later refresh result is treated as a replacement.
            isLoadMore = false;
            refreshLayout.finishLoadmore(true);
        }
        isLoading = false;
        // Example: 10 items keep hasMore true. 7 items, or none, set it false and schedule the
        // end-of-data footer.
        if (albums != null && albums.size() >= 10) {
            hasMore = true;
        } else {
            hasMore = false;
            // Delayed by 2500 ms on the calling thread's looper. The run step checks the views for
            // null because they may be gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A full page that came in the meantime keeps paging on.
                    if (hasMore) {
                        return;
                    }
                    if (footer != null) {
                        footer.showNoMoreData();
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setFooterMaxDragRate(3.0F);
                        refreshLayout.setLoadmoreFinished(true);
                    }
                }
            }, 2500);
        }
    }
}
