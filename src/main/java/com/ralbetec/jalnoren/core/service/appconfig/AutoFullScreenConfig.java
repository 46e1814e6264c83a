package com.ralbetec.jalnoren.core.service.appconfig;

/**
 * The player's automatic full screen: on when {@code switchState} is 1, after
 * {@code delaySeconds} of play.
 */
public class AutoFullScreenConfig {
    private int switchState;
    private int delaySeconds;

    public int getSwitchState() {
        return switchState;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }
}
