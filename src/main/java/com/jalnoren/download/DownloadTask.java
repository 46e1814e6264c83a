/*
 * Keeps the system DownloadManager passed in; DOWNLOAD_URI is the content URI an observer can
 * register on to hear of this app's download changes.
 */
package com.jalnoren.download;

import android.app.DownloadManager;
import android.net.Uri;

/**
 * 系统下载管理器上的下载任务
 */
public class DownloadTask {

    /** 系统下载管理器中本应用的下载，状态变化时通知观察者 */
    public static final Uri DOWNLOAD_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadTask(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }
}
