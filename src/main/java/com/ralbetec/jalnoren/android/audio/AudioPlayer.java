package com.ralbetec.jalnoren.android.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one audio source (a URL or a file path) with Android's {@link MediaPlayer}: it prepares
 * the source in the background and tells its callback when it is ready, has ended or failed.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** Told what the player did. */
    public interface Callback {
        void onPrepared();

        void onCompletion();

        void onError(String message);
    }

    private final Callback callback;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Callback callback) {
        this.callback = callback;
    }

    /** Loads the source in place of the current one; {@link Callback#onPrepared()} follows. */
    public void play(String source) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        callback.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError("MediaPlayer error " + what + "/" + extra);
        return true;
    }
}
