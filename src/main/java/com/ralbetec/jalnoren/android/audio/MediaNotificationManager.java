/*
 * Mirrors the music service's media session into an ongoing custom notification and handles that
 * notification's buttons. A controller callback caches metadata and playback state, reposts the
 * notification on playing or paused, and removes it on stopped or none. Each button fires a
 * package-scoped broadcast that this same object receives and turns into a transport-control call
 * on the session. The constructor reads the service's session token, so the service must set its
 * token before creating this object. Two static helpers send enter and exit commands to the
 * service.
 */
package com.ralbetec.jalnoren.android.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.AudioProvider;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.ralbetec.jalnoren.core.util.JsonUtil;
import com.ralbetec.jalnoren.core.util.LogUtil;
import com.ralbetec.jalnoren.core.service.audio.bean.AudioDetailBean;

/**
 * Mirrors the service's media session into an ongoing custom notification and doubles as the
 * receiver for that notification's buttons. The receiver is registered whenever the notification
 * is posted and unregistered when it is removed.
 */
public class MediaNotificationManager extends BroadcastReceiver {

    /**
     * Supplies the session token, system services, receiver registration and foreground control.
     */
    private final MusicService service;

    /**
     * Token the controller is bound to; updateSessionToken compares the service's current token
     * against it to decide whether to rebind.
     */
    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * Cached session state; createNotification builds nothing until both this and metadata are
     * non-null.
     */
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;

    /**
     * Built once in the constructor and attached to every notification that createNotification
     * builds.
     */
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent prevIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent mainIntent;

    private final NotificationManager notificationManager;

