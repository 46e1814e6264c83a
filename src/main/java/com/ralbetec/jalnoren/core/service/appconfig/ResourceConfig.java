package com.ralbetec.jalnoren.core.service.appconfig;

import java.util.List;

/**
 * Images from the server: the splash's background images and their buttons.
 */
public class ResourceConfig {
    private List<Image> launchAdvertBgImage_1440;
    private List<Image> launchAdvertButtonImage_2x;

    public List<Image> getLaunchAdvertBgImage_1440() {
        return launchAdvertBgImage_1440;
    }

    public List<Image> getLaunchAdvertButtonImage_2x() {
        return launchAdvertButtonImage_2x;
    }

    /** One image by its address. */
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
