package com.ralbetec.jalnoren.core.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the storage that downloads are saved to, in bytes.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static long getAvailableSize() {
        return stat().getAvailableBytes();
    }

    public static long getTotalSize() {
        return stat().getTotalBytes();
    }

    private static StatFs stat() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }
}
