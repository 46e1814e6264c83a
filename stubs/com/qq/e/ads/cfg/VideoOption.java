package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's video options of an ad. The stand-in's ads are
 * still placeholders, so the options are only kept.
 */
public class VideoOption {
    private final boolean autoPlayMuted;

    private VideoOption(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(autoPlayMuted);
        }
    }
}
