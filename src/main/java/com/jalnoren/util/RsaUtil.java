/*
 * Turns Base64 key strings into RSA keys and encrypts or decrypts strings with
 * RSA/ECB/PKCS1Padding, carrying ciphertext in and out as Base64 text. Keys come from
 * parsePublicKey or parsePrivateKey and are then passed to the cipher methods. Public-key
 * encryption pairs with private-key decryption, and private-key encryption pairs with public-key
 * decryption. The cipher methods print caught exceptions and return null instead of throwing. Two
 * of them are instance methods, so callers need an RsaUtil object for those.
 */
package com.jalnoren.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>名称：RsaUtil</p>
 * <p>描述：非对称加密工具类</p>
 *
 */
public class RsaUtil {

    /**ECB是分组密码的电子密码本模式*/
    private static final String TRANSFORMATION="RSA/ECB/PKCS1Padding";

    /**
     * 生成公钥
     */
    public static PublicKey parsePublicKey(String key) throws Exception {
        // The string must be Base64 of an X.509 SubjectPublicKeyInfo structure; malformed input
        // makes decoding or generatePublic throw, and the exception reaches the caller.
        byte[] keyBytes=base64Decode(key);
        X509EncodedKeySpec keySpec=new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory=KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 生成私钥
     */
    public static PrivateKey parsePrivateKey(String key) throws Exception {
        // Expects Base64 of a PKCS#8 PrivateKeyInfo structure; errors propagate to the caller as
        // in parsePublicKey.
        byte[] keyBytes=base64Decode(key);
        PKCS8EncodedKeySpec keySpec=new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory=KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 公钥加密
     * @param strEncryption 加密数据
     * @param publicKey 公钥
     */
    public static String encryptWithPublicKey(String strEncryption,PublicKey publicKey){
        String content=null;
        try {
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            // getBytes uses the platform default charset, and the decrypt methods rebuild text
            // with the same default, so both ends must share it.
            byte[] byteEncryption=strEncryption.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE,publicKey);
            // PKCS#1 padding takes 11 bytes of each block, so a 2048-bit key (256 bytes) accepts
            // at most 245 input bytes; longer text fails with IllegalBlockSizeException and the
            // method returns null.
            byte[] byteEncrypted=cipher.doFinal(byteEncryption);
            content=base64Encode(byteEncrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 使用公钥加密字符串
     */
    public static String encryptWithPublicKeyString(String strEncryption,String keyString){
        String content=null;
        try {
            // Parsing happens inside the try, and the final catch of Exception turns a bad key
            // string, as well as any cipher failure, into a null result.
            PublicKey publicKey=parsePublicKey(keyString);
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            byte[] byteEncryption=strEncryption.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE,publicKey);
            byte[] byteEncrypted=cipher.doFinal(byteEncryption);
            content=base64Encode(byteEncrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 公钥解密
     * @param encryptText 加密数据
     * @param publicKey 公钥
     */
    public String decryptWithPublicKey(String encryptText, PublicKey publicKey){
        String decryptText=null;
        try {
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,publicKey);
            // The input must be Base64 of a block made by encryptWithPrivateKey; a wrong key or
            // altered data gives BadPaddingException and a null result.
            byte[] plainBytes = cipher.doFinal(base64Decode(encryptText));
            decryptText = new String(plainBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decryptText;
    }

    /**
     * 私匙加密
     * @param strEncryption 加密数据
     * @param privateKey 私匙
     */
    public String encryptWithPrivateKey(String strEncryption, PrivateKey privateKey) {
        String content=null;
        try {
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            byte[] byteEncryption=strEncryption.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE,privateKey);
            byte[] byteEncrypted=cipher.doFinal(byteEncryption);
            // Uses the same encoding as base64Encode, so decryptWithPublicKey can read the output.
            content=Base64.encodeToString(byteEncrypted,Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 私匙解密
     * @param encryptText 加密数据
     * @param privateKey 私匙
     */
    public static String decryptWithPrivateKey(String encryptText,PrivateKey privateKey){
        String content=null;
        try {
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,privateKey);
            // Decodes Base64 first, so the input is the output of encryptWithPublicKey or
            // encryptWithPublicKeyString.
            byte[] plainBytes=cipher.doFinal(RsaUtil.base64Decode(encryptText));
            content=new String(plainBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 解析Byte[]数据再用Base64转码为String格式
     */
    public static String base64Encode(byte[] input){
        // Base64.DEFAULT breaks the output into lines and ends it with a newline, so the result is
        // not a single-line string.
        return Base64.encodeToString(input,Base64.DEFAULT);
    }

    /**
     * 解析String数据再用Base64转码为Byte[]格式
     */
    public static byte[] base64Decode(String input){
        // DEFAULT decoding skips those line breaks, so output of base64Encode decodes back
        // unchanged; invalid Base64 throws IllegalArgumentException.
        return Base64.decode(input,Base64.DEFAULT);
    }
}
