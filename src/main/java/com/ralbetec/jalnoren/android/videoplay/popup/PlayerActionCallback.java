package com.ralbetec.jalnoren.android.videoplay.popup;

/**
 * What the player's handlers ask of the page: 0 start, unless the day's watch time is over; 1 the
 * bedtime and 2 the nap time have come; 3 the network has changed.
 */
public interface PlayerActionCallback {

    void onPlayerAction(int action);
}
