package com.ralbetec.jalnoren.android.audio.state;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ralbetec.jalnoren.android.audio.MusicService;
import com.ralbetec.jalnoren.android.videocore.control.PlayerState;

/**
 * Playing: holds the audio focus. When another app takes it (a call, another player), the state is
 * interrupted; leaving it after an interruption sends the service its pause command.
 */
public class PlayingState extends PlayerState implements AudioManager.OnAudioFocusChangeListener {
    private final Context context;
    private boolean interrupted;

    public PlayingState(Context context) {
        this.context = context;
    }

    @Override
    public void enter() {
        audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void exit() {
        audioManager().abandonAudioFocus(this);
        if (interrupted) {
            interrupted = false;
            context.startService(new Intent(context, MusicService.class).putExtra(MusicService.MUSIC_CMD, MusicService.CMD_PAUSE));
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            interrupted = true;
            interrupt();
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
