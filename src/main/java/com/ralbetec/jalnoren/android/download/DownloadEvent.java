package com.ralbetec.jalnoren.android.download;

/**
 * A download's state or progress changed; posted on the main thread with the download's record.
 */
public class DownloadEvent {
    public final DownloadInfo downloadInfo;

    public DownloadEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
