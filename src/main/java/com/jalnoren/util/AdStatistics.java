package com.jalnoren.util;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 广告统计与布局工具
 */
public class AdStatistics {

    /**
     * 广告位的布局参数，position是广告位的Gravity
     */
    public static ViewGroup.LayoutParams getLayoutParams(int position) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position);
    }

    /**
     * 服务器未下发banner类型时的默认类型：0（未知）
     */
    public static int getAdCount() {
        return 0;
    }
}