    private final MediaControllerCompat.Callback callback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {

                    LogUtil.d("notify", "Notification onPlaybackStateChanged state"+state.getState());
                    // Only these four states change anything; any other state, such as buffering,
                    // leaves the notification and the cached state as they were.
                    if (state.getState() == PlaybackStateCompat.STATE_PAUSED ||
                            state.getState() == PlaybackStateCompat.STATE_PLAYING ) {
                        playbackState = state;

                        Notification notification = createNotification();
                        if (notification != null) {
                            // The receiver is registered before the notification is posted, so its
                            // buttons are live as soon as they appear.
                            listenToButtons();
                            notificationManager.notify(ID_AUDIO_NOTIFY, notification);
                        }
                    }else if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                            state.getState() == PlaybackStateCompat.STATE_NONE ) {
                        playbackState = state;
                        // stopNotification also unregisters this callback, so later session
                        // changes are ignored until startNotification registers it again.
                        stopNotification();
                    }

                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat newMetadata) {
                    LogUtil.d("notify", "Notification onMetadataChanged "+newMetadata);
                    // The metadata is only cached; the next state change or startNotification
                    // shows it.
                    metadata = newMetadata;
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    LogUtil.d("notify", "Session was destroyed, resetting to the new session token");
                    try {
                        // A destroyed session is replaced by rebinding the controller to whatever
                        // token the service now reports.
                        updateSessionToken();
                    } catch (RemoteException e) {
                        LogUtil.d("notify", e + "could not connect media controller");
                    }
                }
            };

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;

        // Binds the controller and transport controls, which onReceive and startNotification rely
        // on.
        updateSessionToken();
        notificationManager =
                (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        String pkg = service.getPackageName();
        // All four broadcasts share one request code but differ in action, so Android keeps them
        // as separate pending intents; FLAG_CANCEL_CURRENT replaces any matching one left from an
        // earlier instance.
        pauseIntent =
                PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                        new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent =
                PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                        new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        prevIntent =
                PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                        new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent =
                PendingIntent.getBroadcast(this.service, REQUEST_CODE,
                        new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Tapping the notification body opens the activity matching the package's ".splash"
        // action, flagged with "from-notify".
        Intent intent = new Intent(pkg+".splash");
        intent.setPackage(pkg);
        intent.putExtra("from-notify",true);
        mainIntent = PendingIntent
                .getActivity(this.service, REQUEST_CODE, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);


    }



    public void startNotification() {
        LogUtil.d("notify", "Notification startNotification:");

        // Refreshes both caches from the controller because the callback may have been
        // unregistered and missed changes since the last stop.
        metadata = controller.getMetadata();
        playbackState = controller.getPlaybackState();

        Notification notification = createNotification();
        if (notification != null) {
            // Unregistering first keeps the callback from being registered twice when the
            // notification is started again.
            if (controller != null) {
                controller.unregisterCallback(callback);
                controller.registerCallback(callback);
            }
            listenToButtons();
            // Promotes the service to the foreground with this notification, then also posts it
            // under the same id.
            service.startForeground(ID_AUDIO_NOTIFY, notification);
            notificationManager.notify(ID_AUDIO_NOTIFY, notification);
        }
    }

    /** Registers this receiver for the notification's buttons, wherever the notification is posted. */
    private void listenToButtons() {
        try {
            // Unregistering first keeps a second post from registering the receiver twice.
            // The catch covers the first post, when it was never registered.
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // ignore if the receiver is not registered.
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PREV);
        service.registerReceiver(this, filter);
    }

    public void stopNotification() {
        LogUtil.d("notify", "Notification stopNotification:  ");
        controller.unregisterCallback(callback);
        try {
            // The catch is for unregisterReceiver, which throws when the receiver was already
            // removed.
            notificationManager.cancel(ID_AUDIO_NOTIFY);
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            // ignore if service not registered
        }
        // Passing true also removes the notification that startForeground attached.
        service.stopForeground(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtil.d("notify", "Received intent with action " + action);
        // Each known action maps to one transport-control call, which the session routes to the
        // service's playback controller.
        switch (action) {
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                transportControls.skipToPrevious();
                break;
            default:
                LogUtil.warn("notify", "Unknown intent ignored. Action=" + action);
        }
    }

    /**
     * Rebinds only when the token changed. Example: null to a token creates a controller and
     * registers the callback; the same token again does nothing; a token to null unregisters the
     * old controller's callback and binds nothing new.
     */
    private void updateSessionToken() throws RemoteException {
        LogUtil.d("notify", "updateSessionToken ");
        MediaSessionCompat.Token freshToken = service.getSessionToken();
        LogUtil.d("asd", "MediaNotificationManager .getSessionToken(): "+freshToken);
        if ((sessionToken == null && freshToken != null) ||
                (sessionToken != null && !sessionToken.equals(freshToken))) {
            if (controller != null) {
                controller.unregisterCallback(callback);
            }
            sessionToken = freshToken;
            if (sessionToken != null) {
                controller = new MediaControllerCompat(service, sessionToken);
                transportControls = controller.getTransportControls();
                controller.registerCallback(callback);
            }
        }
    }

    /**
     * Returns null while metadata or playback state is still unknown, and callers then post
     * nothing.
     */
    private Notification createNotification() {
        Notification notification = null;
        if (metadata != null && playbackState != null) {
            LogUtil.d("notify", "Notification createNotification. mPlaybackState=" + playbackState.getState());
            // The title is read from the JSON track details stored in the metadata bundle.
            String audioDetailStr=metadata.getBundle().getString(AudioProvider.KEY_AUDIO_DETAIL);
            AudioDetailBean audioDetailBean=JsonUtil.fromJson(audioDetailStr, AudioDetailBean.class);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.audio_custom_notifycation);
            // 自定义的RemoteView
            contentView.setImageViewResource(R.id.audio_notify_icon, R.mipmap.ic_launcher);
            contentView.setTextViewText(R.id.audio_notify_title, audioDetailBean.getAudioName());

            builder.setSmallIcon(R.mipmap.main_notification_ic).
                    setContent(contentView);

            // Playing shows a pause icon wired to pauseIntent; every other state shows a play icon
            // wired to playIntent.
            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                contentView.setImageViewResource(
                        R.id.audio_notify_control_play_pause, R.drawable.audio_ic_pause);
                contentView.setOnClickPendingIntent(R.id.audio_notify_control_play_pause, pauseIntent);
            } else {
                contentView.setImageViewResource(
                        R.id.audio_notify_control_play_pause, R.drawable.audio_ic_play);
                contentView.setOnClickPendingIntent(R.id.audio_notify_control_play_pause, playIntent);
            }
            contentView.setOnClickPendingIntent(R.id.audio_notify_control_prev, prevIntent);

            contentView.setOnClickPendingIntent(R.id.audio_notify_control_next, nextIntent);

            contentView.setOnClickPendingIntent(R.id.audio_notify__main, mainIntent);

            // Ongoing keeps the user from swiping the notification away while playback is
            // controllable.
            builder.setOngoing(true);
            notification = builder.build();
        }

        return notification;
    }


    /**
     * Starts the service with CMD_EXIT, which makes it stop playback and stop itself.
     */
    public static void sendExitCommand(Context context){
        Intent exitIntent = new Intent();
        exitIntent.setAction(context.getPackageName()+".audio.MusicService");
        exitIntent.putExtra(MusicService.MUSIC_CMD, MusicService.CMD_EXIT);
        exitIntent.setPackage(context.getPackageName());
        context.startService(new Intent(ServiceIntents.resolve(context, exitIntent)));
    }

    /**
     * Starts the service with CMD_ENTER, which clears its background flag and removes this
     * notification.
     */
    public static void sendEnterCommand(Context context){
        Intent enterIntent = new Intent();
        enterIntent.setAction(context.getPackageName()+".audio.MusicService");
        enterIntent.putExtra(MusicService.MUSIC_CMD, MusicService.CMD_ENTER);
        enterIntent.setPackage(context.getPackageName());
        context.startService(new Intent(ServiceIntents.resolve(context, enterIntent)));
    }

    /**
     * One id is shared by startForeground, notify and cancel, so each post replaces the previous
     * one.
     */
    private static final int ID_AUDIO_NOTIFY = 614;
    private static final int REQUEST_CODE = 100;

    private static final String ACTION_PAUSE = "com.ralbetec.jalnoren.android.audio.pause";
    private static final String ACTION_PLAY = "com.ralbetec.jalnoren.android.audio.play";
    private static final String ACTION_PREV = "com.ralbetec.jalnoren.android.audio.prev";
    private static final String ACTION_NEXT = "com.ralbetec.jalnoren.android.audio.next";

}
