/*
 * Holds an RSA key pair generated in process, hands encryption and decryption to RsaUtil, and
 * exposes both keys as Base64 text. generateKeyPair must succeed first. Until then both key fields
 * are null: the key-based methods get null keys, and the Base64 getters throw
 * NullPointerException. encryptWithKey takes a caller-supplied key string instead and needs no
 * pair.
 */
package com.jalnoren.crypto;

import android.util.Base64;

import com.jalnoren.util.RsaUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RsaCipher {

    public PrivateKey privateKey;
    public PublicKey publicKey;

    public void generateKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // Uses a 2048-bit modulus.
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            publicKey = keyPair.getPublic();
            privateKey = keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is only printed, and the key fields keep their previous
            // values.
            e.printStackTrace();
        }
    }

    public String encryptWithPublicKey(String clear) {
        return RsaUtil.encryptWithPublicKey(clear, publicKey);
    }

    public String decryptWithPrivateKey(String encrypted) {
        return RsaUtil.decryptWithPrivateKey(encrypted, privateKey);
    }

    public String encryptWithKey(String clear, String keyStr) {
        return RsaUtil.encryptWithPublicKeyString(clear, keyStr);
    }

    public String getPublicKeyBase64() {
        // Base64.DEFAULT inserts line breaks, so a 2048-bit key's encoding comes out as several
        // lines of text.
        return Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
    }

    public String getPrivateKeyBase64() {
        return Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);
    }
}
