/*
 * Builds paths on the external storage root, whose returned string ends in "/" so a name can
 * follow directly, and checks for a named file in a directory.
 */
package com.jalnoren.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的应用文件路径
 */
public class ApkFiles {

    /**
     * 外部存储根目录，以"/"结尾
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static boolean fileExists(String dir, String name) {
        return new File(dir, name).exists();
    }
}
