package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for Umeng's share API entry. The real one binds the share SDK to the application; here
 * it only keeps the application context.
 */
public final class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }
}
