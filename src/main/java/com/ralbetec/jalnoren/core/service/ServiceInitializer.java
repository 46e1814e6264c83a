package com.ralbetec.jalnoren.core.service;

import android.app.Application;

import com.ralbetec.jalnoren.core.service.appconfig.AppConfigManager;
import com.ralbetec.jalnoren.core.service.setting.SettingManager;

/**
 * Starts the framework's services for the application: binds the stored settings and reads the
 * last app configuration.
 */
public final class ServiceInitializer {

    private ServiceInitializer() {
    }

    public static void init(Application application) {
        SettingManager.getInstance().load();
        AppConfigManager.getInstance().load();
    }
}
