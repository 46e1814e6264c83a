/*
 * Runs audio playback as a media browser service around a media session. onCreate wires, in order,
 * the play state machine, a home-key receiver, a metadata retriever, the playback controller as
 * session callback, the session token and then the notification manager, which needs that token.
 * Playback controller events activate the session, forward state to it, and record history,
 * analytics events, play duration and play counts. A home-key press posts the notification, and an
 * enter command removes it. A handler stops the service after a delay whenever a start command or
 * a playback stop leaves the player idle.
 */
package com.ralbetec.jalnoren.android.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.AudioProviderUtil;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.ralbetec.jalnoren.android.audio.report.PlayCountReporter;
import com.ralbetec.jalnoren.android.audio.state.IdleState;
import com.ralbetec.jalnoren.android.audio.state.PausedState;
import com.ralbetec.jalnoren.android.audio.state.PlayStateMachine;
import com.ralbetec.jalnoren.android.audio.state.PlayingState;
import com.ralbetec.jalnoren.android.videocore.control.PlayerState;
import com.ralbetec.jalnoren.android.videocore.control.AudioStateListener;
import com.ralbetec.jalnoren.core.service.RouterManager;
import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;
import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;
import com.ralbetec.jalnoren.core.service.record.AudioPlayCountBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordBean;
import com.ralbetec.jalnoren.core.service.record.AudioRecordDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the media player and exposes it as a bound service, while also
 * taking care to run as a foreground service while playing. Other components
 * bind to it and control it through a {@link MediaSessionCompat}.
 */
