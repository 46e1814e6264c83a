package com.ralbetec.jalnoren.core.util;

import java.io.File;

/**
 * File operations.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
