/*
 * Classifies file paths as app-private data, storage or other, and builds save, APK and PNG paths
 * from AppConstants, choosing the save root from a flag on the App singleton.
 */
package com.jalnoren.util;

import android.os.Environment;

import com.jalnoren.app.App;
import com.jalnoren.app.AppConstants;

import org.apache.commons.lang.StringUtils;

/**
 * 有关路径的工具类
 */

public class PathUtil {

    public static final int TYPE_STORAGE = 17;
    public static final int TYPE_DATA = 18;
    public static final int TYPE_OTHER = 19;

    /**
     * 获取路径类型
     */
    public static int getPathType(String path) {
        String dataPath = Environment.getDataDirectory().getAbsolutePath();
        String dataCachePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // StringUtils.split drops empty tokens, so "/data/data/pkg" yields ["data","data","pkg"]
        // and matches the first test.
        String[] pathParts = StringUtils.split(path, "/");
        if(pathParts.length > 1 && "data".equals(pathParts[0]) && "data".equals(pathParts[1])){
            return TYPE_DATA;
        }else if(path.contains(dataPath) || path.contains(dataCachePath) || path.contains(storagePath)){
            return TYPE_STORAGE;
        }else{
            return TYPE_OTHER;
        }
    }

    /**
     * 获取保存路径
     */
    public static String getSavePath(){
        if(App.get().useSecondaryPath){
            return AppConstants.SECONDARY_SAVE_PATH;
        }else{
            return AppConstants.SAVE_PATH;
        }
    }

    /**
     * 获取Apk文件的路径
     */
    public static String getApkPath(String name) {
        // For name "game" this gives APK_PATH + "/game.apk"; a name already ending in .apk gets
        // the extension twice.
        return AppConstants.APK_PATH + "/" + name + ".apk";
    }

    /**
     * 获取Png图片的路径
     */
    public static String getPngPath(String name) {
        return AppConstants.PNG_PATH + "/" + name + ".png";
    }
}
