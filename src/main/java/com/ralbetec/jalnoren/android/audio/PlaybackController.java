/*
 * Turns media-session commands into playback. A play request asks the MetadataRetriever for the
 * current item's source, hands it to the AudioPlayer, and on onPrepared starts it. The state field
 * is changed only through setState, and the asynchronous callbacks check it so results that arrive
 * after a pause, stop or newer request are dropped. Starting playback starts the PlaybackPolicy,
 * and pausing or stopping stops it. Every state change is published to the listener with the
 * current queue item as the active one.
 */
package com.ralbetec.jalnoren.android.audio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.ralbetec.jalnoren.android.audio.util.AudioPlayerHelper;

/**
 * Carries out the media session's transport controls on the {@link AudioPlayer}: plays a page's item
 * in its queue, pauses, resumes, skips, stops; at an item's end the next one plays, after the last
 * playback ends. Each change of the play state goes to the listener as a {@link PlaybackStateCompat};
 * the {@link PlaybackPolicy} watches the parent's limits while audio plays.
 */
public class PlaybackController implements AudioPlayer.Callback {

    /** Told what playback does. */
    public interface Listener {
        void onPlaybackStart(MediaSessionCompat.QueueItem currentQueueItem);

        void onPlaybackStop();

        void onPlaybackEnd();

        void onPlaybackStateUpdated(PlaybackStateCompat newState);
    }

    /**
     * The same action set goes out in every state, so controllers are offered play, pause, skip
     * and stop whatever is happening.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_STOP;

    private final Listener listener;
    private final Resources resources;
    private final MetadataRetriever retriever;
    private final PlaybackPolicy policy;
    /**
     * The player reports back to this controller's onPrepared, onCompletion and onError.
     */
    private final AudioPlayer player = new AudioPlayer(this);
    /**
     * Read by the asynchronous callbacks: a value other than BUFFERING means the pending load was
     * abandoned.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /** The queue item the player holds. */
    private MediaSessionCompat.QueueItem playerItem;

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Without extras the queue type is null, and the retriever reports a metadata error
            // without changing the queue; playback starts only through the Runnable once the queue
            // is set.
            retriever.setQueueFromMediaId(extras == null ? null : extras.getString("bundle_key_queue_type"), mediaId,
                    new Runnable() {
                        @Override
                        public void run() {
                            handlePlayRequest();
                        }
                    });
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            // A null error makes the state STOPPED rather than ERROR.
            stopPlayback(null);
        }

        @Override
        public void onSkipToNext() {
            // At either end skipQueuePosition returns false and nothing changes, so skipping does
            // not wrap around.
            if (retriever.skipQueuePosition(1)) {
                handlePlayRequest();
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (retriever.skipQueuePosition(-1)) {
                handlePlayRequest();
            }
        }
    };

    public PlaybackController(Listener listener, Context context, Resources resources,
                              MetadataRetriever retriever, PlaybackPolicy policy) {
        this.listener = listener;
        this.resources = resources;
        this.retriever = retriever;
        this.policy = policy;
        AudioPlayerHelper.attach(this);
    }

    public MediaSessionCompat.Callback getSessionCallback() {
        return sessionCallback;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    /** Plays the queue's current item: resumes it when the player holds it paused, else loads its source. */
    private void handlePlayRequest() {
        final MediaSessionCompat.QueueItem item = retriever.getCurrentMusic();
        if (item == null) {
            return;
        }
        // Resumes only when the player holds this same QueueItem object paused. A load paused
        // while buffering cleared playerItem, so it takes the full load path again.
        if (item == playerItem && state == PlaybackStateCompat.STATE_PAUSED) {
            started();
            return;
        }
        // Resetting the player and clearing playerItem first means an older source still preparing
        // can't later be started as this item.
        player.stop();
        playerItem = null;
        setState(PlaybackStateCompat.STATE_BUFFERING, null);
        retriever.updateMetadata(new MetadataRetriever.MetadataReadyListener() {
            @Override
            public void onMetadataReady(MediaMetadataCompat metadata) {
                // Drops the source if a pause or stop changed the state meanwhile, or if the
                // current item changed; the comparison is by object identity.
                if (state == PlaybackStateCompat.STATE_BUFFERING && retriever.getCurrentMusic() == item) {
                    playerItem = item;
                    player.play(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
                }
            }
        });
    }

    @Override
    public void onPrepared() {
        // A prepare that finishes after a pause or stop is ignored, so the source is loaded but
        // not started.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            started();
        }
    }

    private void started() {
        player.start();
        setState(PlaybackStateCompat.STATE_PLAYING, null);
        listener.onPlaybackStart(playerItem);
        // The policy checks the limits at once and then every second while playing.
        policy.start();
    }

    /** Pauses; an item still loading is loaded again on play. */
    public void pause() {
        // In any other state, such as stopped, none or error, pause changes nothing and tells no
        // one.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                player.pause();
            } else {
                // A source still preparing can't be paused, so the player is reset and playerItem
                // cleared; the next play loads the source again.
                player.stop();
                playerItem = null;
            }
            policy.stop();
            setState(PlaybackStateCompat.STATE_PAUSED, null);
            listener.onPlaybackStop();
        }
    }

    /** Stops playback; with an error message the state shows it. */
    public void stopPlayback(String error) {
        // Unlike stop, release frees the MediaPlayer; AudioPlayer.play creates a new one on the
        // next load.
        player.release();
        playerItem = null;
        policy.stop();
        setState(error == null ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_ERROR, error);
        listener.onPlaybackStop();
    }

    /** Stops playback with the error; null shows the current state without one. */
    public void showError(String error) {
        if (error != null) {
            stopPlayback(error);
        } else {
            // Publishes the same state again, now without an error message.
            setState(state, null);
        }
    }

    @Override
    public void onCompletion() {
        // At an item's end the next one plays; after the last item the listener hears
        // onPlaybackStop from stopPlayback, then onPlaybackEnd.
        if (retriever.skipQueuePosition(1)) {
            handlePlayRequest();
        } else {
            stopPlayback(null);
            listener.onPlaybackEnd();
        }
    }

    @Override
    public void onError(String message) {
        // The player's own message is not shown; the state becomes ERROR with the app's string.
        stopPlayback(resources.getString(R.string.audio_play_error));
    }

    private void setState(int newState, String error) {
        state = newState;
        // Position unknown and speed 1.0, stamped with the current elapsed realtime.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime());
        if (error != null) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error);
        }
        // The retriever's current item can differ from playerItem while a new item loads, and the
        // active id follows the retriever.
        MediaSessionCompat.QueueItem item = retriever.getCurrentMusic();
        if (item != null) {
            builder.setActiveQueueItemId(item.getQueueId());
        }
        listener.onPlaybackStateUpdated(builder.build());
    }
}
