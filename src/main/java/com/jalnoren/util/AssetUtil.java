/*
 * Reads a whole asset as UTF-8 text by copying it in 4096-byte chunks into memory, and closes the
 * stream in finally on success or failure.
 */
package com.jalnoren.util;

import com.jalnoren.app.App;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

/**
 * assets读取工具
 */
public class AssetUtil {

    /**
     * 读取assets中的文本文件（UTF-8），失败时返回null
     */
    public static String readFile(String assetPath) {
        InputStream is = null;
        try {
            is = App.get().getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.logError("读取" + assetPath + "失败");
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Null is ignored and a failing close is printed, not thrown, so it can sit in finally without
     * replacing the read's result or error.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
