package com.danikula.videocache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video cache proxy (AndroidVideoCache's HttpProxyCacheServer, in the fork the app
 * uses, which caches under a key of the caller's). The real proxy is a local HTTP server that saves
 * the stream while the player reads it. This one gives the player the cached file of a key when it is whole,
 * else the original URL, and meanwhile saves that URL into the cache folder under the key,
 * telling the key's listeners how much is saved; the file ends in ".download" until it is whole.
 * Saving stops when the key has no listener left.
 */
public class HttpProxyCacheServer {
    private static final String TEMP = ".download";
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Map<String, Thread> savers = new HashMap<>();

    public HttpProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Where the player is to read the key's URL from: the whole cached file, else the URL itself. */
    public synchronized String getProxyUrl(String key, String url) {
        File file = new File(cacheDir, key);
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        if (!savers.containsKey(key)) {
            Thread saver = new Thread(() -> save(key, url), "video-cache-" + key);
            savers.put(key, saver);
            saver.start();
        }
        return url;
    }

    /** Tells the listener how much of the key's URL is saved. */
    public synchronized void registerCacheListener(CacheListener listener, String key, String url) {
        List<CacheListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            listeners.put(key, keyListeners);
        }
        if (!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
    }

    /** The listener hears of no key any more. */
    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (Map.Entry<String, List<CacheListener>> entry : listeners.entrySet()) {
            entry.getValue().remove(listener);
            Thread saver = savers.get(entry.getKey());
            if (entry.getValue().isEmpty() && saver != null) {
                saver.interrupt();
            }
        }
    }

    /** The cached file is in use: it becomes the last used. */
    public void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    private void save(String key, String url) {
        File temp = new File(cacheDir, key + TEMP);
        File file = new File(cacheDir, key);
        boolean whole = false;
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            long saved = 0;
            int told = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("no listener left");
                    }
                    out.write(buffer, 0, n);
                    saved += n;
                    int percent = length > 0 ? (int) (saved * 100 / length) : 0;
                    if (percent != told && percent < 100) {
                        told = percent;
                        tell(key, temp, url, percent);
                    }
                }
            }
            whole = (length < 0 || saved == length) && temp.renameTo(file);
        } catch (IOException e) {
            temp.delete();
        } finally {
            synchronized (this) {
                savers.remove(key);
            }
        }
        if (whole) {
            tell(key, file, url, 100);
        }
    }

    private void tell(String key, File cacheFile, String url, int percent) {
        mainHandler.post(() -> {
            List<CacheListener> keyListeners;
            synchronized (this) {
                keyListeners = listeners.containsKey(key) ? new ArrayList<>(listeners.get(key)) : new ArrayList<CacheListener>();
            }
            for (CacheListener listener : keyListeners) {
                listener.onCacheAvailable(cacheFile, url, Uri.fromFile(cacheFile).toString(), percent);
            }
        });
    }
}
