/*
 * Returns the endpoint addresses the app calls, choosing between a development host set and a
 * production host set by reading App.get().debug each time a getter runs, so the flag's current
 * value applies on every call. Many getters alias getBaseUrl, and path endpoints append their path
 * to it. The resource and zip getters first try a stored address, read from KeyChainStore or
 * PrefUtil depending on App.useKeyChain, and fall back to built-in hosts. A few getters return one
 * fixed address whatever the flag says.
 */
package com.jalnoren.util;

import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * URL路径管理类
 */
public class ApiUrls {

    /**
     * Holds no state; every other member is static, so callers never need an instance.
     */
    public ApiUrls() {

    }

    /**
     * 接口基础域名
     */
    public static String getBaseUrl() {
        // Both hosts end in a slash because derived endpoints append paths with no leading slash;
        // for example, getShakeHandUrl gives this value plus "api.php/v2/shakeHand".
        return App.get().debug ? "http://beta.api.devserver.example/" : "http://app-zh.appserver.example/";
    }

    /**
     * The host, server, main, root, default and fallback getters all return getBaseUrl unchanged,
     * so editing the base address moves all of them.
     */
    public static String getHostUrl() {
        return getBaseUrl();
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }

    public static String getMainUrl() {
        return getBaseUrl();
    }

    /**
     * 数据上报地址
     */
    public static String getDcUrl() {
        return App.get().debug ? "http://testdc.devserver.example/" : "http://dc.appserver.example/";
    }

    public static String getRootUrl() {
        return getBaseUrl();
    }

    public static String getShakeHandUrl() {
        // Built on getServerUrl, which currently resolves to the base address, so it follows the
        // debug flag through that chain.
        return getServerUrl() + "api.php/v2/shakeHand";
    }

    public static String getTokenUrl() {
        return getServerUrl() + "api.php/v2/getToken";
    }

    public static String getDefaultUrl() {
        return getBaseUrl();
    }

    public static String getFallbackUrl() {
        return getBaseUrl();
    }

    /**
     * 资源地址，正式环境优先读取已保存的地址
     */
    public static String getResourceUrl() {
        String resourceUrl;
        // In debug mode the stored resource address is never consulted; only production reads it.
        if (App.get().debug) {
            resourceUrl = "http://beta-pic.devserver.example/";
        } else {
            // App.useKeyChain selects where the saved address lives, and the key "resource_url"
            // must match whatever code saves it.
            resourceUrl = ((App.useKeyChain) ? KeyChainStore.getInstance().getValue("resource_url") : PrefUtil.getString("resource_url", ""));
            // TextUtils.isEmpty is true for both null and "", so a missing keychain entry or the
            // preference default "" both fall through to the built-in host.
            if (TextUtils.isEmpty(resourceUrl)) {
                resourceUrl = "http://pic.appserver.example/";
            }
        }
        return resourceUrl;
    }

    /**
     * 压缩包下载地址，优先读取已保存的地址
     */
    public static String getZipUrl() {
        // Unlike getResourceUrl, a stored zip address wins in both modes; the debug flag only
        // picks the fallback host.
        String url = ((App.useKeyChain) ? KeyChainStore.getInstance().getValue("zip_url") : PrefUtil.getString("zip_url", ""));
        if (TextUtils.isEmpty(url)) {
            url = App.get().debug ? "http://beta.admin.devserver.example/" : "http://cache-api-ks.appserver.example/";
        }
        return url;
    }

    /*
     * 个人中心地址
     */
    public static String getCenterUrl() {
        return App.get().debug ? "http://center.devserver.example/" : "http://center.appserver.example/";
    }

    /**
     * 宝宝盒子地址
     */
    public static String getBoxUrl() {
        return App.get().debug ? "http://test.devserver.example/box/index.shtml" : "https://www.website.example/box/index.shtml";
    }

    /**
     * fbox地址
     */
    public static String getFboxUrl() {
        return App.get().debug ? "http://test-fbox.devserver.example/" : "http://fbox.website.example/";
    }

    /**
     * 国际版视频列表接口地址
     */
    public static String getInternationalVideoListUrl() {
        // A full absolute address not built from getBaseUrl; its debug host differs from the base
        // debug host.
        return App.get().debug ? "http://temp-api.devserver.example/api.php/v4/get_internation_video_list" : "http://app-zh.appserver.example/api.php/v4/get_internation_video_list";
    }

    /**
     * 测试用数据地址
     */
    public static String getTestJsonUrl(String channel) {
        // The channel is concatenated unchecked and the debug flag is ignored; a null channel
        // yields a name ending in "null.json".
        return "http://10.1.13.237/media/temp/testL/" + channel + ".json";
    }

    /**
     * 国际版获取外链接口
     *
     * @return app的外链地址
     */
    public static String getAppUrl() {
        return App.get().debug ? "http://temp-api.devserver.example/api.php/v4/get_app_url" : "http://app-zh.appserver.example/api.php/v4/get_app_url";
    }

    /**
     * 检测设备是否可用
     */
    public static String getCheckDeviceUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V1/Ck/ckdevice/flag/1" : "http://pay.appserver.example/V1/Ck/ckdevice/flag/1";
    }

    /**
     * 下单
     */
    public static String getOrderGenUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V1/Order/order_gen/flag/1" : "https://pay.appserver.example/V1/Order/order_gen/flag/1";
    }

    /**
     * 微信下单
     */
    public static String getWxpayOrderUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V1/Order/getWxpayOrder/flag/1" : "https://pay.appserver.example/V1/Order/getWxpayOrder/flag/1";
    }

    /**
     * 微信支付 H5支付
     */
    public static String getWxPayH5Url() {
        // Returns the same address in both modes; the query getter below does too.
        return "https://pay.echase.cn/payService/pay/wx/h5pay";
    }

    /**
     * 支付状态查询
     */
    public static String getWxPayQueryUrl() {
        return "https://pay.echase.cn/payService/pay/wx/query";
    }

    /**
     * ShareSDK获取的地址
     */
    public static String getShareSdkUrl() {
        return getBaseUrl() + "api.php/v4/get_share_sdk";
    }

    /**
     * Ads获取的地址
     */
    public static String getAdsUrl() {
        // Both values end with "?" so callers can append query parameters directly.
        return App.get().debug ? "http://testads.vamaker.com/r?" : "http://x.vamaker.com/r?";
    }

    /**
     * 获取商品列表的地址
     */
    public static String getGoodsListUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V2/Goods/getList" : "http://pay.appserver.example/V2/Goods/getList";
    }

    /**
     * 获取活动的信息
     */
    public static String getActivityInfoUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V2/Activity/getInfo/flag/1" : "http://pay.appserver.example/V2/Activity/getInfo/flag/1";
    }

    /**
     * 退出登录
     */
    public static String getOffDeviceUrl() {
        return App.get().debug ? "http://beta.pay.devserver.example/V2/User/offDevice/flag/1" : "http://pay.appserver.example/V2/User/offDevice/flag/1";
    }
}
