package com.jalnoren.util;

import android.text.TextUtils;

/**
 * 解析字符串工具类。
 */
public class ParseUtils {

    /**
     * 将字符串转化为整型。
     */
    public static int parseIntSafe(String strNumber) {
        // Returns 0 for null, empty or non-numeric text and for numbers outside int range, so a
        // result of 0 does not show whether parsing succeeded.
        try {
            return TextUtils.isEmpty(strNumber) ? 0 : Integer.parseInt(strNumber);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将字符串转化为整型。
     *
     * @param strNumber 待转化的字符串。
     * @param defValue 默认值。
     * @return 若字符串不能进行转化则返回默认值。
     */
    public static int parseIntOrDefault(String strNumber, int defValue) {
        try {
            return TextUtils.isEmpty(strNumber) ? defValue : Integer.parseInt(strNumber);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        // Every failure path returns defValue.
        return defValue;
    }

}
