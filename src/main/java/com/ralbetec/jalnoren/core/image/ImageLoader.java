/*
 * Keeps one shared instance that passes a URL and the config's placeholder and error drawables to
 * Picasso, which loads the image into the view.
 */
package com.ralbetec.jalnoren.core.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.ralbetec.jalnoren.core.image.config.ImageLoadConfig;
import com.squareup.picasso.Picasso;

/**
 * Loads images from the network into views (Picasso).
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView view, String url, ImageLoadConfig config) {
        // An empty URL is turned into null, because Picasso refuses an empty path but accepts
        // null.
        Picasso.with(view.getContext()).load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(config.getPlaceholder()).error(config.getError()).into(view);
    }
}
