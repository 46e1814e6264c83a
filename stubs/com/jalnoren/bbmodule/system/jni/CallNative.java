package com.jalnoren.bbmodule.system.jni;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's JNI bridge to the engine's native code (not in the project): keeps the
 * notifications posted and the user defaults set, so a run can show what reached the engine.
 */
public class CallNative {

    /** Posted notifications, oldest first: "name" or "name key=value". */
    public static final List<String> notifications = new CopyOnWriteArrayList<>();
    /** The engine's user defaults. */
    public static final Map<String, String> userDefaults = new ConcurrentHashMap<>();

    public static void postNotification(String name) {
        notifications.add(name);
    }

    public static void postNotificationWithKeyAndValue(String name, String key, String value) {
        notifications.add(name + " " + key + "=" + value);
    }

    public static void setUserDefault(String key, String value) {
        userDefaults.put(key, value);
    }
}
