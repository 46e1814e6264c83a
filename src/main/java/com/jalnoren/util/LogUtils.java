/*
 * Sends messages to android.util.Log under a fixed tag, a class name or a caller tag, and each of
 * these writes only when App.get().debug is set. logTestError and logWarnError write whatever that
 * flag is. The sendLog methods hand messages by reflection to the addLog method of
 * App.get().logReceiver, but only when debug is on and sending is not disabled. The short names
 * log, i and e forward to logInfo and logError.
 */
package com.jalnoren.util;

import com.jalnoren.app.App;

/**
 * @Description: 日志输出帮助类
 */
public class LogUtils {

    /** 常规日志 */
    private static final String LOG_TAG = "com.ralbetec.jalnoren";
    /** 友盟日志 */
    public static final String UMENG_LOG_TAG = "log_umeng";
    /** 广告日志 */
    public static final String AD_LOG_TAG = "log_ad";

    /** Info日志 */
    public static void logInfo(String info) {
        // Prefixing with "" turns a null info into the text "null", so Log never receives a null
        // message.
        if (App.get().debug) {
            android.util.Log.i(LOG_TAG, "" + info);
        }
    }

    /** Info日志（简写） */
    public static void log(String info) {
        logInfo(info);
    }

    /** Info日志（简写） */
    public static void i(String info) {
        logInfo(info);
    }

    /** Error日志（简写） */
    public static void e(String info) {
        logError(info);
    }

    /** Debug日志 */
    public static void logDebug(String info) {
        if (App.get().debug) {
            android.util.Log.d(LOG_TAG, "" + info);
        }
    }

    /** Error日志 */
    public static void logError(String info) {
        if (App.get().debug) {
            android.util.Log.e(LOG_TAG, "" + info);
        }
    }

    /** Throwable日志 */
    public static void logThrowable(Throwable t) {
        if (App.get().debug) {
            // The message is empty; the throwable's stack trace carries the content.
            android.util.Log.e(LOG_TAG, "", t);
        }
    }

    /** Warn日志 */
    public static void logWarn(String info) {
        if (App.get().debug) {
            android.util.Log.w(LOG_TAG, "" + info);
        }
    }

    /** 自定义类型的Info日志 */
    public static void logInfoWithClass(Class<?> objClass, String info) {
        if (App.get().debug) {
            // The class's fully qualified name becomes the tag, such as
            // com.jalnoren.util.LogUtils.
            android.util.Log.i(objClass.getName(), "" + info);
        }
    }

    /** 自定义类型的Debug日志 */
    public static void logDebugWithClass(Class<?> objClass, String info) {
        if (App.get().debug) {
            android.util.Log.d(objClass.getName(), "" + info);
        }
    }

    /** 自定义类型的Error日志 */
    public static void logErrorWithClass(Class<?> objClass, String info) {
        if (App.get().debug) {
            android.util.Log.e(objClass.getName(), "" + info);
        }
    }

    /** 自定义类型的Warn日志 */
    public static void logWarnWithClass(Class<?> objClass, String info) {
        if (App.get().debug) {
            android.util.Log.w(objClass.getName(), "" + info);
        }
    }

    /** 自定义标签的Info日志 */
    public static void logInfoWithTag(String customTag, String info) {
        if (App.get().debug) {
            android.util.Log.i(customTag, "" + info);
        }
    }

    /** 自定义标签的Debug日志 */
    public static void logDebugWithTag(String customTag, String info) {
        if (App.get().debug) {
            android.util.Log.d(customTag, "" + info);
        }
    }

    /** 自定义标签的Error日志 */
    public static void logErrorWithTag(String customTag, String info) {
        if (App.get().debug) {
            android.util.Log.e(customTag, "" + info);
        }
    }

    /** 自定义标签的Warn日志 */
    public static void logWarnWithTag(String customTag, String info) {
        if (App.get().debug) {
            android.util.Log.w(customTag, "" + info);
        }
    }

    /** Test标签的Error日志 */
    public static void logTestError(String info) {
        // No debug check and no null guard: info is passed to Log as given.
        android.util.Log.e("Test", info);
    }

    // 通过反射把日志交给日志接收对象的addLog方法
    public static void sendLogWithTag(String tag, String info) {
        // Nothing happens when there is no receiver. This variant calls addLog with two arguments
        // and sendLog calls it with one, so the receiver needs a matching method for each.
        // Reflection failures are only printed.
        if (!App.get().logSendDisabled && App.get().debug) {
            try {
                if (App.get().logReceiver != null) {
                    ReflectUtil.invokeMethod(App.get().logReceiver, "addLog", new Object[]{tag, info});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public static void sendLog(String info) {
        if (!App.get().logSendDisabled && App.get().debug) {
            try {
                if (App.get().logReceiver != null) {
                    ReflectUtil.invokeMethod(App.get().logReceiver, "addLog", new Object[]{info});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    /** warn标签的Error日志 */
    public static void logWarnError(String info) {
        // Like logTestError, this writes even when debug is off.
        android.util.Log.e("warn", info);
    }

}
