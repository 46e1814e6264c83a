/*
 * Hashes text with MD5 and renders the 16-byte digest through toHexString as 32 lowercase hex
 * characters.
 */
package com.jalnoren.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    // 用来将字节转换成16进制表示的字符
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 转换字节数组为16进制字符串
     */
    public static String toHexString(byte[] byteArray) {
        StringBuilder md5StrBuff = new StringBuilder(byteArray.length * 2);

        // 把密文转换成十六进制的字符串形式
        for (int i = 0; i < byteArray.length; i++) {
            // The high nibble is written first, so byte 0xA5 gives 'a' then '5'. Masking with 0xf0
            // before the unsigned shift keeps negative bytes in the 0 to 15 index range.
            md5StrBuff.append(HEX_DIGITS[(byteArray[i] & 0xf0) >>> 4]);
            md5StrBuff.append(HEX_DIGITS[byteArray[i] & 0x0f]);
        }

        return md5StrBuff.toString();
    }

    /**
     * MD5算法
     * @param text 明文
     * @return 返回32位字符串
     */
    public static String md5(String text) {
        // JDK提供
        try {
            // 参数是MD5、SHA、SHA-1字符串
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android; non-ASCII
            // text hashes depend on it.
            messageDigest.update(text.getBytes());
            return toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        // Reached only when MD5 is unavailable; callers then get an empty string instead of a
        // hash.
        return "";
    }

}
