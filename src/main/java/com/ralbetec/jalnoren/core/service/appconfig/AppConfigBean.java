package com.ralbetec.jalnoren.core.service.appconfig;

import java.util.List;

/**
 * The app's configuration from the server: ad slots, other switches and launch images.
 */
public class AppConfigBean {
    private AdConfig adConfig;
    private OtherConfig otherConfig;
    private ResourceConfig resourceConfig;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public OtherConfig getOtherConfig() {
        return otherConfig;
    }

    public ResourceConfig getResourceConfig() {
        return resourceConfig;
    }

    /** The ad switch (1 = on) and the ad slots. */
    public static class AdConfig {
        int switchState;
        private List<AdConfigItem> adList;

        public List<AdConfigItem> getAdList() {
            return adList;
        }
    }

    /** The switch (1 = on) of the other settings, and the automatic full screen. */
    public static class OtherConfig {
        int switchState;
        private AutoFullScreenConfig autoFullScreenConfig;

        public AutoFullScreenConfig getAutoFullScreenConfig() {
            return autoFullScreenConfig;
        }
    }
}
