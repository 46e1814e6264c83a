package com.ralbetec.jalnoren.android.videoplay.param;

import android.app.Activity;
import android.view.Window;

/**
 * What a popup shows: the page, its layout and size, whether it takes the keys (Back closes it)
 * and whether a tap outside closes it, and the page's window, whose system bars it keeps.
 */
public class PopupContentView {
    private final Activity activity;
    private final int layoutRes;
    private final int width;
    private final int height;
    private final boolean focusable;
    private final boolean outsideTouchable;
    private final Window window;

    public PopupContentView(Activity activity, int layoutRes, int width, int height, boolean focusable,
                            boolean outsideTouchable, Window window) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.width = width;
        this.height = height;
        this.focusable = focusable;
        this.outsideTouchable = outsideTouchable;
        this.window = window;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public Window getWindow() {
        return window;
    }
}
