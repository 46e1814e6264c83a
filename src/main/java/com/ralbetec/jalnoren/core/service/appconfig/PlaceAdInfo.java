package com.ralbetec.jalnoren.core.service.appconfig;

/**
 * One ad platform of a slot, with its share of the slot's requests ({@code showpercent}) and its
 * times in seconds.
 */
public class PlaceAdInfo {
    private int showpercent;
    private int duration;
    private int intervalDuration;
    private int animationDuration;
    private int animation;
    private String arg1;
    private String arg2;
    private String arg3;
    private int adType;

    public int getShowpercent() {
        return showpercent;
    }

    public int getDuration() {
        return duration;
    }

    public int getIntervalDuration() {
        return intervalDuration;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getAnimation() {
        return animation;
    }

    public String getArg1() {
        return arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public int getAdType() {
        return adType;
    }
}
