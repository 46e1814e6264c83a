/*
 * Builds the app's storage directory paths once, at class load, from ApkFiles.getRootPath() joined
 * with the package-named directory; each subfolder is appended without a trailing slash.
 */
package com.jalnoren.app;

import com.jalnoren.util.ApkFiles;

/**
 * 文件保存路径（目录，不以"/"结尾）
 */
public class AppConstants {

    /** 外部存储上的应用目录 */
    public static final String SAVE_PATH = ApkFiles.getRootPath() + "com.ralbetec.jalnoren";
    /** 外部存储不可用时，应用的内部目录 */
    public static final String SECONDARY_SAVE_PATH = "/data/data/com.ralbetec.jalnoren/files";
    /** 下载的apk（与ApkDownloader的目录相同） */
    public static final String APK_PATH = SAVE_PATH + "/apks";
    public static final String PNG_PATH = SAVE_PATH + "/png";
}
