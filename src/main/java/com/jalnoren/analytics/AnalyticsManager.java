/*
 * Copies the app's debug flag into App.writeDataFile, so App.onCreate must run first.
 */
package com.jalnoren.analytics;

import com.jalnoren.app.App;

/**
 * 统计分析管理
 */
public class AnalyticsManager {

    /**
     * 初始化统计分析：调试时把统计日志写入data.txt
     */
    public static void init() {
        App.writeDataFile = App.get().debug;
    }
}
