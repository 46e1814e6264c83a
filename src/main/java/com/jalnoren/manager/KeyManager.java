/*
 * Fetches share and ad keys from the share endpoint, on non-overseas devices only, and keeps them
 * in public fields of a singleton. On a status "1" response, the first entry of the returned list
 * fills the fields. Every outcome (success, another status, an exception or a network failure)
 * then calls KeyFallbackHelper.useFallbackKeys. Overseas, nothing is requested and that helper is
 * not called from here. The static helpers let callers substitute decrypted metadata when a
 * fetched value is empty.
 */
package com.jalnoren.manager;

import android.text.TextUtils;

import com.jalnoren.api.ApiServiceHolder;
import com.jalnoren.app.App;
import com.jalnoren.bean.KeyInfoBean;
import com.jalnoren.bean.RequestKeyBean;
import com.jalnoren.plugin.KeyFallbackHelper;
import com.jalnoren.util.ApiUrls;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.MetaDataUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeyManager {

    /**
     * These fields are assigned only by applyKeyInfo, so they stay null when overseas, on failure,
     * or when the returned list is empty.
     */
    public String wxAppId;
    public String wxAppSecret;
    public String sinaAppId;
    public String sinaAppSecret;
    public String baiduAppId;
    public String baiduAdAppId;
    public String gdtAppId;
    public String gdtBannerSecret;
    public String gdtNativeSecret;
    //key是否请求成功
    private boolean keyLoaded = false;

    private static class KeyManagerHolder {
        private static final KeyManager instance = new KeyManager();
    }

    public static KeyManager getInstance() {
        return KeyManagerHolder.instance;
    }

    public void requestKeys() {
        // Overseas devices skip the request entirely.
        if (!DeviceState.isOverseas()) {
            String shareSdkUrl = ApiUrls.getShareSdkUrl();
            String appId = App.get().appId;
            ApiServiceHolder.getDefaultService()
                    .requestKey(shareSdkUrl, "2", appId)
                    .enqueue(new Callback<RequestKeyBean>() {
                        @Override
                        public void onResponse(Call<RequestKeyBean> call, Response<RequestKeyBean> response) {
                            // The try also catches a null body, which Retrofit returns for non-2xx
                            // responses, and routes it to the failure path.
                            try {
                                RequestKeyBean bean = response.body();
                                if ("1".equals(bean.getStatus())) {
                                    keyLoaded = true;
                                    LogUtils.logError("获取分享key成功");
                                    List<KeyInfoBean> data = bean.getData();
                                    // Only the first entry is used; any further entries are
                                    // ignored.
                                    if (data != null && data.size() > 0) {
                                        KeyInfoBean keyInfoBean = data.get(0);
                                        applyKeyInfo(keyInfoBean);
                                    }
                                    // On success the fallback helper runs after the fields are
                                    // assigned. If it throws, the catch calls it a second time
                                    // through onKeyRequestFail.
                                    KeyFallbackHelper.useFallbackKeys();
                                } else {
                                    onKeyRequestFail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onKeyRequestFail();
                            }
                        }

                        @Override
                        public void onFailure(Call<RequestKeyBean> call, Throwable t) {
                            // Transport failures such as no connection or a timeout end here.
                            onKeyRequestFail();
                        }
                    });
        }
    }

    private void onKeyRequestFail() {
        LogUtils.logError("获取分享key异常");
        KeyFallbackHelper.useFallbackKeys();
    }

    private void applyKeyInfo(KeyInfoBean data) {
        wxAppId = data.getWxAppId();
        wxAppSecret = data.getWxAppSecret();
        sinaAppId = data.getSinaAppId();
        sinaAppSecret = data.getSinaAppSecret();
        baiduAppId = data.getBaiduAppId();
        baiduAdAppId = data.getBaiduAdAppId();
        gdtAppId = data.getGdtAppId();
        gdtBannerSecret = data.getGdtBannerSecret();
        gdtNativeSecret = data.getGdtNativeSecret();
        // 密钥只记录是否存在，不输出内容
        LogUtils.logError("appkey mWxAppid = " + wxAppId);
        // A null or empty secret logs an empty string; any other value logs ***.
        LogUtils.logError("appkey mWxAppsecrte = " + (TextUtils.isEmpty(wxAppSecret) ? "" : "***"));
        LogUtils.logError("appkey mSinaId = " + sinaAppId);
        LogUtils.logError("appkey mSinaKey = " + (TextUtils.isEmpty(sinaAppSecret) ? "" : "***"));
        LogUtils.logError("appkey mBaiduAppId = " + baiduAppId);
        LogUtils.logError("appkey mGdtAppId = " + gdtAppId);
        LogUtils.logError("appkey mGdtBannerSecret = " + (TextUtils.isEmpty(gdtBannerSecret) ? "" : "***"));
        LogUtils.logError("appkey mGdtNativeSecret = " + (TextUtils.isEmpty(gdtNativeSecret) ? "" : "***"));
    }

    /**
     * Returns value unless it is null or empty; otherwise returns the decrypted metadata
     * preference for fallbackKey. For example, ("", "k") yields the decrypted value for "k", while
     * ("abc", "k") yields "abc" without any lookup.
     */
    public static String valueOrFallback(String value, String fallbackKey) {
        return TextUtils.isEmpty(value)
                ? MetaDataUtils.getDecryptedPref(fallbackKey)
                : value;
    }

    /**
     * Same rule as valueOrFallback, but the fallback comes from
     * MetaDataUtils.getDecryptedPrefSkipFirst.
     */
    public static String valueOrStored(String value, String fallbackKey) {
        return TextUtils.isEmpty(value)
                ? MetaDataUtils.getDecryptedPrefSkipFirst(fallbackKey)
                : value;
    }
}
