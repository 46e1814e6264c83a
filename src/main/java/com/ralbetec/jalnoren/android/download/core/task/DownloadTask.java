package com.ralbetec.jalnoren.android.download.core.task;

import com.ralbetec.jalnoren.core.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One run of a download: fetches the URL over HTTP into the file, telling its listener (on its own
 * thread) that it started, how far it got (at each whole percent) and how it ended. A cancelled
 * task stops reading and tells nothing more.
 */
public class DownloadTask implements Runnable {
    private static final int TIMEOUT = 15000;

    /** A download's state; {@link #value()} is its number (1 and 2 downloading, 5 done). */
    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            return values()[value];
        }
    }

    /** Told of the task's state, bytes fetched and file length (0 while unknown). */
    public interface Listener {
        void onChanged(DownloadTask task, State state, long progress, long length);
    }

    private final String url;
    private final File file;
    private final Listener listener;
    private volatile boolean cancelled;

    public DownloadTask(String url, String path, Listener listener) {
        this.url = url;
        this.file = new File(path);
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        long done = 0;
        long length = 0;
        HttpURLConnection connection = null;
        try {
            listener.onChanged(this, State.STARTED, 0, 0);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            length = Math.max(connection.getContentLength(), 0);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long percent = -1;
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length == 0 || done * 100 / length != percent) {
                        percent = length == 0 ? -1 : done * 100 / length;
                        listener.onChanged(this, State.LOADING, done, length);
                    }
                }
            }
            if (!cancelled && length > 0 && done < length) {
                throw new IOException("ended at " + done + " of " + length + " bytes");
            }
            if (!cancelled) {
                listener.onChanged(this, State.SUCCESS, done, done);
            }
        } catch (IOException e) {
            LogUtil.warn("DownloadTask", url + " failed: " + e);
            listener.onChanged(this, State.FAILURE, done, length);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
