/*
 * Shows one row per audio item with its name, formatted length, a download icon and a playback
 * indicator, and keeps each row's download icon in step with download progress. Download states
 * are held as int values in a map keyed by the audio id as a string. The map is rebuilt from the
 * items on construction and on setNewData, and is updated by the row listeners. Every row view
 * gets one RowHolder, registered with the default EventBus, which follows the item bound to that
 * view and refreshes its row when a download event changes the state. release unregisters all
 * holders created so far.
 */
package com.ralbetec.jalnoren.android.recommend.audio;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.download.DownloadEvent;
import com.ralbetec.jalnoren.android.download.DownloadInfo;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.recommend.R;
import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频列表adapter
 */
public class AudioAdapter extends BaseQuickAdapter<AudioColumnItemBean, BaseViewHolder> {

    /**
     * Maps the audio id string to a download state value. A null item state is stored as 0, which
     * setDownloadIcon draws as the plain download icon.
     */
    private Map<String, Integer> downloadStates = new HashMap<>();

    public AudioAdapter(int layoutResId, @Nullable List<AudioColumnItemBean> data) {
        super(layoutResId, data);
        downloadStates.clear();
        if (data != null) {
            for (AudioColumnItemBean bean : data) {
                DownloadTask.State state = bean.getState();
                downloadStates.put(bean.getAudioId() + "", state == null ? 0 : state.value());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioColumnItemBean item) {

        // The tag caches one RowHolder per row view, so a recycled view reuses its holder and
        // registers with EventBus only once. Only rebinding changes which item that holder
        // follows.
        if (helper.itemView.getTag() == null) {
            currentHolder = new RowHolder();
            holders.add(currentHolder);
            helper.itemView.setTag(currentHolder);
        } else {
            currentHolder = (RowHolder) helper.itemView.getTag();
        }
        // Rebinding on every convert keeps the holder's position and bean current after recycling,
        // so its event handler compares against the item now shown.
        currentHolder.bind(helper.getAdapterPosition(), item);

        helper.setText(R.id.recommend_tv_audio_name, item.getAudioName());
        // The length string is parsed as whole seconds, so "125" is shown as 02:05. A non-numeric
        // value throws NumberFormatException here.
        helper.setText(R.id.recommend_tv_audio_time, DateUtils.formatElapsedTime(Long.parseLong(item.getAudioPlayLen())));
        helper.addOnClickListener(R.id.recommend_audio_album_item);
        helper.addOnClickListener(R.id.recommend_ic_audio_download);
        setDownloadIcon(helper.getView(R.id.recommend_ic_audio_download), downloadStates.get(item.getAudioId() + ""));
        //修改item播放状态及文字颜色
        ImageView playStateIv = helper.getView(R.id.recommend_iv_audio_play_state);
        TextView playNoTv = helper.getView(R.id.recommend_tv_audio_play_no);
        // The play-state image must hold an AnimationDrawable, because the cast fails otherwise.
        // Only the playing state runs its animation.
        AnimationDrawable bg = (AnimationDrawable) playStateIv.getDrawable();

        //item播放状态 PlaybackStateCompat 2:PLAYBACK_STATE_PAUSED; 3:PLAYBACK_STATE_PLAYING; 7:PLAYBACK_STATE_ERROR; 其他:默认/none
        if (item.getPlaybackState() == PlaybackStateCompat.STATE_PLAYING) {
            // Playing, paused and error rows look alike; the only difference is that playing
            // starts the animation.
            bg.start();
            playStateIv.setVisibility(View.VISIBLE);
            playNoTv.setVisibility(View.GONE);
            helper.setTextColor(R.id.recommend_tv_audio_name, Color.parseColor("#ff7526"));
        } else if (item.getPlaybackState() == PlaybackStateCompat.STATE_PAUSED) {
            bg.stop();
            playStateIv.setVisibility(View.VISIBLE);
            playNoTv.setVisibility(View.GONE);
            helper.setTextColor(R.id.recommend_tv_audio_name, Color.parseColor("#ff7526"));
        } else if (item.getPlaybackState() == PlaybackStateCompat.STATE_ERROR) {
            bg.stop();
            playStateIv.setVisibility(View.VISIBLE);
            playNoTv.setVisibility(View.GONE);
            helper.setTextColor(R.id.recommend_tv_audio_name, Color.parseColor("#ff7526"));
        } else {
            // Any other state, including the default STATE_NONE, hides the indicator and shows the
            // row's adapter position as its number instead.
            bg.stop();
            playStateIv.setVisibility(View.GONE);
            playNoTv.setVisibility(View.VISIBLE);
            playNoTv.setText(helper.getAdapterPosition() + "");
            helper.setTextColor(R.id.recommend_tv_audio_name, mContext.getResources().getColor(R.color.common_gray_33));
        }

    }

    @Override
    public void setNewData(@Nullable List<AudioColumnItemBean> data) {
        super.setNewData(data);
        // A null list keeps the previous state map.
        if (data != null) {
            downloadStates.clear();
            for (AudioColumnItemBean bean : data) {
                DownloadTask.State state = bean.getState();
                downloadStates.put(bean.getAudioId() + "", state == null ? 0 : state.value());
            }
        }
    }

    /**
     * Holds the holder of the row being bound; it serves only as a working reference inside
     * convert.
     */
    private RowHolder currentHolder;
    /**
     * Keeps every holder ever created, so that release can unregister each one from EventBus.
     */
    private List<RowHolder> holders = new ArrayList<>();

    /**
     * 设置下载按钮状态
     *
     * @param iv       {@link ImageView}
     * @param state    下载状态值
     */
    private void setDownloadIcon(ImageView iv, int state) {
        // Values 1 and 2 show the in-progress icon and 5 shows the finished icon. Any other value,
        // including 0 for no state, shows the plain download icon.
        if (iv != null) {
            switch (state) {
                case 1:
                case 2:
                    iv.setImageResource(R.drawable.replaceable_drawable_recommend_downloading);
                    break;
                case 5:
                    iv.setImageResource(R.drawable.replaceable_drawable_recommend_downloaded);
                    break;
                default:
                    iv.setImageResource(R.drawable.replaceable_drawable_recommend_download);
                    break;
            }
        }
    }

    /** The rows stop listening to downloads (the list's view is gone). */
    public void release() {
        for (RowHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
    }

    /**
     * It is an inner class, so the handler can reach downloadStates and notifyItemChanged of the
     * enclosing adapter.
     */
    public class RowHolder {
        private int position;
        private AudioColumnItemBean bean;

        public RowHolder() {
            EventBus.getDefault().register(this);
        }

        public void bind(int position, AudioColumnItemBean bean) {
            this.position = position;
            this.bean = bean;
        }

        /**
         * Runs on the main thread, so the bean and the row can be changed directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final DownloadEvent event) {
            if (bean != null && event.downloadInfo != null) {
                DownloadInfo info = event.downloadInfo;
                // Events for any download type other than audio are ignored.
                if (info.getType() != DownloadInfo.Type.AUDIO) {
                    return;
                }
                // Download info carries the id as a string, so the bean's int id is converted
                // before the comparison.
                if (info.getAudioId().equals(bean.getAudioId() + "")) {
                    // Writing the state into the bean lets the fragment's click handler see it,
                    // since the fragment gives the adapter its own list of item objects.
                    bean.setState(info.getState());
                    int oldState = downloadStates.get(bean.getAudioId() + "");
                    int newState = info.getState().value();
                    // The row is redrawn only when the int value changes, so repeated events with
                    // the same state cause no refresh.
                    if (oldState != newState) {
                        downloadStates.put(bean.getAudioId() + "", newState);
                        notifyItemChanged(position);
                    }
                }
            }
        }
    }
}