public class MusicService extends MediaBrowserServiceCompat
        implements PlayStateMachine.Listener,
        PlaybackController.Listener,AudioStateListener  {

    /**
     * Extra key read in onStartCommand, with the three command values it acts on.
     */
    public static final String MUSIC_CMD = "music_cmd";
    public static final String CMD_EXIT = "music_exit";
    public static final String CMD_PAUSE = "music_pause";
    public static final String CMD_ENTER = "music_enter";

    private AudioProvider audioProvider;
    private PlaybackController playbackController;
    private MediaNotificationManager notificationManager;

    private PlayerState playState;
    private PlayerState pauseState;
    private PlayerState idleState;
    private PlayStateMachine stateMachine;

    private MediaSessionCompat mediaSession;

    /**
     * Delayed stop timer; any start command or onPlaybackStop rearms it, and onPlaybackStart
     * cancels it.
     */
    private final StopHandler stopHandler = new StopHandler(this);
    /**
     * Last item passed to onPlaybackStart; trackAudioPlay compares against it and recordPlayCount
     * reads the track's details from it.
     */
    private MediaSessionCompat.QueueItem currentQueueItem;

    @Override
    public void onCreate() {
        super.onCreate();

        // The three states are registered with the machine, and the service listens to it for
        // interrupts through onInterrupt.
        playState=new PlayingState(this);
        pauseState=new PausedState(this);
        idleState=new IdleState(this);

        stateMachine=new PlayStateMachine();
        stateMachine.addState(playState);
        stateMachine.addState(pauseState);
        stateMachine.addState(idleState);
        stateMachine.addListener(this);

        LogUtil.d("asd", "MusicService: onCreate");


        // Registered for the whole service lifetime and unregistered in onDestroy.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);


        audioProvider = new AudioProvider();
        MetadataRetriever metadataRetriever=new MetadataRetriever(audioProvider, getResources(),
                new MetadataRetriever.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                LogUtil.d("asd", "MusicService onMetadataChanged: "+metadata);
                // Each metadata change saves a history entry and then publishes to the session,
                // where the notification's controller callback picks it up.
                recordPlay(metadata);//先记录
                mediaSession.setMetadata(metadata);
            }

            @Override
            public void onMetadataRetrieveError() {
                LogUtil.d("asd", "MusicService onMetadataRetrieveError: ");
                // A failed metadata load is shown as an error message through the playback
                // controller.
                playbackController.showError("加载失败");
            }

            @Override
            public void onCurrentQueueIndexUpdated(int queueIndex) {
                LogUtil.d("asd", "MusicService onCurrentQueueIndexUpdated: queueIndex "+queueIndex);
            }

            @Override
            public void onQueueUpdated(String title,
                                       List<MediaSessionCompat.QueueItem> newQueue) {
                LogUtil.d("asd", "MusicService onQueueUpdated: "+title);
                mediaSession.setQueue(newQueue);
                mediaSession.setQueueTitle(title);
            }
        });

        //播放策略代理
        PlaybackPolicy playbackPolicy= new PlaybackPolicy(this);
        playbackController = new PlaybackController(this, this,
                getResources(), metadataRetriever,playbackPolicy);

        // Create a new MediaSession.
        mediaSession = new MediaSessionCompat(this, "MusicService");
        // Transport controls from any controller, including the notification's buttons, reach the
        // playback controller through this callback.
        mediaSession.setCallback(playbackController.getSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        LogUtil.d("asd", "MusicService .getSessionToken(): "+mediaSession.getSessionToken());
        // Must precede MediaNotificationManager's construction, whose constructor reads this token
        // from the service.
        setSessionToken(mediaSession.getSessionToken());

        playbackController.showError(null);

        try {
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves a history entry from the JSON track details, with the token and queue the history page
     * plays it from again. It returns early on null metadata or a null bundle. The play length is
     * parsed as a decimal integer, so a non-numeric value throws NumberFormatException.
     */
    private void recordPlay(MediaMetadataCompat metadata){
        if(metadata==null||metadata.getBundle()==null){
            return;
        }
        String audioDetailStr=metadata.getBundle().getString(AudioProvider.KEY_AUDIO_DETAIL);

        AudioRecordBean info = new AudioRecordBean();
        AudioDetailBean audioDetail = JsonUtil.fromJson(audioDetailStr, AudioDetailBean.class);
        info.setAudioId(audioDetail.getAudioId());
        info.setName(audioDetail.getAudioName());
        info.setAlbumId(audioDetail.getAudioAlbumId());
        info.setAlbumName(audioDetail.getAudioAlbumName());
        info.setPlayLen(Integer.parseInt(audioDetail.getAudioPlayLen()));
        info.setAudioBelongPage(audioDetail.getAudioSourceType());
        info.setAudioToken(audioDetail.getAudioToken());
        info.setAudioBelongPlayQueueBeanString(audioDetail.getAudioBelongPlayQueueBeanString());
        AudioRecordDao.save(info);
    }

    /**
     * Set by HomeKeyReceiver when the home key is pressed and cleared by CMD_ENTER; it decides
     * whether a policy interrupt opens a page.
     */
    private boolean backToLauncher;
    /**
     * True after CMD_EXIT so the home-key receiver ignores presses while exiting; CMD_PAUSE and
     * CMD_ENTER reset it.
     */
    private boolean exiting = false;
    @Override
    public void onAudioPolicyInterrupt(int setType) {
        LogUtil.d("gggg", "audioPolicyInterrupt: "+setType+"。 isBackToLauncher ="+backToLauncher);

        playbackController.stopPlayback(null);

        if(!backToLauncher){//非切后台才弹框
            if (setType == 0) {

                SettingManager.getInstance().setPlayPolicy(1);
                Bundle bundleWatchTime = new Bundle();
                bundleWatchTime.putInt("type", 1);
                RouterManager.getInstance().build("/main/watchTime").with(bundleWatchTime)
                        .navigation();

            }else{

                Bundle bundle=new Bundle();
                bundle.putInt("type",1);
                bundle.putInt("sleep_time", setType);
                RouterManager.getInstance().build("/main/sleep").with(bundle)
                        .navigation();

            }
        }else if(setType==0){
            SettingManager.getInstance().setPlayPolicy(1);
        }


    }

    @Override
    public void onInterrupt(PlayerState state) {
        LogUtil.d("gggg", "interrupt: "+state);
        if (state != null)
            state.exit();
    }


    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A sticky restart delivers a null intent, so no command runs, but the stop timer below is
        // still armed.
        if (startIntent != null) {
            final String action = startIntent.getStringExtra(MUSIC_CMD);
            LogUtil.d("asd", "MusicService onStartCommand "+action);
            if (CMD_PAUSE.equals(action)) {
                exiting = false;
                playbackController.pause();
            } else if (CMD_ENTER.equals(action)) {
                exiting = false;
                backToLauncher = false;
                notificationManager.stopNotification();
            } else if (CMD_EXIT.equals(action)) {
                exiting = true;
                playbackController.stopPlayback(null);
                // Playback is stopped before stopSelf, and onDestroy then releases the rest.
                stopSelf();
            }else{
                LogUtil.d("asd", "MusicService onStartCommand command="+action);
            }
        }
        // Reset the delay handler to enqueue a message to stop the service if nothing is playing.
        stopHandler.removeCallbacksAndMessages(null);
        // The stop after STOP_DELAY happens only if the player is not playing by then.
        stopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtil.d("asd", "MusicService onTaskRemoved");
        // Service is being killed, so make sure we release our resources
        stopSelf();
    }

    @Nullable
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull  String clientPackageName, int clientUid, @Nullable  Bundle rootHints) {
        LogUtil.d("asd", "MusicService "+clientUid+" onGetRoot-----------"+rootHints);
        // The root id comes from the hints' "bundle_key_page_type", an empty page without it. The
        // extras are null.
        return new MediaBrowserServiceCompat.BrowserRoot(rootHints == null ? "" : rootHints.getString("bundle_key_page_type", ""),
                null);
    }

    @Override
    public void onLoadChildren(@NonNull final  String parentMediaId,
                               @NonNull final  Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Delegates with an empty options Bundle, so this path always takes the synchronous
        // page-list branch.
        onLoadChildren(parentMediaId, result, new Bundle());
    }

    @Override
    public void onLoadChildren(@NonNull  String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result,
                                @NonNull Bundle options) {
        LogUtil.d("asd", "MusicService onLoadChildren--------parentId= "+parentId);
        // 结果可能异步发送
        result.detach();
        final ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Detail requests load the page asynchronously for the album id from the options, which is
        // 0 when absent; other requests read the provider's page list directly.
        if(options.getBoolean("bundle_key_audio_detail")){
            audioProvider.initPageList(parentId,
                    options.getLong("bundle_key_page_audio_album_id"), new AudioProvider.Callback() {
                @Override
                public void onMusicCatalogReady(
                        List<MediaMetadataCompat> musicCategories) {
                    for (int i = 0; i < musicCategories.size(); i++) {
                        MediaBrowserCompat.MediaItem item =
                                createMediaItem(musicCategories.get(i));
                        items.add(item);
                    }
                    result.sendResult(items);
                }
            });
            return;
        }
        List<MediaMetadataCompat> metaDatas= audioProvider.getPageList(parentId);
        for (int i = 0; i < metaDatas.size(); i++) {
            MediaBrowserCompat.MediaItem item =
                    createMediaItem(metaDatas.get(i));
            items.add(item);
        }
        result.sendResult(items);

    }

    /**
     * Every item is flagged playable only, never browsable.
     */
    private MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata) {

        LogUtil.d("asd", "MusicService createMediaItem");
        MediaDescriptionCompat description = metadata.getDescription();
        return new MediaBrowserCompat.MediaItem(description,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }


    @Override
    public void onPlaybackStart(MediaSessionCompat.QueueItem currentQueueItem) {
        LogUtil.d("asd", "MusicService onPlaybackStart");
        // The service needs to continue running even after the bound client (usually a
        // MediaController) disconnects, otherwise the music playback will stop.
        // Calling startService(Intent) will keep the service running until it is explicitly killed.
        recordPlayDuration();
        markPlayStart();

        mediaSession.setActive(true);

        stateMachine.start();

        //开始播放时，清除所有延迟停止操作
        stopHandler.removeCallbacksAndMessages(null);

        trackAudioPlay(currentQueueItem);

        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    /**
     * Records the play event only for a new item. Example: resuming the same item after a pause
     * logs nothing, while switching tracks logs "Audio_play" with the id and name. Errors while
     * building the details are printed and dropped, and the field is updated in every case.
     */
    private void trackAudioPlay(MediaSessionCompat.QueueItem currentQueueItem) {
        if(this.currentQueueItem==null
                ||(currentQueueItem!=null
                &&!currentQueueItem.equals(this.currentQueueItem))){
            try {
                AudioDetailBean detail = AudioProviderUtil
                        .createAudioDetailBeanFromQueueItem(currentQueueItem);
                if (detail != null) {
                    AnalysisManager.getInstance().recordEvent(this,
                            "p022", "Audio_play", detail.getAudioId() + "_" + detail.getAudioName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        this.currentQueueItem=currentQueueItem;
    }

    @Override
    public void onPlaybackStop() {
        LogUtil.d("asd", "MusicService onPlaybackStop");

        // The play interval is closed first, while currentQueueItem still names the stopped track.
        recordPlayDuration();

        stateMachine.stop();
        // Service is no longer running and will be destroyed when all users have disconnected.
        mediaSession.setActive(false);

        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        // Removes the foreground status and the notification that was attached to it.
        stopForeground(true);
    }

    @Override
    public void onPlaybackEnd() {
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState) {
        LogUtil.d("asd", "MusicService onPlaybackStateUpdated "+newState);
        // Publishing the state reaches the notification manager's controller callback, which
        // reposts or removes the notification.
        mediaSession.setPlaybackState(newState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("asd", "MusicService onDestroy");

        // Unregistering is wrapped because the receiver may already be gone; the exception is only
        // printed.
        if(homeKeyReceiver!=null){
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Service is being killed, so make sure we release our resources
        stopHandler.removeCallbacksAndMessages(null);
        playbackController.stopPlayback(null);
        notificationManager.stopNotification();
        // In particular, always release the MediaSession to clean up resources
        // and notify associated MediaController(s).

        mediaSession.release();
        audioProvider.release();
    }

    /**
     * Holds the service weakly so a pending delayed message does not keep a destroyed service
     * reachable.
     */
    private static class StopHandler extends Handler {
        private final WeakReference<MusicService> service;

        private StopHandler(MusicService playbackService) {
            this.service = new WeakReference<>(playbackService);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService musicService = service.get();
            // Nothing happens when the service is gone or the player is null; a playing player is
            // left running.
            if (musicService != null && musicService.playbackController.getPlayer() != null) {
                if (musicService.playbackController.getPlayer().isPlaying()) {
                    LogUtil.d("asd", "Ignoring delayed stop since the media player is in use.");
                    return;
                }
                LogUtil.d("asd", "Stopping service with delay handler.");
                musicService.stopSelf();
            }
        }
    }

    /**
     * 记录播放时间
     */
    private void recordPlayDuration() {
        // A zero start time means no interval is open, for example a stop that follows another
        // stop.
        if(playStartTime==0){
            return ;
        }
        long mediaTime = System.currentTimeMillis() - playStartTime ;
        // Whole seconds by integer division: 1999 ms gives 1 s and is reported, while 900 ms gives
        // 0 s, reports nothing and still resets the start time.
        long mediaTimeSec = mediaTime / 1000;
        if (mediaTimeSec > 0) {
            AnalysisManager.getInstance().recordEvent(this, "p021", "audio_time", "",
                    (int) mediaTimeSec);
            recordPlayCount(mediaTime);
        }
        // Resetting closes the interval, so a following call reports nothing until markPlayStart
        // runs again.
        playStartTime = 0;
    }

    /**
     * 上报播放统计
     */
    private void recordPlayCount(long mediaTime) {
        // Reports a play-count entry for the current queue item and returns early when no details
        // can be built from it.
        AudioDetailBean detail = AudioProviderUtil
                .createAudioDetailBeanFromQueueItem(currentQueueItem);
        if (detail == null) {
            return;
        }
        int netUsage =detail.getNetUsage();
        String playPolicyId="";
        // A policy id is sent only when the list is non-empty and netUsage is not 2, taken at the
        // detail's current policy position.
        if(detail.getAudioPlayPolicyBeanList()!=null
                &&detail.getAudioPlayPolicyBeanList().size()!=0
                &&netUsage!= 2){
            playPolicyId =detail.getAudioPlayPolicyBeanList().get(detail.getCurrentPlayPolicyPosition()).getPlayPolicyId();
        }
        long mediaTimeSeconds = mediaTime / 1000;
        // 1：播放完毕
        int waitStatus;
        // Example with a play length of 300 s: 120 s listened gives waitStatus 0 and, since 120
        // lies in [100, 200), heartBeat1 is the audio id and heartBeat2 is 0; 250 s sets both to
        // the id; 300 s or more also sets waitStatus 1.
        waitStatus = (mediaTimeSeconds >= (Integer.parseInt(detail.getAudioPlayLen()))) ? 1 : 0;
        int heartBeat1;
        int heartBeat2;
        if (mediaTimeSeconds < Integer.parseInt(detail.getAudioPlayLen()) / 3) {
            heartBeat1 = 0;
            heartBeat2 = 0;
        } else if (mediaTimeSeconds >= Integer.parseInt(detail.getAudioPlayLen()) / 3
                && mediaTimeSeconds < (Integer.parseInt(detail.getAudioPlayLen()) / 3) * 2) {
            heartBeat1 =  detail.getAudioId();
            heartBeat2 =  0;
        } else {
            heartBeat1 =  detail.getAudioId();
            heartBeat2 =  detail.getAudioId();
        }

        AudioPlayCountBean info = new AudioPlayCountBean(detail.getAudioId(), waitStatus, (int) mediaTimeSeconds,
                detail.getAudioAlbumId(), playStartTime + "",
                detail.getAudioDownloadRateKey(),playPolicyId,heartBeat1,heartBeat2,netUsage);

        PlayCountReporter.report(info);
    }

    private HomeKeyReceiver homeKeyReceiver;
    /**
     * 播放开始时间
     */
    private long playStartTime = 0;

    /**
     * Mark the start of the playback loop
     */
    private void markPlayStart() {
        // Wall-clock milliseconds, which recordPlayDuration subtracts when it closes the interval.
        playStartTime = System.currentTimeMillis();
    }
    /**
     * A close-system-dialogs broadcast with the "homekey" reason marks the app as backgrounded and
     * posts the notification; presses are ignored while exiting.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!exiting){
                if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // android.intent.action.CLOSE_SYSTEM_DIALOGS
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {

                        backToLauncher=true;

                        LogUtil.d("asd", "MusicService onReceive: isBackToLauncher");
                        notificationManager.startNotification();

                    }
                }
            }
        }
    }


    // Delay stopSelf by using a handler.
    private static final int STOP_DELAY = 30000;


}
