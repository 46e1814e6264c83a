/*
 * Exposes the parent-center plugin, resolved through getPlugin under its plugin class name, as
 * static calls made by method name. invokePlugin is used when arguments are needed and callPlugin
 * when they are not. Every method catches any exception and passes it to LogUtils.logThrowable, so
 * callers never see a failure. Query methods instead return a fixed default: false for flags, null
 * for the user and device list, an empty string for paths, and -1 for the age.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.bean.DeviceInfoBean;
import com.jalnoren.bean.UserInfoBean;
import com.jalnoren.util.LogUtils;

import java.util.List;

/**
 * 宝宝电话插件
 */
public class ParentCenterBridge extends PluginBridge {

    private static LifecycleComponent getParentCenterPlugin() {
        return getPlugin("com.jalnoren.plugin.parentcenter.PluginParentCenter");
    }

    /**
     * 显示宝宝电话
     *
     * @param gameId 游戏Id
     */
    public static void showParentCenter(String gameId) {
        try {
            // gameId is wrapped in a one-element array and passed to the plugin's
            // showParentCenter.
            invokePlugin(getParentCenterPlugin(), "showParentCenter", new Object[]{gameId});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 添加宝宝电话
     */
    public static void addParentCenterImage() {
        try {
            callPlugin(getParentCenterPlugin(), "addParentCenterImage");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 重新拉取微信消息
     */
    public static void updateForWeiXin() {
        try {
            // The plugin method is named update4WeiXin, which differs from this bridge's name, so
            // the string must match the plugin exactly.
            callPlugin(getParentCenterPlugin(), "update4WeiXin");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 是否需要显示红点
     *
     * @return
     */
    public static boolean showRedHint() {
        boolean show = false;
        try {
            // A null result fails unboxing into the primitive and a non-Boolean fails the cast;
            // both are caught, leaving show false.
            show = (Boolean) callPlugin(getParentCenterPlugin(), "showRedHint");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return show;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static UserInfoBean getUserInfo() {
        UserInfoBean userInfoBean = null;
        try {
            // Stays null when the plugin call throws or its result is not a UserInfoBean, so
            // callers must handle null.
            userInfoBean = (UserInfoBean) callPlugin(getParentCenterPlugin(), "getUserInfoBean");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return userInfoBean;
    }

    /**
     * 获取设备列表
     *
     * @return
     */
    public static List<DeviceInfoBean> getDeviceList() {
        List<DeviceInfoBean> deviceInfoBeanList = null;
        try {
            // Unchecked cast: only the List type is checked at runtime, so a wrong element type
            // surfaces later, where elements are read. The plugin method name is getDevicelist,
            // exactly as written.
            deviceInfoBeanList = (List<DeviceInfoBean>) callPlugin(getParentCenterPlugin(), "getDevicelist");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return deviceInfoBeanList;
    }

    /**
     * 跳转登陆
     *
     * @param startGame
     */
    public static void toLogin(String startGame) {
        try {
            invokePlugin(getParentCenterPlugin(), "toLogin", new Object[]{startGame});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * cs中加载数据
     */
    public static void updateUser() {
        try {
            callPlugin(getParentCenterPlugin(), "updateUser");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 下线设备
     */
    public static void offDevice(String logined, String productID, String did, String currDid) {
        try {
            // The four strings are passed in declared order; the plugin's offDevice must take them
            // in the same order.
            invokePlugin(getParentCenterPlugin(), "offDevice", new Object[]{logined, productID, did, currDid});
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 是否需要下载补丁
     *
     * @return
     */
    public static boolean needDownLoadZip() {
        boolean needDownLoad = false;
        try {
            // Casting the Object result straight to primitive boolean unboxes it; a null or
            // non-Boolean result throws and is caught, leaving false.
            needDownLoad = (boolean) callPlugin(getParentCenterPlugin(), "needDownLoadZip");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return needDownLoad;
    }

    /**
     * 获取刷牙小鸟的资源目录
     *
     * @return
     */
    public static String getBrushPath() {
        String path = "";
        try {
            // If the call throws or the result is not a String, the initial empty string is
            // returned; a null result is returned as null.
            path = (String) callPlugin(getParentCenterPlugin(), "getBrushPath");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return path;
    }

    /**
     * 获取吃牙小鸟的资源目录
     *
     * @return
     */
    public static String getEatPath() {
        String path = "";
        try {
            path = (String) callPlugin(getParentCenterPlugin(), "getEatPath");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return path;
    }

    /**
     * 获取睡眠码的资源目录
     *
     * @return
     */
    public static String getSiestaPath() {
        String path = "";
        try {
            path = (String) callPlugin(getParentCenterPlugin(), "getSiestaPath");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return path;
    }

    /**
     * 获取坐姿的资源目录
     *
     * @return
     */
    public static String getSittingPath() {
        String path = "";
        try {
            path = (String) callPlugin(getParentCenterPlugin(), "getSittingPath");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return path;
    }

    /**
     * 登陆状态
     */
    public static boolean isLoggedIn() {
        boolean res = false;
        try {
            // The plugin method is named isLogin; false is returned whenever the call, cast or
            // unboxing fails.
            res = (Boolean) callPlugin(getParentCenterPlugin(), "isLogin");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return res;
    }

    public static boolean openBabyAlarm() {
        boolean res = false;
        try {
            res = (Boolean) callPlugin(getParentCenterPlugin(), "openBabyAlarm");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return res;
    }

    public static boolean openSittingTip() {
        boolean res = false;
        try {
            res = (Boolean) callPlugin(getParentCenterPlugin(), "openSittingTip");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return res;
    }


    public static int getBabyAge() {
        // -1 is returned when the call, cast or unboxing fails, so callers can test for it.
        int res = -1;
        try {
            res = (Integer) callPlugin(getParentCenterPlugin(), "getBabyAge");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return res;
    }
}
