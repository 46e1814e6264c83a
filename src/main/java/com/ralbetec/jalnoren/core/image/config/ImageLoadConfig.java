package com.ralbetec.jalnoren.core.image.config;

/**
 * How {@link com.ralbetec.jalnoren.core.image.ImageLoader} shows an image: the drawable shown
 * while it loads and the one shown when it fails.
 */
public class ImageLoadConfig {
    private final int placeholder;
    private final int error;

    ImageLoadConfig(Builder builder) {
        placeholder = builder.placeholder;
        error = builder.error;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getError() {
        return error;
    }

    public static class Builder {
        private int placeholder;
        private int error;

        public Builder setPlaceholder(int drawable) {
            placeholder = drawable;
            return this;
        }

        public Builder setError(int drawable) {
            error = drawable;
            return this;
        }

        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
