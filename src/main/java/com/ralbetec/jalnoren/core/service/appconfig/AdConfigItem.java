package com.ralbetec.jalnoren.core.service.appconfig;

import java.util.List;

/**
 * One ad slot of the app configuration ("lunchAD", "banner1", "ant1", ...). Durations are in
 * seconds; {@code supportNetList} lists the network types (see NetworkUtil) the slot loads on,
 * comma-separated, empty for all; {@code arg1..arg3} are the ad platform's ids.
 */
public class AdConfigItem extends PlaceAdInfo {
    private int placeId;
    private String adCode;
    private int delayDuration;
    private List<PlaceAdInfo> placeAdInfoList;
    private String supportNetList;
    private int firstShowInterval;
    private int picIsSkip;

    /** The ad server's id of the slot's place (the splash asks by it). */
    public int getPlaceId() {
        return placeId;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getDelayDuration() {
        return delayDuration;
    }

    public List<PlaceAdInfo> getPlaceAdInfoList() {
        return placeAdInfoList;
    }

    public String getSupportNetList() {
        return supportNetList;
    }

    public int getFirstShowInterval() {
        return firstShowInterval;
    }

    public int getPicIsSkip() {
        return picIsSkip;
    }
}
