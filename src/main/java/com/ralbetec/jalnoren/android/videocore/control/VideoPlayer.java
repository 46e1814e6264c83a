/*
 * Wraps one MediaPlayer at a time. play builds a fresh player for each source and prepares it
 * asynchronously, and onPrepared, onCompletion and onError drive the state. changeState reports
 * that state to the event listener and then to the handlers. The prepared flag guards the calls
 * that need a prepared player, and releaseMediaPlayer resets it along with the held seek and the
 * ticker. A connectivity receiver forwards network changes until release.
 */
package com.ralbetec.jalnoren.android.videocore.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;

import com.ralbetec.jalnoren.android.videocore.error.PlayerError;
import com.ralbetec.jalnoren.android.videocore.widget.SimpleExoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video source at a time (a file path or a URL) on Android's MediaPlayer, onto an
 * attached {@link SimpleExoPlayerView}. States: 1 idle, 2 buffering, 3 ready, 4 ended. Whether
 * the player should play once it is ready is kept apart from the state: a new player is paused,
 * {@link #start()} and {@link #pause()} switch it, and {@link #stop()} keeps it. Events come on the
 * main thread.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final Context context;
    /**
     * Ticks and deferred play errors run on the main looper, whatever thread made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerHandler> handlers = new ArrayList<>();
    private PlayerHandler networkHandler;
    private OnPlayerEventListener eventListener;
    private OnNetConnectStateChangeListener netStateListener;
    private SimpleExoPlayerView playerView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until the next releaseMediaPlayer; while false, position and duration
     * read 0 and seeks are held.
     */
    private boolean prepared;
    private boolean network;
    /**
     * False for a new player and written only by start and pause, so play, stop and errors keep
     * it.
     */
    private boolean playWhenReady;
    private int playState = STATE_IDLE;
    /**
     * -1 means no held seek; onPrepared applies and clears it, and each release drops it.
     */
    private long pendingSeek = -1;
    /**
     * This app's received-byte count at the previous tick, or -1 when TrafficStats can't report
     * it.
     */
    private long lastRxBytes = -1;

    /** Each second of playing: tells the handlers, and measures a network source's speed. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick loop; startMediaPlayer begins a new one.
            if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) {
                return;
            }
            long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
            if (network && rxBytes != TrafficStats.UNSUPPORTED && lastRxBytes >= 0 && eventListener != null) {
                // Bytes since the last tick, over about one second, in kB. Example: 5,242,880 then
                // 5,345,280 bytes gives 102,400 / 1024 = 100 kB/s. The count covers all of this
                // app's traffic, not only the video.
                eventListener.onNetSpeed((rxBytes - lastRxBytes) / 1024.0);
            }
            lastRxBytes = rxBytes;
            for (PlayerHandler playerHandler : handlers) {
                playerHandler.onPlaying(getCurrentPosition());
            }
            handler.postDelayed(this, 1000L);
        }
    };

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION replays the last sticky broadcast at once;
            // skipping it means only later changes are reported.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (netStateListener != null) {
                netStateListener.onNetStateChanged();
            }
            if (networkHandler != null) {
                networkHandler.onNetStateChanged();
            }
        }
    };

    public VideoPlayer(Context context) {
        // The receiver is registered on the application context here and stays registered until
        // release.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isViewAttached() {
        return playerView != null;
    }

    public void attachView(SimpleExoPlayerView view) {
        playerView = view;
        // surfaceCreated later hands this player the holder once the surface exists.
        view.getHolder().addCallback(this);
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        eventListener = listener;
    }

    public void setOnNetConnectStateChangeListener(OnNetConnectStateChangeListener listener) {
        netStateListener = listener;
    }

    public void addHandlers(PlayerHandler playerHandler) {
        handlers.add(playerHandler);
    }

    /** The handler told of network changes. */
    public void setNetworkHandler(PlayerHandler playerHandler) {
        networkHandler = playerHandler;
    }

    /** Loads a source in place of the current one; it plays once ready unless the player is paused. */
    public void play(String source) {
        releaseMediaPlayer();
        // Only http and https URLs count as network sources for speed reports; a file path does
        // not.
        network = source.startsWith("http://") || source.startsWith("https://");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // told as the media player tells its errors: after this call
            final MediaPlayer failed = mediaPlayer;
            handler.post(() -> {
                // Skipped when play or stop has since replaced or released this MediaPlayer, so an
                // old failure cannot idle a newer source.
                if (mediaPlayer == failed) {
                    onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            });
        }
        // Buffering is reported even when loading threw; the posted error then moves the player to
        // idle.
        changeState(STATE_BUFFERING);
    }

    /** Plays (once ready); a paused player tells its state again as it starts. */
    public void start() {
        // Examples: paused and ready (3) but not playing, it starts the MediaPlayer and reports 3
        // again. Paused while buffering, it reports 2 again and onPrepared starts it. Already
        // playing, nothing is reported. Ended (4), nothing starts and nothing is reported.
        boolean wasPaused = !playWhenReady;
        playWhenReady = true;
        if (prepared && playState == STATE_READY && !mediaPlayer.isPlaying()) {
            startMediaPlayer();
            changeState(STATE_READY);
        } else if (wasPaused && playState != STATE_ENDED) {
            changeState(playState);
        }
    }

    public void pause() {
        playWhenReady = false;
        // No progress ticks while paused; startMediaPlayer posts the ticker again.
        handler.removeCallbacks(ticker);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Drops the source; the player is idle and keeps whether it should play. */
    public void stop() {
        releaseMediaPlayer();
        if (playState != STATE_IDLE) {
            changeState(STATE_IDLE);
        }
    }

    public void release() {
        stop();
        try {
            context.unregisterReceiver(netReceiver);
        } catch (IllegalArgumentException e) {
            // already released
        }
        if (playerView != null) {
            playerView.getHolder().removeCallback(this);
            playerView = null;
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingSeek = position;
        }
    }

    /** Playing, or about to play as soon as the source is ready. */
    public boolean isPlaying() {
        // Example: start then play(url) reads true while buffering; after pause, ended or an error
        // it reads false.
        return playWhenReady && (playState == STATE_BUFFERING || playState == STATE_READY);
    }

    /** Not to play: true for a new player and after {@link #pause()}. */
    public boolean isPaused() {
        return !playWhenReady;
    }

    public int getPlayState() {
        return playState;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0L;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeek >= 0) {
            // A seek asked for before preparing lands here, before the state turns ready.
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        if (eventListener != null) {
            eventListener.onTracksChanged();
        }
        changeState(STATE_READY);
        // Starts only the current MediaPlayer, and only if start was called and not undone by
        // pause.
        if (playWhenReady && mediaPlayer == mp && !mp.isPlaying()) {
            startMediaPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        // From ended, start does not restart; a new play call is needed.
        changeState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseMediaPlayer();
        // Set directly, so listeners get the error but no idle state change.
        playState = STATE_IDLE;
        PlayerError error = new PlayerError(what, extra);
        if (eventListener != null) {
            eventListener.onPlayError(what, error);
        }
        for (PlayerHandler playerHandler : handlers) {
            playerHandler.onPlayError(error);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Detaches the display so the player holds no destroyed surface; surfaceCreated attaches
        // the next one.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private void startMediaPlayer() {
        mediaPlayer.start();
        lastRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        // Removing first keeps a single tick loop if start runs twice.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000L);
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacks(ticker);
        prepared = false;
        pendingSeek = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reports to the event listener, then to each handler in the order added, even when the state
     * is unchanged; start relies on that to repeat the state.
     */
    private void changeState(int state) {
        playState = state;
        if (eventListener != null) {
            eventListener.onPlayStateChanged(state);
        }
        for (PlayerHandler playerHandler : handlers) {
            playerHandler.onPlayStateChanged(state);
        }
    }
}
