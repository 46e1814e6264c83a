/*
 * Shows the videos held in the local cache as a list, sorted by cache date, and lets the user play
 * one, select several, delete them or move them to downloads. On each resume, refreshList rebuilds
 * videoList from VideoCacheDao; the adapter renders that same list object, so every change is made
 * in place and followed by a notify call. Edit mode is switched on and off by ManageOperationEvent
 * messages for page type 0, and row taps post ItemSelectEvent, which repaints the row and the
 * action buttons. After list changes and when the fragment becomes visible, postSelectionEvent
 * reports through ManageStateEvent whether any videos remain. initView must run before the events
 * arrive, because the adapter it builds is null until then.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbetec.jalnoren.android.downloadmanager.adapter.VideoActionAdapter;
import com.ralbetec.jalnoren.android.downloadmanager.event.ItemSelectEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageOperationEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageStateEvent;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.video.VideoCacheBean;
import com.ralbetec.jalnoren.core.service.video.VideoCacheDao;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadHelper;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialogListener;
import com.ralbetec.jalnoren.core.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Gets visibility callbacks from its parent MainFragment and talks to the rest of the app only
 * through EventBus events and router navigation.
 */
public class VideoCacheFragment extends BaseVisibilityFragment {

    @BindView(R.id.rv_video_action)
    RecyclerView rv_video_action;
    @BindView(R.id.ll_action)
    LinearLayout ll_action;
    @BindView(R.id.tv_select)
    TextView tv_select;
    @BindView(R.id.tv_delete)
    TextView tv_delete;
    @BindView(R.id.tv_move_download)
    TextView tv_move_download;
    @BindView(R.id.iv_buffering)
    ImageView iv_buffering;
    @BindView(R.id.ll_buffering)
    LinearLayout ll_buffering;

    /**
     * Null until initView runs, so each method that can run earlier checks it before use.
     */
    private VideoActionAdapter mActionAdapter;
    /**
     * Final and changed only in place, because the adapter and the player bundle both hold this
     * exact list; replacing the reference would leave the adapter showing stale rows.
     */
    private final List<VideoDetailBean> videoList = new ArrayList<>();
    /**
     * Started and stopped around the background move in moveToDownload.
     */
    private AnimationDrawable bufferingAnimation;


    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter; this fragment does its own data work.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_fragment_common;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // Registers with EventBus before anything else (paired with the unregister in
        // onDestroyView), then casts the parent to MainFragment, so this fragment must be hosted
        // inside a MainFragment or the cast throws.
        registerEventBus();

        ((MainFragment) getParentFragment()).addOnVisibilityChangedListener(this);

        // This cast throws unless the ImageView's drawable is an AnimationDrawable.
        bufferingAnimation = (AnimationDrawable) iv_buffering.getDrawable();

