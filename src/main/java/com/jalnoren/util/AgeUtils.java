/*
 * Reads the APP_AGE meta-data integer, which is 0 when absent, and returns it as text, or "" when
 * it is not positive.
 */
package com.jalnoren.util;

import com.jalnoren.app.App;

/**
 * 年龄工具
 */
public class AgeUtils {

    /**
     * 应用面向的年龄（meta-data APP_AGE），未设置时为空
     */
    public static String getAge() {
        int age = App.get().metaData.getInt("APP_AGE");
        return age > 0 ? "" + age : "";
    }
}
