package com.ralbetec.jalnoren.android.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralbetec.jalnoren.android.download.core.task.DownloadTask;
import com.ralbetec.jalnoren.android.download.core.task.DownloadTask.State;
import com.ralbetec.jalnoren.core.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The downloads of the running application: their records (read from the database once, kept there
 * on each change of state, oldest first), and their files in the app's external storage
 * ({@code download/video/}, {@code download/audio/}). Downloads run one at a time, in the order
 * they were started; each change of a download's state or progress is posted as a
 * {@link DownloadEvent} on the main thread. Start, stop and delete on the main thread. A download
 * that was waiting or running when the app ended is stopped.
 */
public final class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final List<DownloadInfo> infos;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Told that a download failed. */
    public interface Callback {
        void onFailed(String hint);
    }

    private DownloadManager(Context context) {
        this.context = context;
        getDownloadDir().mkdirs();
        infos = DataSupport.order("id").find(DownloadInfo.class);
        for (DownloadInfo info : infos) {
            if (info.state < State.FAILURE.value()) {
                info.state = State.CANCELLED.value();
                info.save();
            }
        }
    }

    public static synchronized DownloadManager getInstance() {
        Context context = BaseApplication.getContext();
        if (instance == null || instance.context != context) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** The download of the video or audio with this id, or null. */
    public synchronized DownloadInfo getDownloadInfo(String id) {
        for (DownloadInfo info : infos) {
            if (info.sourceId.equals(id)) {
                return info;
            }
        }
        return null;
    }

    /** The downloads of the type, the last started last. */
    public synchronized List<DownloadInfo> getDownloadInfoList(DownloadInfo.Type type) {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : infos) {
            if (info.getType() == type) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Starts the download, or starts a stopped or failed one again from its beginning; a new record
     * takes the place of an earlier download of its video or audio. The callback hears its failure.
     */
    public synchronized void startDownload(final DownloadInfo info, final Callback callback) {
        if (info.task != null) {
            return;
        }
        if (info.fileSavePath == null) {
            info.fileSavePath = fileFor(info, Uri.parse(info.url).getLastPathSegment()).getPath();
        }
        replace(info);
        info.task = new DownloadTask(info.url, info.fileSavePath, new DownloadTask.Listener() {
            @Override
            public void onChanged(final DownloadTask task, final State state, final long progress, final long length) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskChanged(info, task, state, progress, length, callback);
                    }
                });
            }
        });
        change(info, State.WAITING, 0, info.fileLength);
        executor.execute(info.task);
    }

    /** Stops the download if it is waiting or running. */
    public synchronized void stopDownload(String id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null && info.task != null) {
            info.task.cancel();
            info.task = null;
            change(info, State.CANCELLED, info.progress, info.fileLength);
        }
    }

    /** Stops the download and deletes its record and file. */
    public synchronized void deleteDownload(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.task != null) {
            info.task.cancel();
            info.task = null;
        }
        infos.remove(info);
        info.delete();
        new File(info.fileSavePath).delete();
    }

    /**
     * Moves a finished file (such as a cached video) into the downloads as the record's file, a
     * finished download in place of an earlier one of its video or audio. False when it cannot be
     * moved; the record is then not kept.
     */
    public synchronized boolean addDownload(DownloadInfo info, File file) {
        File target = fileFor(info, file.getName());
        info.fileSavePath = target.getPath();
        replace(info);
        target.getParentFile().mkdirs();
        if (!file.renameTo(target) && !copy(file, target)) {
            deleteDownload(info);
            return false;
        }
        info.state = State.SUCCESS.value();
        info.progress = info.fileLength = target.length();
        info.save();
        return true;
    }

    private File getDownloadDir() {
        return context.getExternalFilesDir("download");
    }

    private File fileFor(DownloadInfo info, String name) {
        return new File(getDownloadDir(), info.getType().name().toLowerCase() + "/" + name);
    }

    /** Keeps the record, deleting an earlier download of its video or audio. */
    private void replace(DownloadInfo info) {
        if (infos.contains(info)) {
            return;
        }
        for (DownloadInfo known : new ArrayList<>(infos)) {
            if (known.sourceId.equals(info.sourceId) && known.getType() == info.getType()) {
                deleteDownload(known);
            }
        }
        infos.add(info);
        info.save();
    }

    /** Takes a change of a run that is still the download's own (not stopped or replaced). */
    private synchronized void onTaskChanged(DownloadInfo info, DownloadTask task, State state, long progress,
                                            long length, Callback callback) {
        if (info.task != task || task.isCancelled()) {
            return;
        }
        if (state == State.SUCCESS || state == State.FAILURE) {
            info.task = null;
        }
        change(info, state, progress, length);
        if (state == State.FAILURE && callback != null) {
            callback.onFailed("下载失败");
        }
    }

    private void change(DownloadInfo info, State state, long progress, long length) {
        boolean stateChanged = info.state != state.value();
        info.state = state.value();
        info.progress = progress;
        info.fileLength = length;
        if (stateChanged) {
            info.save();
        }
        EventBus.getDefault().post(new DownloadEvent(info));
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            to.delete();
            return false;
        }
        return from.delete();
    }
}