        rv_video_action.setLayoutManager(new LinearLayoutManager(getActivity()));
        mActionAdapter = new VideoActionAdapter(videoList, "cache");
        rv_video_action.setAdapter(mActionAdapter);
        // Clicks on a row either toggle its selection or open the player. Which one happens
        // depends on the row's current layout.
        mActionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoDetailBean bean = videoList.get(position);
                // Edit mode is read from whether the row's select icon is visible, not from a
                // field, so this branch follows whatever the adapter last drew.
                if (view.findViewById(R.id.download_iv_video_select).getVisibility() == View.VISIBLE) {
                    bean.setSelected(!bean.isSelected());
                    // The event comes back through EventBus to onEventMainThread, which repaints
                    // this row and the action buttons; any other ItemSelectEvent subscriber also
                    // receives it.
                    EventBus.getDefault().post(new ItemSelectEvent("item_select", position));
                } else {

                    AnalysisManager.getInstance().recordEvent(mContext, "c009", "cache_page", "点击单集视频次数");
                    AnalysisManager.getInstance().recordEvent(mContext, "c009", "cache_play", bean.getVideoId() + "_" + bean.getVideoName());

                    AnalysisManager.getInstance().recordEvent(mContext, "p010", "special_click", "离线观看_自动缓存");

                    // Clears the switched flag on every entry before the list is given to the
                    // player.
                    for (VideoDetailBean video : videoList) {
                        video.setSwitched(false);
                    }
                    // Open the video player with the whole cached list
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "自动缓存页");
                    bundle.putBoolean("is_off_line_page", true);
                    // The index refers to the full videoList passed as play_list below, so the two
                    // must stay in step.
                    bundle.putInt("pos", position);
                    bundle.putBoolean("can_play_next", false);
                    // The cast works because videoList is an ArrayList, which is Serializable.
                    bundle.putSerializable("play_list",(Serializable) videoList);
                    RouterManager.getInstance().build("/videoplay/main").with(bundle).navigation();
                }
            }
        });
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made while this page was in the background show
        // up.
        refreshList();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Only becoming visible matters: it reports the list state and leaves edit mode. Becoming
        // hidden does nothing.
        if (visible) {
            postSelectionEvent();
            setEditMode(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void refreshList() {
        loadCacheList();
        // Picks the content view or the empty-state view from the freshly loaded size.
        if (videoList.size() > 0) {
            showContentView();
        } else {
            showEmptyView("还没有视频缓存哦", false);
        }
        if (mActionAdapter != null) {
            mActionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Has no threadMode, so EventBus runs it on the thread that posted. Here that is the main
     * thread, from the click listener.
     */
    @Subscribe
    public void onEventMainThread(ItemSelectEvent event) {
        if (mActionAdapter != null) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (event.getAction()) {
                case "item_select":
                    // Payload 1 asks the adapter for a partial rebind of that one row.
                    mActionAdapter.notifyItemChanged(event.getPosition(), 1);
                    // Each button is gray when nothing is selected and red otherwise;
                    // getSelectedCount walks the whole list each time.
                    tv_move_download.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
                    tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
                    break;

            }
        }
    }

    @Subscribe
    public void onEventMgrThread(ManageOperationEvent event) {
        // Page type 0 is this cache page, the same value postSelectionEvent sends. Operation 1
        // enters edit mode, 2 leaves it, and any other value is ignored.
        if (event.getPageType() == 0) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (event.getOperation()) {
                case 1:
                    setEditMode(true);
                    break;
                case 2:
                    setEditMode(false);
                    break;

            }
        }
    }


    /**
     * Clears every selection both on entering and on leaving edit mode, so selections never carry
     * over.
     */
    public void setEditMode(boolean edit) {
        if (mActionAdapter != null) {
            mActionAdapter.setEditMode(edit);
            for (int i = 0; i < videoList.size(); i++) {
                videoList.get(i).setSelected(false);
            }
            mActionAdapter.notifyDataSetChanged();
        }

        if (edit) {
            ll_action.setVisibility(View.VISIBLE);
            // The buttons start gray because the selection was just cleared above.
            tv_move_download.setBackground(ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray));
            tv_delete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray));
        } else {
            ll_action.setVisibility(View.GONE);
        }
    }

    private void loadCacheList() {
        // Rebuilds the list from scratch from the DAO on each call.
        videoList.clear();
        List<VideoCacheBean> cacheList = VideoCacheDao.getAll();
        // DateComparator orders by ascending date, so the smallest date comes first.
        Collections.sort(cacheList, new DateComparator());
        int i = 0;
        for (VideoCacheBean bean : cacheList) {
            VideoDetailBean detailBean = new VideoDetailBean();

            detailBean.setVideoId(bean.getVideoId());
            detailBean.setVideoName(bean.getVideoName());
            detailBean.setVideoImg(bean.getVideoImg());
            detailBean.setVideoFileLength(bean.getVideoFileLength());
            detailBean.setVideoType(bean.getVideoType());
            detailBean.setVideoDefinition(bean.getVideoDefinition());
            // Tags set the row's place in the list: 3 items give first, middle, last; 2 give
            // first, last; a single item gets only first, because i == 0 is tested first.
            if (i == 0) {
                detailBean.setPosition("first");
            } else if (i == cacheList.size() - 1) {
                detailBean.setPosition("last");
            } else {
                detailBean.setPosition("middle");
            }

            i++;

            videoList.add(detailBean);
        }
    }

    public int getVideoCount() {
        return videoList == null ? 0 : videoList.size();
    }

    private int getSelectedCount() {
        int selectedCount = 0;
        for (VideoDetailBean bean : videoList) {
            if (bean.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * For each selected entry, removes it from the list, deletes its DAO record and deletes its
     * cached file.
     */
    private void deleteSelected() {
        Iterator<VideoDetailBean> beanIterator = videoList.iterator();
        while (beanIterator.hasNext()) {
            VideoDetailBean video = beanIterator.next();
            if (video.isSelected()) {
                beanIterator.remove();
                VideoCacheBean cacheBean = VideoCacheDao.get(video.getVideoId());
                // If the DAO has no record for the id, the entry is only removed from the list.
                if (cacheBean != null) {
                    cacheBean.delete();
                    FileUtil.delete(new File(cacheBean.getVideoCachePath()));
                }
                videoList.remove(video);
            }
        }

        // Re-tags positions after removal, with the same rules as loadCacheList.
        int i = 0;
        for (VideoDetailBean bean : videoList) {
            if (i == 0) {
                bean.setPosition("first");
            } else if (i == videoList.size() - 1) {
                bean.setPosition("last");
            } else {
                bean.setPosition("middle");
            }

            i++;
        }

        // Reports the new state and leaves edit mode. The empty view is shown only when nothing
        // remains; otherwise the content view stays.
        postSelectionEvent();
        setEditMode(false);
        if (videoList.size() <= 0) {
            showEmptyView("还没有视频缓存哦", false);
        }
    }

    @OnClick(R.id.tv_select)
    public void select() {
        // Works as a toggle: if all entries are selected it clears them, otherwise it selects all.
        // On an empty list 0 == 0, so it takes the clear branch and changes nothing.
        if (getSelectedCount() == videoList.size()) {
            for (VideoDetailBean bean : videoList) {
                bean.setSelected(false);
            }
        } else {
            for (VideoDetailBean bean : videoList) {
                bean.setSelected(true);
            }
        }
        // No null check here; the click can only arrive after binding, and initView creates the
        // adapter at that point.
        mActionAdapter.notifyDataSetChanged();

        tv_move_download.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
        tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
    }

    @OnClick(R.id.tv_move_download)
    public void moveToDownload() {
        // With nothing selected, only a toast is shown.
        if (getSelectedCount() != 0) {
            // The move walks a copy: onResume may refill the list on the main thread meanwhile.
            final List<VideoDetailBean> videos = new ArrayList<>(videoList);
            bufferingAnimation.start();
            ll_buffering.setVisibility(View.VISIBLE);
            // The map step runs on an io thread, and the result is handled on the main thread.
            Observable
                    .just(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean aBoolean) throws Exception {
                            boolean move = false;
                            Iterator<VideoDetailBean> beanIterator = videos.iterator();
                            while (beanIterator.hasNext()) {
                                VideoDetailBean video = beanIterator.next();
                                // Entries whose file length equals Long.MIN_VALUE are skipped.
                                // move becomes true once at least one entry goes to the helper.
                                if (video.isSelected() && video.getVideoFileLength() != Long.MIN_VALUE) {
                                    move = true;
                                    VideoDownloadHelper.moveToDownload(mContext, video, null);
                                }
                            }
                            return move;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean moved) throws Exception {
                            // The list is reloaded only when something moved. Either way the
                            // spinner is hidden, the state is posted and edit mode ends.
                            if (moved) {
                                refreshList();
                                ToastUtil.show(mContext, "已移动到我的下载");
                            } else {
                                ToastUtil.show(mContext, "缓存文件错误");
                            }
                            bufferingAnimation.stop();
                            ll_buffering.setVisibility(View.GONE);
                            postSelectionEvent();
                            setEditMode(false);
                        }
                    });
        } else {
            ToastUtil.show(mContext, "请先选中视频");
        }
    }


    @OnClick(R.id.tv_delete)
    public void delete() {
        final int selectedNum = getSelectedCount();
        if (selectedNum != 0) {
            // One or two selected entries are deleted at once; three or more need confirmation
            // first.
            if (selectedNum == 1 || selectedNum <= 2) {
                deleteSelected();
            } else {
                new ConfirmDialog(mContext, new ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Only confirming deletes; cancel, close and dismiss leave the selection
                        // unchanged.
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
        } else {
            ToastUtil.show(mContext, "请先选中视频");
        }
    }

    // Tells the manager page whether this list still has videos
    private void postSelectionEvent() {
        // The second argument is 1 when videos remain and 0 when the list is empty; the first
        // argument is page type 0, matching the filter in onEventMgrThread.
        if (getVideoCount() > 0) {
            EventBus.getDefault().post(new ManageStateEvent(0, 1));
        } else {
            EventBus.getDefault().post(new ManageStateEvent(0, 0));
        }
    }

    /**
     * Orders cache records by their date value, smallest first.
     */
    private class DateComparator implements Comparator<VideoCacheBean> {

        @Override
        public int compare(VideoCacheBean first, VideoCacheBean second) {
            return compareByDate(first, second);
        }

        public int compareByDate(VideoCacheBean first, VideoCacheBean second) {
            return compareLong(first.getDate(), second.getDate());
        }

        private int compareLong(long x, long y) {
            // Compares directly instead of subtracting, so a large difference can't overflow; for
            // example x=5, y=9 gives -1 and x=y gives 0.
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }

    }
}
