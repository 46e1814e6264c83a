/*
 * Shows toasts through the application context. The two short forms use the standard Toast layout,
 * with LENGTH_SHORT as the default duration. The styled form builds its own rounded, white-text
 * view and places it by gravity and pixel offsets.
 */
package com.ralbetec.jalnoren.core.service.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.jalnoren.core.util.DensityUtil;

/**
 * Short messages at the bottom of the screen, and placed, coloured ones.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    /** A toast with a rounded background of the given colour, at the given place. */
    public static void show(Context context, String msg, int duration, int bgColor, int gravity, int xOffset, int yOffset) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        // Padding is 10 dp at the sides and half that at the top and bottom, and the same value is
        // the corner radius. For example, if 10 dp is 30 px, the padding is 30 px and 15 px and
        // the radius is 30 px.
        int padding = DensityUtil.dp2px(10);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        background.setCornerRadius(padding);
        text.setBackground(background);
        // The view above is built with the given context, while the toast takes the application
        // context. setView replaces the standard layout, so it has to come before show.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(text);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
