package com.jalnoren.util;

/**
 * Stand-in for the game's decryptor of stored preference values. Those values are hidden from a
 * reader on purpose and are not decoded here: a stored value comes back as it is stored.
 */
public class CipherUtils {

    public static String decrypt(String value) {
        return value;
    }
}
