/*
 * A SurfaceView subclass with no behaviour of its own, giving the two constructors used from code
 * and from layout inflation.
 */
package com.ralbetec.jalnoren.android.videocore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a {@link com.ralbetec.jalnoren.android.videocore.control.VideoPlayer} shows its
 * video on.
 */
public class SimpleExoPlayerView extends SurfaceView {

    /**
     * Used when the view is built in code.
     */
    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; attrs holds that layout's attributes.
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
