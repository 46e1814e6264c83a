/*
 * Tells whether an asset path can be opened, closing the stream at once; any failure to open
 * counts as absent.
 */
package com.jalnoren.util;

import android.content.Context;

import java.io.InputStream;

/**
 * 资源文件工具
 */
public class FileUtil {

    /**
     * assets中是否有该文件
     */
    public static boolean assetExists(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
