package com.ralbetec.jalnoren.monitor;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's app monitor (crash reporting). The real one uploads crash reports;
 * this one writes an uncaught exception to the log and hands it on to the previous handler.
 */
public final class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("AppMonitor", "crash in " + thread.getName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
