/*
 * Goes over the nine share and SDK key fields of the KeyManager singleton and replaces each with
 * the result of KeyManager.valueOrFallback, using the field's own name as the lookup key.
 */
package com.jalnoren.plugin;

import com.jalnoren.manager.KeyManager;

/**
 * 服务器没有给出的分享/SDK key用本地保存的值（以字段名为键）补上
 */
public class KeyFallbackHelper {

    /**
     * Each new key field needs its own line here, with its name as the lookup key, or it gets no
     * fallback.
     */
    public static void useFallbackKeys() {
        KeyManager keys = KeyManager.getInstance();
        keys.wxAppId = KeyManager.valueOrFallback(keys.wxAppId, "wxAppId");
        keys.wxAppSecret = KeyManager.valueOrFallback(keys.wxAppSecret, "wxAppSecret");
        keys.sinaAppId = KeyManager.valueOrFallback(keys.sinaAppId, "sinaAppId");
        keys.sinaAppSecret = KeyManager.valueOrFallback(keys.sinaAppSecret, "sinaAppSecret");
        keys.baiduAppId = KeyManager.valueOrFallback(keys.baiduAppId, "baiduAppId");
        keys.baiduAdAppId = KeyManager.valueOrFallback(keys.baiduAdAppId, "baiduAdAppId");
        keys.gdtAppId = KeyManager.valueOrFallback(keys.gdtAppId, "gdtAppId");
        keys.gdtBannerSecret = KeyManager.valueOrFallback(keys.gdtBannerSecret, "gdtBannerSecret");
        keys.gdtNativeSecret = KeyManager.valueOrFallback(keys.gdtNativeSecret, "gdtNativeSecret");
    }
}
