/*
 * Holds compile-time build constants: the debug flag, flavor, version code and name, plugin
 * package name and build type, all static final.
 */
package com.jalnoren.config;

public final class AppConfig {

    /**
     * 是否调试模式
     */
    public static final boolean DEBUG = false;

    public static final String FLAVOR = "";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 1;

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "1.0";

    /**
     * 包名
     */
    public static final String PLUGIN_PACKAGE = "com.jalnoren.pluginbase";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

}
