/*
 * Static helpers around the App singleton. It holds one background thread that runs submitted
 * tasks one at a time in submission order. It also converts dp to px, looks up resources by id or
 * by name, and returns the version name and the system language.
 */
package com.jalnoren.util;

import android.view.View;

import com.jalnoren.app.App;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用信息与界面工具
 */
public class AppInfoUtils {

    /** 后台任务线程 */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 在后台线程按顺序执行
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // is 5.0, cast to 5.
        return (int) (dp * App.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getString(int resId) {
        return App.get().getString(resId);
    }

    public static int getColor(int resId) {
        return App.get().getResources().getColor(resId);
    }

    /**
     * 按名称取资源id，没有时为0
     */
    public static int getResId(String type, String name) {
        return App.get().getResources().getIdentifier(name, type, App.get().getPackageName());
    }

    /**
     * 按名称取字符串资源
     */
    public static String getString(String name) {
        // If no string has that name, getResId gives 0, and getString(0) throws
        // Resources.NotFoundException.
        return App.get().getString(getResId("string", name));
    }

    public static void setBackground(View view, int drawableId) {
        view.setBackgroundResource(drawableId);
    }

    /**
     * 版本名称（清单的versionName），取不到时为""
     */
    public static String getAppVersion() {
        try {
            return App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 系统语言，例如zh、en
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
