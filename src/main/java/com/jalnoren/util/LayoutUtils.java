/*
 * Sizes views from values held on App. Two methods apply fixed frame sizes and margins, and the
 * rest multiply design-unit sizes and margins by App.get().scale and set the results as pixels.
 * The convenience overloads pass zeros to applyRelativeLayout or applyLinearLayout. Each method
 * casts the view's current layout params, so those params must be null or of the class the method
 * uses. New params are created only when there are none.
 */
package com.jalnoren.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.app.App;

/**
 * 应用布局。
 */
public class LayoutUtils {

    /**
     * 设置全局布局大小
     */
    public static void applyFullLayout(View view) {
        // A view with no params gets zero-size params, which the lines below fill in;
        // setLayoutParams then attaches them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        // Height comes from sideFrameHeight and width from frameWidth. Both sides get
        // sideFrameWidth as horizontal margin and frameHeight as vertical margin, so frameHeight
        // 10 gives 10 at top and at bottom.
        layoutParams.height = App.get().sideFrameHeight;
        layoutParams.width = App.get().frameWidth;
        layoutParams.setMargins(App.get().sideFrameWidth, App.get().frameHeight, App.get().sideFrameWidth, App.get().frameHeight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置上方布局大小
     */
    public static void applyTopLayout(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.height = App.get().sideFrameHeight;
        layoutParams.width = App.get().frameWidth;
        // Double vertical margin at top and none at bottom: frameHeight 10 gives top 20, bottom
        // 0.
        layoutParams.setMargins(App.get().sideFrameWidth, App.get().frameHeight * 2, App.get().sideFrameWidth, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置View按比例缩放大小。
     */
    public static void applyRelativeSize(View view, float width, float height) {
        // The zero margins are still applied, so any existing margins on the view are reset to 0.
        applyRelativeLayout(view, width, height, 0, 0, 0, 0);
    }

    public static void applyRelativeSizeLeft(View view, float width, float height, float left) {
        applyRelativeLayout(view, width, height, left, 0, 0, 0);
    }

    public static void applyRelativeSizeTopLeft(View view, float width, float height, float left, float top) {
        applyRelativeLayout(view, width, height, left, top, 0, 0);
    }

    /**
     * The bottom margin is always set to 0 here.
     */
    public static void applyRelativeSizeTopLeftRight(View view, float width, float height, float left, float top, float right) {
        applyRelativeLayout(view, width, height, left, top, right, 0);
    }

    /**
     * 设置View按比例缩放大小和边界。
     */
    public static void applyRelativeLayout(View view, float width, float height, float left, float top, float right, float bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        // A width or height of 0 keeps the existing value, so 0 means unchanged, not 0px. Margins
        // are always overwritten, zeros included. Each value is multiplied by App.get().scale and
        // truncated: 2.5 with scale 1.5 gives 3.
        if (width != 0) {
            layoutParams.width = (int) (width * App.get().scale);
        }
        if (height != 0) {
            layoutParams.height = (int) (height * App.get().scale);
        }
        layoutParams.setMargins((int) (left * App.get().scale), (int) (top * App.get().scale),
                (int) (right * App.get().scale), (int) (bottom * App.get().scale));
        view.setLayoutParams(layoutParams);
    }

    /**********************************************
     * 使用线性布局。
     ********************************************/
    public static void applyLinearSize(View view, float width, float height) {
        applyLinearLayout(view, width, height, 0, 0, 0, 0);
    }

    public static void applyLinearLayout(View view, float width, float height, float left, float top, float right, float bottom) {
        // Same rules as applyRelativeLayout for LinearLayout params: a zero width or height keeps
        // the current value, and margins are always replaced. For example, width 100 at scale 0.75
        // gives 75px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(0, 0);
        }
        if (width != 0) {
            layoutParams.width = (int) (width * App.get().scale);
        }
        if (height != 0) {
            layoutParams.height = (int) (height * App.get().scale);
        }
        layoutParams.setMargins((int) (left * App.get().scale), (int) (top * App.get().scale),
                (int) (right * App.get().scale), (int) (bottom * App.get().scale));
        view.setLayoutParams(layoutParams);
    }

    public static void applyTextSize(TextView textView, int size) {
        // The result is set in pixels: size 20 with scale 1.5 gives 30px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * App.get().scale);
    }

}
