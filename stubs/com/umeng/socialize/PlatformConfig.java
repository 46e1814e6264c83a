package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's share platform keys: keeps the id and secret given for each platform.
 */
public final class PlatformConfig {
    static final Map<String, String[]> KEYS = new HashMap<>();

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        KEYS.put("weixin", new String[]{id, secret});
    }

    public static void setQQZone(String id, String key) {
        KEYS.put("qzone", new String[]{id, key});
    }
}
