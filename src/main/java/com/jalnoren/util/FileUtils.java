/*
 * Thin wrappers over java.io.File; the results of delete and mkdirs are dropped, so callers get no
 * failure signal.
 */
package com.jalnoren.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }
}
