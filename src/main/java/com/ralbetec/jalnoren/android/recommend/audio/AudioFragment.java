/*
 * Shows one audio album as a header plus a list of its tracks, filled from media browser children,
 * and reacts to playback and download actions. onChildrenReceived parses each child's JSON extra
 * into an AudioDetailBean and stops on an error flagged on the first item. Otherwise it hands the
 * list to handleAudioList, which builds the adapter and the header on the first data and rebinds
 * them on later data. fillAudioItems converts the details into row items, merges in the stored
 * download states and appends the rows to audioItems, the same list the adapter displays. Taps on
 * a row or on play-all pass through a mobile-data dialog before playing, and the playback and
 * queue callbacks rewrite each item's playback state and redraw the list.
 */
package com.ralbetec.jalnoren.android.recommend.audio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.AudioProviderUtil;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralbetec.jalnoren.android.audio.basefragment.BaseAudioVisibilityFragment;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.DownloadManager;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.recommend.R;
import com.ralbetec.jalnoren.android.recommend.column.ColumnBean;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.image.ImageLoader;
import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.util.NetworkUtil;
import com.ralbetec.jalnoren.core.mvp.BasePresenter;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.audio.AudioDownloadUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailExtraBean;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDownloadPolicyBean;
import com.ralbetec.jalnoren.core.service.audio.callback.DownloadCallback;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.service.util.ToastUtil;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialogCallback;
import com.ralbetec.jalnoren.core.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频主页面
 */
public class AudioFragment extends BaseAudioVisibilityFragment {

    /**
     * The fragment owns this list and also gives it to the adapter as its data. Row beans changed
     * here, or by the adapter's download listener, are therefore seen on both sides.
     */
    private List<AudioColumnItemBean> audioItems = new ArrayList<>();

    private View header;
    private NetTipDialog payDialog;

    /**
     * The album whose tracks are shown. Its album id filters playback updates and forms the page
     * type.
     */
    private ColumnBean columnBean;

    public ColumnBean getColumnBean() {
        return columnBean;
    }

    /**
     * Adds a detail flag and this album's id to the extras of the browse request.
     */
    @Override
    protected void fillBrowseExtras(Bundle extras) {
        extras.putBoolean("bundle_key_audio_detail", true);
        extras.putLong("bundle_key_page_audio_album_id", getColumnBean().getAudioAlbumID());
    }


    private ImageLoadConfig albumImageOptions;
    private ImageLoadConfig headerBgOptions;

    @BindView(R.id.recommend_rv_audio)
    RecyclerView recyclerView;

    @BindView(R.id.recommend_srl_audio)
    SmartRefreshLayout refreshLayout;
    private AudioAdapter adapter;
    /**
     * Index into audioItems of the item to play. It is set before the mobile-data dialog may open,
     * so that onConfirm plays the same item.
     */
    private int selectedPosition;


