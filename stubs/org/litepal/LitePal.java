package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal's entry (the library is not served): keeps the application context that
 * {@link org.litepal.tablemanager.Connector} opens the database with.
 */
public final class LitePal {
    private static Context context;

    private LitePal() {
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
