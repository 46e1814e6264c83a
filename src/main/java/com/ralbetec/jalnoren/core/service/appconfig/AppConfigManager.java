package com.ralbetec.jalnoren.core.service.appconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbetec.jalnoren.core.BaseApplication;
import com.ralbetec.jalnoren.core.util.JsonUtil;

/**
 * The app configuration last received from the server. It is stored, so the next start (the
 * splash) has it before the new one arrives.
 */
public final class AppConfigManager {
    private static AppConfigManager instance;
    private SharedPreferences prefs;
    private AppConfigBean appConfig;

    private AppConfigManager() {
        load();
    }

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** Reads the stored configuration. */
    public void load() {
        prefs = BaseApplication.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
        appConfig = JsonUtil.fromJson(prefs.getString("config", null), AppConfigBean.class);
    }

    public AppConfigBean getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigBean config) {
        appConfig = config;
        prefs.edit().putString("config", JsonUtil.toJson(config)).apply();
    }

    /** The server's ad switch is on. */
    public boolean isAdConfigEnabled() {
        return appConfig != null && appConfig.getAdConfig() != null && appConfig.getAdConfig().switchState == 1;
    }

    public boolean isOtherConfigEnabled() {
        return appConfig != null && appConfig.getOtherConfig() != null && appConfig.getOtherConfig().switchState == 1;
    }

    public boolean hasResourceConfig() {
        return appConfig != null && appConfig.getResourceConfig() != null;
    }
}