    @Override
    protected void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to an empty ColumnBean, so getColumnBean() never returns null to
            // fillBrowseExtras, getPageType or onPlaybackStateUpdated.
            columnBean = bundle.getParcelable("column-bean");
        }
        if (columnBean == null) {
            columnBean = new ColumnBean();
        }
        super.createContentView(inflater, container, savedInstanceState);
        initPayDialog();

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        albumImageOptions = new ImageLoadConfig.Builder()
                .setPlaceholder(R.drawable.recommend_drawable_audio_album_default)
                .setError(R.drawable.recommend_drawable_audio_album_default)
                .build();

        headerBgOptions = new ImageLoadConfig.Builder()
                .setPlaceholder(R.drawable.recommend_audio_header_bg_default)
                .setError(R.drawable.recommend_audio_header_bg_default)
                .build();

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected boolean isLazyLoad() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.recommend_fragment_audio;
    }

    @Override
    protected void initListener() {
        // Pull-to-refresh calls reconnect. The spinner is stopped by finishRefresh, either in
        // handleAudioList or in the error branch of onChildrenReceived.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reconnect(false);
            }
        });
    }


    /**
     * 音频列表返回逻辑
     */
    private void handleAudioList(List<AudioDetailBean> audioItems) {
        // The content view is shown only while the fragment is visible. A missing network only
        // adds a toast, and the list is still handled.
        if (visible) {
            showContentView();
        }
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.common_no_net));
        }
        // An empty result leaves the list, the header and the adapter untouched.
        if (audioItems.size() >= 1) {
            // The parameter audioItems shadows the field here. The field is cleared first because
            // fillAudioItems appends to it; without this step the old tracks would stay in the
            // list.
            this.audioItems.clear();

            // On the first non-empty result, the header is built from the first item and the
            // adapter is created with the filled list, then attached. Later results reuse the
            // header layout and the adapter.
            if (adapter == null) {
                header = createHeader(audioItems.get(0));
                adapter = createAdapter(audioItems);
                adapter.addHeaderView(header);
                recyclerView.setAdapter(adapter);
            } else {
                bindHeader(adapter.getHeaderLayout(), audioItems.get(0));
                fillAudioItems(audioItems);
                // this.audioItems is the list the adapter already holds, refilled in place.
                // setNewData also rebuilds the adapter's download state map.
                adapter.setNewData(this.audioItems);
            }

        }
        // Runs for both empty and non-empty results, and stops the refresh after a 200 ms delay.
        refreshLayout.finishRefresh(200);
    }

    /**
     * Fills audioItems before building the adapter over it, then handles taps on the row body and
     * on the download icon.
     */
    private AudioAdapter createAdapter(List<AudioDetailBean> audioDetailBeans) {
        fillAudioItems(audioDetailBeans);
        AudioAdapter adapter = new AudioAdapter(R.layout.recommend_item_audio_detail, audioItems);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                AudioColumnItemBean bean = audioItems.get(position);
                if (R.id.recommend_audio_album_item == view.getId()) {
                    // The dialog opens only when mobile-data play and caching are both off, the
                    // dialog is not already showing, a network is connected and it is not Wi-Fi.
                    // On Wi-Fi, for example, the tap plays at once.
                    if (!SettingManager.getInstance().isMobileNetPlayAllowed() && !SettingManager.getInstance().isMobileNetCacheAllowed()
                            && !payDialog.isShowing() && NetworkUtil.isConnected(mContext) && !NetworkUtil.isWifi(mContext)) {
                        payDialog.show();
                    } else {
                        playSelectedAudio();
                    }
                } else if (R.id.recommend_ic_audio_download == view.getId()) {
                    DownloadTask.State state = bean.getState();
                    // A null state means the audio has no download record, so the tap starts the
                    // download.
                    if (state == null) {
                        startDownload(bean);
                    } else {
                        // Uses the same states as the adapter icon. STARTED and LOADING are in
                        // progress, SUCCESS is finished, and anything else starts the download again.
                        switch (state) {
                            case STARTED:
                            case LOADING:
                                ToastUtil.show(mContext, "正在下载");
                                break;
                            case SUCCESS:
                                ToastUtil.show(mContext, "下载完成");
                                break;
                            default:
                                LogUtil.d("asd", "downddddd: id=" + bean.getAudioId());
                                startDownload(bean);
                                break;
                        }
                    }
                }
            }
        });

        return adapter;
    }

    private void playSelectedAudio() {
        // When play-all sets selectedPosition to 0, this picks the first track.
        AudioColumnItemBean itemBean = audioItems.get(selectedPosition);
        if (itemBean != null) {
            // Records a click event labelled with the album id and name joined by an underscore,
            // so album 7 named Jazz gives 7_Jazz.
            AnalysisManager.getInstance().recordEvent(mContext, "p010", "Audio_click", itemBean.getAudioAlbumId() + "_" + itemBean.getAudioAlbumName());
            playFromQueue(itemBean.getAudioToken(), itemBean.getAudioBelongPlayQueueBeanString());
        }
    }

    /**
     * Copies the row's download fields into a download policy bean. Any message the download
     * reports is shown as a toast.
     */
    private void startDownload(AudioColumnItemBean bean) {
        AudioDownloadPolicyBean policyBean = new AudioDownloadPolicyBean();
        policyBean.setAudioId(bean.getAudioId());
        policyBean.setAudioName(bean.getAudioName());
        policyBean.setRateKey(bean.getAudioDownloadRateKey());
        policyBean.setPolicyId(bean.getAudioDownloadPolicyId());
        policyBean.setAudioPlayLength(bean.getAudioPlayLen());
        policyBean.setAudioAlbumId(bean.getAudioAlbumId());
        policyBean.setAudioAlbumName(bean.getAudioAlbumName());

        AudioDownloadUtil.download(mContext, policyBean,
                new DownloadCallback() {
                    @Override
                    public void onMessage(String msg) {
                        ToastUtil.show(mContext, msg);
                    }
                });
    }


    /**
     * 填充audioItems
     */
    private void fillAudioItems(List<AudioDetailBean> data) {
        AudioColumnItemBean audioItem;
        // Maps the audio id string to the download manager's stored state. The map is built once
        // per call, so each item's lookup is a single map read.
        Map<String, DownloadTask.State> stateMap = new HashMap<>(64);
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadInfoList(DownloadInfo.Type.AUDIO)) {
            stateMap.put(info.getAudioId(), info.getState());
        }
        for (AudioDetailBean bean : data) {
            audioItem = new AudioColumnItemBean();
            audioItem.setAudioId(bean.getAudioId());
            audioItem.setAudioName(bean.getAudioName());
            audioItem.setAudioDownloadPolicyId(bean.getAudioDownloadPolicyId());
            audioItem.setAudioDownloadRateKey(bean.getAudioDownloadRateKey());
            audioItem.setAudioPlayLen(bean.getAudioPlayLen());
            audioItem.setAudioPlayPolicyBeanList(bean.getAudioPlayPolicyBeanList());
            // Items with no download record get a null state here, not the bean's WAITING default.
            audioItem.setState(stateMap.get(String.valueOf(bean.getAudioId())));
            audioItem.setAudioAlbumId(bean.getAudioAlbumId());
            audioItem.setAudioToken(bean.getAudioToken());
            audioItem.setAudioAlbumName(bean.getAudioAlbumName());
            audioItem.setAudioBelongPlayQueueBeanString(bean.getAudioBelongPlayQueueBeanString());
            // Appends to the field, so callers must clear the field first.
            this.audioItems.add(audioItem);
        }
    }


    /**
     * 创建头部
     *
     * @param audioItemBean 第一项item
     * @return 头部view
     */
    private View createHeader(AudioDetailBean audioItemBean) {
        // Inflated without a parent, because the adapter adds it as a header view.
        View header = LayoutInflater.from(mContext).inflate(R.layout.recommend_layout_audio_header, null);
        bindHeader(header, audioItemBean);
        return header;
    }

    /**
     * Used both for a new header and to rebind the existing header layout on refresh. The play-all
     * listener is replaced on every call.
     */
    private void bindHeader(View header, AudioDetailBean audioDetailBean) {
        RoundedImageView bgIv = header.findViewById(R.id.recommend_riv_audio_album_header_bg);

        TextView albumNameTv = header.findViewById(R.id.recommend_tv_audio_album_name);
        TextView albumDescTv = header.findViewById(R.id.recommend_tv_audio_album_desc);
        ImageView albumIv = header.findViewById(R.id.recommend_iv_audio_album);

        LinearLayout playAllBtn = header.findViewById(R.id.recommend_ll_audio_play_all);
        playAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all always starts at the first track and goes through the same mobile-data
                // check as a row tap.
                selectedPosition = 0;
                if (!SettingManager.getInstance().isMobileNetPlayAllowed() && !SettingManager.getInstance().isMobileNetCacheAllowed()
                        && !payDialog.isShowing() && NetworkUtil.isConnected(mContext) && !NetworkUtil.isWifi(mContext)) {
                    payDialog.show();
                } else {
                    playSelectedAudio();
                }
            }
        });

        ImageLoader.getInstance().loadImage(bgIv, audioDetailBean.getAudioAlbumImageBgUrl(), headerBgOptions);
        ImageLoader.getInstance().loadImage(albumIv, audioDetailBean.getAudioAlbumImageUrl(), albumImageOptions);
        albumDescTv.setText(audioDetailBean.getAudioAlbumInfo());
        albumNameTv.setText(audioDetailBean.getAudioAlbumName());
    }

    /**
     * Appends the album id to a fixed prefix, so album 12 gives page_home_column12. onQueueUpdated
     * compares queue items against this value.
     */
    @Override
    public String getPageType() {
        return "page_home_column" + getColumnBean().getAudioAlbumID();
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat state, AudioDetailBean audioBean) {
        //2,3,7
        if (audioBean.getAudioAlbumId() == getColumnBean().getAudioAlbumID()) {
            // Only the paused, playing and error states update the rows; other states from this
            // album leave them unchanged.
            if (state.getState() == PlaybackStateCompat.STATE_PAUSED
                    || state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_ERROR) {
                // Every item is reset to STATE_NONE, then only items whose audio id matches the
                // update take the new state.
                for (AudioColumnItemBean itemBean : audioItems) {
                    itemBean.setPlaybackState(PlaybackStateCompat.STATE_NONE);
                    if (audioBean.getAudioId() == itemBean.getAudioId()) {
                        itemBean.setPlaybackState(state.getState());
                    }
                }
                // The adapter does not exist yet if no list has arrived.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onChildrenReceived(@NonNull String parentId,
                                  @NonNull List<MediaBrowserCompat.MediaItem> children,
                                  @NonNull Bundle options) {
        LogUtil.d("asd", "MainActivity onChildrenLoaded------" + parentId);
        // The callback does nothing while the bound views are absent.
        if (recyclerView != null && refreshLayout != null) {
            List<AudioDetailBean> items = new ArrayList<>();
            for (MediaBrowserCompat.MediaItem item : children) {
                // Each child's description extras carry the audio detail as JSON under the
                // provider's key.
                items.add(JsonUtil.fromJson(item.getDescription().getExtras().getString(AudioProvider.KEY_AUDIO_DETAIL)
                        , AudioDetailBean.class));
            }
            if (items.size() > 0) {
                AudioDetailBean audioDetailBean = items.get(0);
                AudioDetailExtraBean extraBean = audioDetailBean.getAudioDetailExtraBean();
                // An error is carried on the first item's extra bean. The list is left as it was,
                // and only the refresh is stopped.
                if (extraBean != null && extraBean.isOnError()) {
                    handleError(extraBean.getErrorEntity());
                    if (visible) {
                        showErrorView();
                    }

                    refreshLayout.finishRefresh(200);
                    return;
                }
            }
            // An empty children list also reaches this call, which leaves the list untouched.
            handleAudioList(items);

        }
    }

    @Override
    public void onBrowseError(@NonNull String parentId,
                              @NonNull Bundle options) {
    }

    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {

    }

    @Override
    public void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue) {
        // There is nothing to reset before the adapter exists.
        if (adapter != null) {
            // When the first queue item belongs to this page, the rows keep their playback state.
            // A null or empty queue, or one from another page, falls through to the reset below.
            if (queue != null && queue.size() > 0) {
                AudioDetailBean audioDetailBean = AudioProviderUtil.createAudioDetailBeanFromQueueItem(queue.get(0));
                if (audioDetailBean != null) {
                    String audioBelongPage = audioDetailBean.getAudioBelongPage();
                    if (audioBelongPage != null && audioBelongPage.equals(getPageType())) {
                        return;
                    }
                }
            }
            // 如果播放列表大于0 但数据不是属于当前的栏目 只能是其他栏目 此时需要重置playbackStatus
            for (AudioColumnItemBean itemBean : audioItems) {
                itemBean.setPlaybackState(PlaybackStateCompat.STATE_NONE);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter stays in its field; only its row listeners are dropped.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Builds the dialog shown before playing over mobile data; only its confirm callback acts.
     */
    private void initPayDialog() {
        payDialog = new NetTipDialog(activity, new NetTipDialogCallback() {
            @Override
            public void onConfirm() {
                // Confirming stores the consent in settings, then plays the item at
                // selectedPosition.
                SettingManager.getInstance().setMobileNetPlayConfirmed(true);
                playSelectedAudio();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onClose() {

            }
        }, false, "输入答案，继续播放",
                "<font color = '#ff6d78'>非wifi</font>环境播放/缓存将产生<font color = '#ff6d78'>流量费用</font>");
    }
}
