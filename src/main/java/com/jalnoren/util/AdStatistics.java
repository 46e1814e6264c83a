/*
 * Static helpers for ad slots and download statistics: slot layout params, splitting a type string
 * such as "16_1_画画" into number, category and app name, and forwarding events to UmengTracker.
 * getTypeLevels pads the string so the getters can read index 2 without bounds checks.
 */
package com.jalnoren.util;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.analytics.UmengTracker;

import java.util.Arrays;

/**
 * 广告统计与布局工具
 * <p/>
 * 下载统计的广告类型串以"_"分级：类型号_分类_应用名称，例如"8_大全"、"16_1_画画"
 */
public class AdStatistics {

    /** 按友盟事件（带应用名称）统计的类型号 */
    private static final Integer[] UMENG_TYPES = {3, 4, 16, 17, 18};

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

    /**
     * 类型串的各级，至少三级（缺的为""）
     */
    public static String[] getTypeLevels(String type) {
        // Appending "__" and splitting with limit -1 keeps empty trailing parts: "8_大全" becomes
        // "8_大全__", giving "8", "大全", "", "", so the app name is "".
        return (type + "__").split("_", -1);
    }

    /**
     * 类型号，不是数字时为0（未知）
     */
    public static int getAdType(String type) {
        try {
            // A null type becomes the text "null__", whose first level fails to parse and yields
            // 0.
            return Integer.parseInt(getTypeLevels(type)[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getCategory(String type) {
        return getTypeLevels(type)[1];
    }

    public static String getAppName(String type) {
        return getTypeLevels(type)[2];
    }

    public static boolean isUmengType(String type) {
        // The int is boxed to Integer, so contains compares by value; "16_1_画画" gives 16 and
        // returns true.
        return Arrays.asList(UMENG_TYPES).contains(getAdType(type));
    }

    /**
     * 统计事件，描述是广告类型串
     */
    public static void sendStatistics(String eventKey, String type) {
        UmengTracker.getInstance().sendEvent(eventKey, type);
    }

    /**
     * 统计下载异常：原因和下载地址
     */
    public static void sendErrorStatistics(String eventKey, String url, String reason) {
        UmengTracker.getInstance().reportNestedEvent(eventKey, reason, url);
    }

    /**
     * 其他应用（类型31）安装完成：没有对应的统计事件，只记日志
     */
    public static void handleOtherPackage(String type) {
        LogUtils.logInfo("其他应用安装完成：" + type);
    }
}
