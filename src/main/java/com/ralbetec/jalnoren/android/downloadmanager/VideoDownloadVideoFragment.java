/*
 * Lists the videos held by the download manager, plays finished ones, pauses, resumes or starts
 * the others, and in an edit mode lets the user select and delete entries. Each time the parent
 * fragment reports this page visible, the list is rebuilt from the manager's video records, a
 * ManageStateEvent reports whether any videos remain, and edit mode is switched off. A
 * ManageOperationEvent for page type 2 switches edit mode from outside. Row selection is posted as
 * an ItemActionEvent, which this fragment also receives to redraw the row and the delete button.
 * The same videos list is handed to the adapter and read by every handler, and loadLocalVideos
 * refills it in place.
 */
package com.ralbetec.jalnoren.android.downloadmanager;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.downloadmanager.adapter.VideoActionAdapter;
import com.ralbetec.jalnoren.android.downloadmanager.event.ItemActionEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageOperationEvent;
import com.ralbetec.jalnoren.android.downloadmanager.event.ManageStateEvent;
import com.ralbetec.jalnoren.android.downloadmanager.model.VideoDownloadPolicyModel;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.video.VideoDetailBean;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadHelper;
import com.ralbetec.jalnoren.core.service.video.VideoDownloadPolicyStore;
import com.ralbetec.jalnoren.core.service.video.VideoItemDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.video.callback.VideoDownloadCallback;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.ConfirmDialogListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoDownloadVideoFragment extends BaseVisibilityFragment {

    @BindView(R.id.rv_video_action)
    RecyclerView rv_video_action;
    @BindView(R.id.ll_action)
    LinearLayout ll_action;
    @BindView(R.id.tv_move_download)
    TextView tv_move_download;

    @BindView(R.id.tv_select)
    TextView tv_select;
    @BindView(R.id.tv_delete)
    TextView tv_delete;
    private VideoActionAdapter videoAdapter;
    /**
     * Rows in display order. Handlers change this list or its beans and then notify the adapter,
     * which was built over this same list object.
     */
    private List<VideoDetailBean> videos = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; loading, playback and deletion are all handled in this fragment.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_fragment_common;
    }

    /**
     * The parent fragment is cast to VideoDownloadFragment, so this fragment has to be hosted
     * there. The list stays empty until the first visible callback triggers refreshList.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ((VideoDownloadFragment) getParentFragment()).addOnVisibilityChangedListener(this);
        registerEventBus();
        initRecyclerView();
    }


    private void registerEventBus() {
        // Registration is balanced by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * A row click means one of three things: toggle selection when the row's select icon is shown
     * (edit mode), open the player for a finished download, or pass the row to handleItemClick for
     * the download-state actions.
     */
    private void initRecyclerView() {
        rv_video_action.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoAdapter = new VideoActionAdapter(videos, "download");
        rv_video_action.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final VideoDetailBean bean = videos.get(position);
                if (view.findViewById(R.id.download_iv_video_select).getVisibility() == View.VISIBLE) {//如果选择icon展示
                    bean.setSelected(!bean.isSelected());
                    EventBus.getDefault().post(new ItemActionEvent("item_select", position));
                } else {
                    // Download records are looked up by the video id turned into a string, the
                    // same key used by the stop, start and delete calls below.
                    final DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("" + bean.getVideoId());
                    if (info != null && info.getState() == DownloadTask.State.SUCCESS) {//播放视频
                        AnalysisManager.getInstance().recordEvent(mContext, "c010", "download_page", "点击单集视频次数");
                        AnalysisManager.getInstance().recordEvent(mContext, "c010", "download_play", bean.getVideoId() + "_" + bean.getVideoName());
                        AnalysisManager.getInstance().recordEvent(mContext, "p010", "special_click", "离线观看_本地下载");
                        // Builds a play list of only the finished downloads, in list order, and
                        // records where the clicked one lands, matching DownloadInfo objects by
                        // reference. Example: rows A done, B in progress, C done, with C clicked,
                        // give the play list [A, C] and pos 1.
                        final List<VideoDetailBean> videos = new ArrayList<>();
                        int pos = 0;
                        for (int i = 0; i < VideoDownloadVideoFragment.this.videos.size(); i++) {
                            DownloadInfo itemInfo = DownloadManager.getInstance().getDownloadInfo("" + VideoDownloadVideoFragment.this.videos.get(i).getVideoId());
                            if (itemInfo != null && itemInfo.getState() == DownloadTask.State.SUCCESS) {
                                videos.add(VideoDownloadVideoFragment.this.videos.get(i));
                                if (info == itemInfo) {
                                    pos = videos.size() - 1;
                                }
                            }
                        }
                        for (VideoDetailBean video : videos) {
                            video.setSwitched(false);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("page", "本地下载页");
                        bundle.putBoolean("is_off_line_page",true);
                        // pos indexes into play_list, not into videos, so it can be smaller than
                        // the clicked adapter position.
                        bundle.putInt("pos",pos);
                        bundle.putBoolean("can_play_next",false);
                        // The cast succeeds because the list is an ArrayList. Its VideoDetailBean
                        // elements must also be serializable when the bundle is written out.
                        bundle.putSerializable("play_list", (Serializable) videos);
                        RouterManager.getInstance().build("/videoplay/main").with(bundle).navigation();
                    } else {
                        handleItemClick(bean);
                    }
                }
            }
        });


    }

    /**
     * Reloads from the download manager and then picks the content or the empty view by the new
     * size. The adapter is notified only once it exists.
     */
    private void refreshList() {
        loadLocalVideos();
        if (videos.size() > 0) {
            showContentView();
        } else {
            showEmptyView("没有本地视频哦，快去下载吧~", false);

        }
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in initView, so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles selection toggles posted by the row click listener. It redraws only that row, with
     * payload 1, and paints the delete button red while at least one row is selected and gray when
     * none is.
     */
    @Subscribe
    public void onEventMainThread(ItemActionEvent event) {
        if (videoAdapter == null) {
            return;
        }
        switch (event.getType()) {
            case "item_select":
                videoAdapter.notifyItemChanged(event.getPosition(), 1);
                tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
                break;
        }
    }

    /**
     * Walks the manager's video records from last to first, so the last record appears at the top.
     * Position tags go by output index: with 3 records the rows get first, middle, last. With a
     * single record it is tagged first, because that branch is tested before last. An empty list
     * leaves videos empty. Integer.valueOf throws NumberFormatException if a source id is not
     * numeric.
     */
    public void loadLocalVideos() {
        videos.clear();
        List<DownloadInfo> downloadInfos = DownloadManager.getInstance().getDownloadInfoList(DownloadInfo.Type.VIDEO);
        int i = downloadInfos.size() - 1;
        int index = 0;
        for (; i >= 0; i--) {
            DownloadInfo downloadInfo = downloadInfos.get(i);
            VideoDetailBean bean = new VideoDetailBean();
            bean.setVideoId(Integer.valueOf(downloadInfo.getSourceId()));
            bean.setVideoToken(downloadInfo.getVideoToken());
            bean.setVideoName(downloadInfo.getVideoName());
            bean.setVideoImg(downloadInfo.getIconPath());
            bean.setVideoType(downloadInfo.getVideoType());
            bean.setVideoDefinition(downloadInfo.getVideoDefinition());
            if (index == 0) {
                bean.setPosition("first");
            } else if (index == downloadInfos.size() - 1) {
                bean.setPosition("last");
            } else {
                bean.setPosition("middle");
            }
            index++;
            videos.add(bean);
        }
    }

    /**
     * Only page type 2 is handled here. Operation 1 enters edit mode, 2 leaves it, and any other
     * value is ignored.
     */
    @Subscribe
    public void onEventMgrThread(ManageOperationEvent event) {
        if (event.getPageType() == 2) {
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
     * When the adapter exists, every selection is cleared whether entering or leaving, so edit
     * mode starts with nothing selected and the delete button gray. The move-download button is
     * hidden on entry and left as it is on exit.
     */
    public void setEditMode(boolean isEdit) {
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        if (videoAdapter != null) {
            videoAdapter.setEditMode(isEdit);
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setSelected(false);
            }
            videoAdapter.notifyDataSetChanged();
        }
        if (isEdit) {
            ll_action.setVisibility(View.VISIBLE);
            tv_move_download.setVisibility(View.GONE);
            tv_delete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray));
        } else {
            ll_action.setVisibility(View.GONE);
        }
    }

    public int getVideoCount() {
        return videos == null ? 0 : videos.size();
    }


    /**
     * Linear scan over videos, called after each change to a selection to choose the delete
     * button's color.
     */
    private int getSelectedCount() {
        int count = 0;
        for (VideoDetailBean bean : videos) {
            if (bean.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes selected rows through the iterator, which avoids a ConcurrentModificationException
     * during the walk, and deletes the matching download record for each one. It then leaves edit
     * mode and posts the new state. The empty view is shown only when nothing remains.
     */
    private void deleteSelected() {
        Iterator<VideoDetailBean> iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoDetailBean bean = iterator.next();
            if (bean.isSelected()) {
                iterator.remove();
                DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo("" + bean.getVideoId());
                DownloadManager.getInstance().deleteDownload(downloadInfo);
            }
        }
        setEditMode(false);
        postSelectionEvent();
        if (videos.size() <= 0) {
            showEmptyView("没有本地视频哦，快去下载吧~", false);
        }
    }

    /**
     * State 2 pauses through stopDownload, 3 resumes by restarting the stored DownloadInfo, and 9
     * starts a new download. Clicks on rows in any other state do nothing.
     */
    private void handleItemClick(VideoDetailBean bean) {
        int videoId = bean.getVideoId();
        switch (bean.getState()) {
            case 2:
                AnalysisManager.getInstance().recordEvent(mContext, "c010", "download_page", "下载中状态点击切换成暂停状态");
                DownloadManager.getInstance().stopDownload("" + videoId);
                break;
            case 3:
                AnalysisManager.getInstance().recordEvent(mContext, "c010", "download_page", "暂停状态点击切换成下载中状态");
                DownloadInfo info=DownloadManager.getInstance().getDownloadInfo(""+videoId);
                DownloadManager.getInstance().startDownload(info,null);
                break;
            case 9:
                // without a known download policy, fetch it before downloading
                if (!TextUtils.isEmpty(bean.getDownloadPolicyId())) {
                    downloadWithPolicy(bean);
                    break;
                }
                fetchDownloadPolicy(bean);
                break;
        }
    }


    /**
     * Hands the bean to VideoDownloadHelper. Whatever hint the helper reports, the toast shows the
     * common no-network string, not the hint text.
     */
    private void downloadWithPolicy(VideoDetailBean bean) {
        VideoDownloadHelper.startDownload(mContext, bean, new VideoDownloadCallback() {
            @Override
            public void showMessage(String hint) {
                ToastUtil.show(mContext, mContext.getString(R.string.common_no_net));
            }
        });
    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread. On success
     * the policy's videoId is set to this video's id and the policy is saved to
     * VideoDownloadPolicyStore before the download starts. Any failure shows the no-network toast.
     */
    private void fetchDownloadPolicy(final VideoDetailBean bean) {
        new VideoDownloadPolicyModel().getDownloadPolicy(bean.getVideoId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<VideoItemDownloadPolicyBean>() {
            @Override
            public void onSuccess(BaseResponse<VideoItemDownloadPolicyBean> response) {
                VideoItemDownloadPolicyBean itemDownloadPolicyBean = response.data;
                itemDownloadPolicyBean.setVideoId(bean.getVideoId());
                VideoDownloadPolicyStore.savePolicy(itemDownloadPolicyBean);
                //下载逻辑
                downloadWithPolicy(bean);
            }

            @Override
            public void onFail(ErrorEntity error) {
                ToastUtil.show(mContext, mContext.getString(R.string.common_no_net));
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * If every row is already selected, this deselects all rows; otherwise it selects all.
     * Example: 3 rows with 1 selected become 3 selected, and a second tap clears them. On an empty
     * list 0 equals 0, so the deselect branch runs and nothing changes.
     */
    @OnClick(R.id.tv_select)
    public void select() {
        if (getSelectedCount() == videos.size()) {
            for (VideoDetailBean bean : videos) {
                bean.setSelected(false);
            }
        } else {
            for (VideoDetailBean bean : videos) {
                bean.setSelected(true);
            }
        }
        videoAdapter.notifyDataSetChanged();
        tv_delete.setBackground(getSelectedCount() == 0 ? ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_gray) : ContextCompat.getDrawable(mContext, R.drawable.download_video_delete_selector_red));
    }

    /**
     * With nothing selected this shows a hint and returns. One or two selected rows are deleted at
     * once. Three or more open a confirmation dialog, and only onConfirm deletes; cancel, close
     * and dismiss leave the list unchanged.
     */
    @OnClick(R.id.tv_delete)
    public void delete() {
        int videoCount = getSelectedCount();
        if (videoCount == 0) {
            ToastUtil.show(mContext, "请先选中视频");
            return;
        }
        if (videoCount == 1 || videoCount <= 2) {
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
            }, true, "确认删除选中内容？", "")
                    .show();
        }
    }

    /**
     * Runs after each visible refresh and after each deletion, so subscribers see the current
     * empty or non-empty state.
     */
    private void postSelectionEvent() {
        if (getVideoCount() > 0) {
            // Tab 2 is the same page number this fragment answers to in ManageOperationEvent. The second
            // value is 1 while videos remain and 0 once the list is empty.
            EventBus.getDefault().post(new ManageStateEvent(2, 1));
        } else {
            EventBus.getDefault().post(new ManageStateEvent(2, 0));
        }
    }

    /**
     * Refresh runs first, so postSelectionEvent reads the new count. Edit mode is then switched
     * off, clearing any selections, each time the page becomes visible. Becoming hidden does
     * nothing.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            refreshList();
            postSelectionEvent();
            setEditMode(false);

        }
    }
}
