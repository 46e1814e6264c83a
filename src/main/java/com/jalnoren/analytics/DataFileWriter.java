/*
 * Keeps one shared writer that deletes or appends to a text file named DATA_FILE_NAME, which
 * serves as a debug log of analytics events. Appends happen only while App.writeDataFile is set,
 * and they run one at a time under the class lock. Deletion builds its path from
 * ApkFiles.getRootPath(), while appends write under the external storage directory.
 */
package com.jalnoren.analytics;

import android.os.Environment;

import com.jalnoren.app.App;
import com.jalnoren.util.ApkFiles;
import com.jalnoren.util.FileUtils;
import com.jalnoren.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 外部数据文件写入器
 */
public class DataFileWriter {

    public static final String DATA_FILE_NAME = "data.txt";

    private static DataFileWriter instance;

    private DataFileWriter() {
    }

    /**
     * The outer null check skips locking once the writer exists. The inner check stops two threads
     * that both saw null from each building a writer.
     */
    public static DataFileWriter getInstance() {
        if (instance == null) {
            synchronized (DataFileWriter.class) {
                if (instance == null) {
                    instance = new DataFileWriter();
                }
            }
        }
        return instance;
    }

    /**
     * 删除data.txt文件
     */
    public void deleteDataFile() {
        try {
            // The file name is joined to the root path with no separator, so the root path must
            // end in one. Any exception from the check or the delete is logged and swallowed.
            if (FileUtils.exists(ApkFiles.getRootPath() + DATA_FILE_NAME)) {
                LogUtils.logError("删除data.txt文件");
                FileUtils.deleteFile(ApkFiles.getRootPath() + DATA_FILE_NAME);
            }
        } catch (Exception e) {
            LogUtils.logError("删除data.txt文件 异常");
        }
    }

    public void appendToFile(String content) {
        if (!App.writeDataFile) {
            return;
        }
        // Locking on the class object makes concurrent appends write whole messages one after
        // another. getInstance uses the same lock.
        synchronized (DataFileWriter.class) {
            FileOutputStream fos = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory(), DATA_FILE_NAME);
                // Append mode adds to the end of an existing file and creates the file if it is
                // missing.
                fos = new FileOutputStream(file, true);
                // getBytes uses the platform default charset. Only IOException is caught, so a
                // null content throws NullPointerException to the caller after the finally block
                // closes the stream.
                fos.write(content.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // fos stays null when opening fails, so close is only tried on a stream that
                // opened.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
