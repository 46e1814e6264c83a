/*
 * A MediaPlayer that also carries a slot index, a sound name and a paused flag set by its owner.
 * It adds no playback logic of its own.
 */
package com.jalnoren.util;

import android.media.MediaPlayer;

/**
 * SoundManager的播放器：带索引、声音名称和是否被暂停
 */
public class PlayerWrapper extends MediaPlayer {

    private int index;
    private String soundName;
    /** 由pauseSound/pauseAll暂停（onPause暂停的不算） */
    private boolean paused;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
