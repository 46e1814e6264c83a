package com.ralbetec.jalnoren.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The ciphers the app's {@link com.ralbetec.jalnoren.core.util.EncryptUtil} can be keyed for.
 */
public enum CipherType {
    /** XXTEA, with a 128-bit key. */
    XXTEA;

    /** The 16-byte key derived from a seed (its MD5 digest). */
    public byte[] key(String seed) {
        try {
            return MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
