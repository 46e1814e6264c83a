package com.ralbetec.jalnoren.core;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the apps built on this framework. It keeps the application context that the
 * framework's services and utilities use when they are called without one.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
