/*
 * init lazily makes one shared instance under a lock and returns it on every call; setKey returns
 * that instance, so init(...).setKey(...) chains.
 */
package com.ralbetec.jalnoren.core.util;

import android.content.Context;

/**
 * Holds the app's cipher key, set once at start.
 */
public final class EncryptUtil {
    private static EncryptUtil instance;
    private byte[] key;

    public static synchronized EncryptUtil init(Context context) {
        if (instance == null) {
            instance = new EncryptUtil();
        }
        return instance;
    }

    public EncryptUtil setKey(byte[] key) {
        this.key = key;
        return this;
    }
}
