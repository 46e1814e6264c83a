package com.ralbetec.jalnoren.core.service.module.download;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralbetec.jalnoren.android.download.DownloadManager;

/**
 * The download module, set up by the main screen at its start.
 */
public final class DownloadModule {
    private static final DownloadModule INSTANCE = new DownloadModule();

    private DownloadModule() {
    }

    public static DownloadModule getInstance() {
        return INSTANCE;
    }

    /** Makes the downloads ready for use: their records read and their folder made. */
    public void init(FragmentActivity activity, FragmentManager fragmentManager) {
        DownloadManager.getInstance();
    }
}
