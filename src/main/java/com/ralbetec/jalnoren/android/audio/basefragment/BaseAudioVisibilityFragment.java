/*
 * Wraps a MediaBrowserCompat connection to MusicService so that subclasses only receive browse and
 * playback results. initView builds the browser with extras that carry the page type. loadData or
 * updateVisibility then connects, and once connected the fragment subscribes to the root, builds a
 * controller from the session token and sets it on the activity. Controller callbacks pass
 * metadata and queue changes straight on, but a playback state change is passed on only when the
 * current item's detail JSON names this fragment's page type. onDestroyView unregisters the
 * callback and disconnects.
 */
package com.ralbetec.jalnoren.android.audio.basefragment;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.ralbetec.jalnoren.android.audio.MusicService;
import com.ralbetec.jalnoren.android.audio.PlaybackControlsFragment;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.baseview.BaseVisibilityFragment;

import java.util.List;

/**
 * @Description: 音频基类Fragment，方便使用方不必处理关于Service绑定、反绑定问题
 */
public abstract class BaseAudioVisibilityFragment extends BaseVisibilityFragment {

    /**
     * 音频媒体浏览类
     */
    private MediaBrowserCompat mediaBrowser;

    /**
     * 音频播放控制器
     */
    private MediaControllerCompat mediaController;

    /**
     * Looked up by tag in the child fragment manager during initView. It stays null if no such
     * child exists, and onConnected then skips syncing it.
     */
    protected PlaybackControlsFragment playbackControlsFragment;

    /**
     * Built once in initView and reused for the connection and for every subscribe call, so
     * whatever fillBrowseExtras adds reaches the service on each resubscribe.
     */
    private Bundle browseExtras;

    /**
     * Last visibility passed to reconnect or updateVisibility; while it is true, a reconnect shows
     * the loading view.
     */
    protected boolean visible = true;


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The page type is put in before fillBrowseExtras runs, so a subclass can read it or
        // overwrite it under the same key.
        browseExtras = new Bundle();
        browseExtras.putString("bundle_key_page_type", getPageType());
        fillBrowseExtras(browseExtras);
        // This only builds the browser; connect is called later by reconnect. initView must
        // therefore run before loadData, reconnect or updateVisibility, which all use
        // mediaBrowser.
        mediaBrowser = new MediaBrowserCompat(activity,
                new ComponentName(activity, MusicService.class), connectionCallback, browseExtras);

