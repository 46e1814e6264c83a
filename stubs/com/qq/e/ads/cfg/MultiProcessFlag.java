package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's multi-process switch. The stand-in runs in the
 * app's process whatever it is set to; it keeps the setting.
 */
public final class MultiProcessFlag {
    private static boolean multiProcess;

    private MultiProcessFlag() {
    }

    public static void setMultiProcess(boolean on) {
        multiProcess = on;
    }
}
