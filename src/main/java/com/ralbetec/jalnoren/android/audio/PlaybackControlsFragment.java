/*
 * Mini player that mirrors the activity's media controller: syncWithController registers a
 * callback on it and shows the controller's current metadata and state. Each later change arrives
 * through the callback. The play/pause and next buttons send transport controls through the same
 * controller. The view appears only with the first non-null metadata, and the callback is removed
 * when the view is destroyed.
 */
package com.ralbetec.jalnoren.android.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The audio pages' mini player (added to a page as the child fragment tagged "asdd"): the playing
 * audio's title with play/pause and next, following the activity's media controller. It stays
 * hidden while nothing was played.
 */
public class PlaybackControlsFragment extends Fragment {
    private TextView title;
    private ImageView playPause;
    /**
     * Set by syncWithController; both click handlers use it, so the page must sync before the
     * buttons can be used.
     */
    private MediaControllerCompat controller;

    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            showState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            showMetadata(metadata);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_fragment_playback_controls, container, false);
        // Hidden until showMetadata gets non-null metadata; nothing here hides it again.
        view.setVisibility(View.GONE);
        title = view.findViewById(R.id.audio_controls_title);
        playPause = view.findViewById(R.id.audio_controls_play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackStateCompat state = controller.getPlaybackState();
                // Any state other than PLAYING, including a null or buffering state, sends play.
                if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().play();
                }
            }
        });
        view.findViewById(R.id.audio_controls_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.getTransportControls().skipToNext();
            }
        });
        return view;
    }

    /** Follows the activity's current media controller. */
    public void syncWithController() {
        MediaControllerCompat current = MediaControllerCompat.getMediaController(getActivity());
        // Needs the inflated widgets and a controller, so it does nothing without either. Calling
        // it again moves the callback to the current controller, unregistering it from the old one
        // so events are not shown twice.
        if (current == null || getView() == null) {
            return;
        }
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
        controller = current;
        controller.registerCallback(callback);
        // Shows the controller's values at once, since the callback reports only later changes.
        showMetadata(controller.getMetadata());
        showState(controller.getPlaybackState());
    }

    private void showMetadata(MediaMetadataCompat metadata) {
        // Null metadata leaves the visibility and the title as they were.
        if (metadata != null && getView() != null) {
            getView().setVisibility(View.VISIBLE);
            title.setText(metadata.getDescription().getTitle());
        }
    }

    private void showState(PlaybackStateCompat state) {
        // A null state counts as not playing and shows the play icon.
        boolean playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
        if (playPause != null) {
            playPause.setImageResource(playing ? R.drawable.audio_ic_pause : R.drawable.audio_ic_play);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is removed, but the controller field is kept; a new view must call
        // syncWithController again before its buttons work.
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
    }
}
