package com.ralbetec.jalnoren.android.videoplay.util;

/**
 * The video definitions the server's play policies name: "1" smooth, "2" standard, "3" high (a
 * higher key is a better picture).
 */
public final class DefinitionUtil {

    private DefinitionUtil() {
    }

    /** The download speed, in kB/s, below which the definition stalls. */
    public static double getMinSpeed(String definitionKey) {
        if ("3".equals(definitionKey)) {
            return 250;
        }
        if ("2".equals(definitionKey)) {
            return 120;
        }
        return 60;
    }
}
