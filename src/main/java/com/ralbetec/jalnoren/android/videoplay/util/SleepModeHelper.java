package com.ralbetec.jalnoren.android.videoplay.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralbetec.jalnoren.android.videoplay.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * The voice prompts of the parent's modes: no network, play error, bedtime, nap time, watch time
 * over. One prompt plays at a time; the player page's prompts ({@link #show}) play once until
 * {@link #reset()}.
 */
public final class SleepModeHelper {

    /** A mode and its prompt. */
    public enum SleepMode {
        NO_NET(R.raw.video_prompt_no_net),
        ERROR(R.raw.video_prompt_error),
        SLEEP_NIGHT(R.raw.video_prompt_sleep_night),
        SLEEP_DAY(R.raw.video_prompt_sleep_day),
        WATCH_TIME_AUDIO(R.raw.video_prompt_watch_time);

        final int prompt;

        SleepMode(int prompt) {
            this.prompt = prompt;
        }
    }

    private static final Set<SleepMode> SHOWN = EnumSet.noneOf(SleepMode.class);
    private static MediaPlayer player;

    private SleepModeHelper() {
    }

    /** Plays the mode's prompt unless it has played since the last {@link #reset()}. */
    public static void show(Context context, SleepMode mode) {
        if (SHOWN.add(mode)) {
            start(context, mode);
        }
    }

    /** Stops the prompt; each prompt may play once more. */
    public static void reset() {
        SHOWN.clear();
        stop();
    }

    /** Plays the mode's prompt in place of the one playing. */
    public static void start(Context context, SleepMode mode) {
        stop();
        player = MediaPlayer.create(context.getApplicationContext(), mode.prompt);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.start();
        }
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
