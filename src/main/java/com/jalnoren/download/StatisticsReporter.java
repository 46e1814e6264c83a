/*
 * Eagerly created singleton whose only work is logging the added package's name through
 * LogUtils.logInfo.
 */
package com.jalnoren.download;

import com.jalnoren.util.LogUtils;

/**
 * 安装统计：记录游戏运行时新安装的应用
 */
public class StatisticsReporter {

    private static final StatisticsReporter instance = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return instance;
    }

    public void onPackageAdded(String packageName) {
        LogUtils.logInfo("安装了" + packageName);
    }
}
