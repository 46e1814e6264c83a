/*
 * Clips every draw to a rounded rectangle the size of the view before ImageView paints the image.
 */
package com.ralbetec.jalnoren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralbetec.jalnoren.core.util.DensityUtil;

/**
 * An image with rounded corners (8dp).
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 8dp radius is converted to pixels on each draw, from the screen's density.
        float radius = DensityUtil.dp2px(8);
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, because that call paints the image that the
        // clip shapes.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
