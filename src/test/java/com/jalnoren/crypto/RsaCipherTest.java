/*
 * Checks an RsaCipher round trip. A new key pair is 2048 bits, public-key encryption changes the
 * text, and the private key restores it. The exported Base64 public key works as a key string, and
 * another pair's private key cannot decrypt the result.
 */
package com.jalnoren.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.interfaces.RSAPublicKey;

@RunWith(RobolectricTestRunner.class)
public class RsaCipherTest {

    @Test
    public void ownPrivateKeyDecryptsWhatThePublicKeyEncrypts() {
        RsaCipher cipher = new RsaCipher();
        cipher.generateKeyPair();
        assertEquals(2048, ((RSAPublicKey) cipher.publicKey).getModulus().bitLength());
        String encrypted = cipher.encryptWithPublicKey("儿歌 123");
        assertNotEquals("儿歌 123", encrypted);
        assertEquals("儿歌 123", cipher.decryptWithPrivateKey(encrypted));
        // the exported public key, used as a string, encrypts for the same private key
        String viaKeyString = cipher.encryptWithKey("key", cipher.getPublicKeyBase64());
        assertEquals("key", cipher.decryptWithPrivateKey(viaKeyString));

        RsaCipher other = new RsaCipher();
        other.generateKeyPair();
        // Decryption with the wrong private key yields null rather than throwing.
        assertNull(other.decryptWithPrivateKey(encrypted));
    }
}