        try {
            // The cast is inside the try, so a child under this tag that is not a
            // PlaybackControlsFragment throws ClassCastException, which is printed and leaves the
            // field null.
            playbackControlsFragment = (PlaybackControlsFragment) getChildFragmentManager().findFragmentByTag("asdd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接callback
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            LogUtil.d("BaseAudioVisibilityFragment", "BaseAudioVisibilityFragment onConnected------");
            if (mediaBrowser.isConnected()) {
                String mediaId = mediaBrowser.getRoot();
                // Unsubscribing first drops any subscription still on the root, so only the one
                // with the current extras and callback remains.
                mediaBrowser.unsubscribe(mediaId);
                mediaBrowser.subscribe(mediaId, browseExtras, subscriptionCallback);
                try {
                    // A new controller is built on each connection because the session token comes
                    // from this connection; the callback leaves the one before. Setting it on the
                    // activity lets playFromQueue and the playback callback find it.
                    if (mediaController != null) {
                        mediaController.unregisterCallback(controllerCallback);
                    }
                    mediaController = new MediaControllerCompat(activity, mediaBrowser.getSessionToken());
                    MediaControllerCompat.setMediaController(activity, mediaController);
                    mediaController.registerCallback(controllerCallback);
                    // Lets the controls fragment read state from the controller that was just set
                    // on the activity.
                    if (null != playbackControlsFragment) {
                        playbackControlsFragment.syncWithController();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every onConnected, even when isConnected is false and no subscription or
            // controller was set up.
            onBrowserConnected();
        }

        @Override
        public void onConnectionFailed() {
            LogUtil.d("BaseAudioVisibilityFragment", "BaseAudioVisibilityFragment 连接失败！");
            onBrowserConnectionFailed();
        }
    };

    public void onBrowserConnected() {

    }

    public void onBrowserConnectionFailed() {


    }

    /**
     * 音频播放控制器回调
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            LogUtil.d("BaseAudioFragment", "BaseAudioVisibilityFragment: onPlaybackStateChanged " + state);
            // Reads the controller from the activity rather than the field, so it sees whichever
            // controller was set on that activity last.
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (null != mediaController) {
                MediaMetadataCompat mediaMetadataCompat = mediaController.getMetadata();
                if (null != mediaMetadataCompat && mediaMetadataCompat.getBundle() != null) {
                    // The current item's detail is stored as a JSON string in the metadata bundle
                    // under AudioProvider.KEY_AUDIO_DETAIL, and it is parsed here only to filter
                    // by page.
                    AudioDetailBean audioDetailBean = JsonUtil.fromJson(mediaMetadataCompat.getBundle().getString(AudioProvider.KEY_AUDIO_DETAIL), AudioDetailBean.class);
                    // Example: if getPageType returns "A" and the playing item's audioBelongPage
                    // is "B", the state change is dropped, so each fragment sees only state for
                    // items that belong to its page.
                    if (audioDetailBean != null && audioDetailBean.getAudioBelongPage().equals(getPageType())) {
                        onPlaybackStateUpdated(state, audioDetailBean);
                    }
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            LogUtil.d("BaseAudioFragment", "BaseAudioVisibilityFragment: onMetadataChanged " + metadata);
            // Unlike playback state, metadata is passed on with no page filter, and so is the
            // queue below.
            onMetadataUpdated(metadata);
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            super.onQueueTitleChanged(title);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
        }

        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onShuffleModeChanged(int shuffleMode) {
            super.onShuffleModeChanged(shuffleMode);
        }

        @Override
        public void binderDied() {
            super.binderDied();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            LogUtil.d("BaseAudioFragment", "BaseAudioVisibilityFragment: onQueueChanged " + queue);
            onQueueUpdated(queue);
        }

    };

    /**
     * 订阅callback
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {

        @Override
        public void onChildrenLoaded(
                @NonNull String parentId,
                @NonNull List<MediaBrowserCompat.MediaItem> children,
                @NonNull Bundle options) {
            LogUtil.d("BaseAudioVisibilityFragment", "BaseAudioVisibilityFragment onChildrenLoaded------" + parentId);
            onChildrenReceived(parentId, children, options);

        }

        @Override
        public void onError(@NonNull String id, @NonNull Bundle bundle) {
            LogUtil.d("BaseAudioVisibilityFragment", "BaseAudioVisibilityFragment onError------" + bundle.getString("asd"));
            onBrowseError(id, bundle);
        }

    };

    /**
     * Needs the activity's controller, which is set only in onConnected or updateVisibility. The
     * queue type reaches the service as an extra on playFromMediaId.
     */
    protected void playFromQueue(String mediaId, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_queue_type", type);
        MediaControllerCompat.getMediaController(activity).getTransportControls().playFromMediaId(mediaId, bundle);
    }

    /**
     * A browser that is already connected is disconnected and then connected again, so in both
     * branches a new onConnected follows and rebuilds the subscription and controller.
     */
    protected void reconnect(boolean visible) {
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        } else {
            mediaBrowser.disconnect();
            mediaBrowser.connect();
        }
        this.visible = visible;
        if (this.visible) {
            showLoading();
        }
    }

    @Override
    protected boolean isShowLoadingView() {
        return false;
    }

    @Override
    public void loadData() {
        //重新尝试连接service
        reconnect(true);
    }


    /**
     * When already connected, it resubscribes and rebuilds the controller over the existing
     * connection. No onConnected follows, so onBrowserConnected and the controls sync do not run.
     * When not connected, it falls back to reconnect.
     */
    protected void updateVisibility(boolean visible) {
        this.visible = visible;
        if (mediaBrowser.isConnected()) {
            String mediaId = mediaBrowser.getRoot();
            mediaBrowser.unsubscribe(mediaId);
            mediaBrowser.subscribe(mediaId, browseExtras, subscriptionCallback);

            try {
                if (mediaController != null) {
                    mediaController.unregisterCallback(controllerCallback);
                }
                // The session token comes from the current connection, so the controller is
                // rebuilt even when the connection has not changed.
                mediaController = new MediaControllerCompat(activity, mediaBrowser.getSessionToken());
                MediaControllerCompat.setMediaController(activity, mediaController);
                mediaController.registerCallback(controllerCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (this.visible) {
                showLoading();
            }
            reconnect(visible);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the most recent controller holds the callback. A connection still in progress is
        // dropped too, so no onConnected comes after the view.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
    }

    //-----------需要实现的方法---------------------------------//

    /**
     * 获取当前页面的浏览标识
     */
    public abstract String getPageType();

    /**
     * Called only for state changes whose current item belongs to this page; see the filter in
     * controllerCallback.
     */
    public abstract void onPlaybackStateUpdated(PlaybackStateCompat state, AudioDetailBean audioDetailBean);

    public abstract void onMetadataUpdated(MediaMetadataCompat metadata);

    public abstract void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue);

    /**
     * Called once from initView, after the page type is set and before the browser is built.
     */
    protected abstract void fillBrowseExtras(Bundle browseExtras);

    public abstract void onChildrenReceived(@NonNull String parentId,
                                            @NonNull List<MediaBrowserCompat.MediaItem> children,
                                            @NonNull Bundle options);


    /**
     * Receives the subscription error after it has been logged.
     */
    public abstract void onBrowseError(@NonNull String id, @NonNull Bundle bundle);
}
