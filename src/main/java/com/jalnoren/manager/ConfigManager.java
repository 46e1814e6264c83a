/*
 * Refreshes remote configuration, but only while the network is available. Two independent
 * asynchronous requests go through the default ApiService. The resource request, skipped when App
 * marks resources as local, stores the resource and zip domains in the key chain or in
 * preferences, then asks JalnorenBoxBridge for the icon library. The switch request stores each
 * switch value in PrefUtil and then starts AdManager's ad system. pingUrl is a separate GET on the
 * second service whose result is only logged.
 */
package com.jalnoren.manager;

import com.jalnoren.api.ApiServiceHolder;
import com.jalnoren.app.App;
import com.jalnoren.bean.OpenTypeBean;
import com.jalnoren.bean.ResourceUrlBean;
import com.jalnoren.plugin.JalnorenBoxBridge;
import com.jalnoren.util.AppInfoUtils;
import com.jalnoren.util.ApiUrls;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.LogUtils;
import com.jalnoren.util.NetworkUtil;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.download.ResultCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigManager {

    private ConfigManager() {
    }

    private static class ConfigManagerHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.instance;
    }

    /**
     * 更新配置
     */
    public void updateConfig() {
        // With no network nothing is requested, so stored domains and switches keep their old
        // values and the ad system is not started from here.
        if (NetworkUtil.isNetworkAvailable()) {
            requestResourceUrl();
            requestOpenType();
        }
    }

    /**
     * 获取资源配置地址
     */
    private void requestResourceUrl() {
        // When resources are local, the whole branch is skipped, including the icon library
        // request.
        if (!App.get().localResource) {
            // This request is built on the fallback URL, while the switch request uses the base
            // URL.
            String requestUrl = ApiUrls.getFallbackUrl() + "api.php/v3/resource_url";
            ApiServiceHolder.getDefaultService()
                    .getResourceUrl(requestUrl)
                    .enqueue(new ResultCallback<ResourceUrlBean>() {
                        @Override
                        protected void onSuccess(Call<ResourceUrlBean> call, Response<ResourceUrlBean> response) {
                            ResourceUrlBean bean = response.body();
                            // Status is compared as the string "1", so any other value, including
                            // null, takes the else branch.
                            if ("1".equals(bean.getStatus())) {
                                // applyResourceUrl issues the icon library request before
                                // applyZipUrl saves zip_url, so that request starts while the old
                                // zip domain is still stored.
                                applyResourceUrl(bean.getData());
                                applyZipUrl(bean.getData());
                            } else {
                                LogUtils.logError("资源配置域名请求异常 status != 1");
                                // A status other than "1" still requests the icon library and
                                // leaves both stored domains unchanged.
                                requestIconLib();
                            }
                        }

                        @Override
                        protected void onFail(String errorMsg) {
                            LogUtils.logError("资源配置域名请求异常");
                            requestIconLib();
                        }
                    });
        }
    }

    private void requestOpenType() {
        // The locals below feed only the log line; the request reads App and AppInfoUtils again,
        // so changes must be made in both places.
        String switchUrl = ApiUrls.getBaseUrl() + "api.php/v2/get_all_switch";
        String channel = App.get().channel;
        String appId = App.get().appId;
        String version = AppInfoUtils.getAppVersion() + "";
        LogUtils.logError("opentype data = 2|" + channel + "|" + appId + "|" + version + "|" + AppInfoUtils.getLanguage());
        ApiServiceHolder.getDefaultService()
                .getOpenType(switchUrl,
                        "2",
                        App.get().channel,
                        App.get().appId,
                        AppInfoUtils.getAppVersion() + "",
                        AppInfoUtils.getLanguage())
                .enqueue(new ResultCallback<OpenTypeBean>() {
                    @Override
                    public void onSuccess(Call<OpenTypeBean> call, Response<OpenTypeBean> response) {
                        // The body goes straight to applyOpenType, which dereferences it without a
                        // null check.
                        applyOpenType(response.body());
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        LogUtils.logTestError("自媒体开关请求异常");
                        // On failure the ad system still starts, and the stored switch values stay
                        // untouched.
                        AdManager.getInstance().startAdSystem();
                    }
                });
    }

    private void applyOpenType(OpenTypeBean bean) {
        // Only status "1" writes preferences. Any other status keeps the previous values but still
        // reaches startAdSystem below. Each value is stored under a fixed key read back elsewhere,
        // so renaming a key orphans the old value.
        if ("1".equals(bean.getStatus())) {
            OpenTypeBean.DataBean data = bean.getData();
            PrefUtil.putString("banner", data.getBanner());
            PrefUtil.putString("startup_state", data.getMedia().getStartUp());
            PrefUtil.putString("shutdown_state", data.getMedia().getShutDown());
            PrefUtil.putString("infix_state", data.getMedia().getInfix());
            PrefUtil.putString("welcome_re_state", data.getMedia().getWelcomeRe());
            PrefUtil.putString("game_re_state", data.getMedia().getGameRe());
            PrefUtil.putString("push_state", data.getMedia().getPush());
            PrefUtil.putString("box_state", data.getMedia().getBox());
            PrefUtil.putString("introduction_state", data.getMedia().getIntroduction());
            PrefUtil.putString("natural_state", data.getMedia().getNatural());
            PrefUtil.putString("mv_re_state", data.getMedia().getMvRe());
            PrefUtil.putString("download_state", data.getMedia().getDonwloadType());
            PrefUtil.putString("pay4ad_state", data.getMedia().getPay4Ad());
            LogUtils.logTestError("OpenStatus:"
                    + data.getBanner() + "|"
                    + data.getMedia().getStartUp() + "|"
                    + data.getMedia().getShutDown() + "|"
                    + data.getMedia().getInfix() + "|"
                    + data.getMedia().getWelcomeRe() + "|"
                    + data.getMedia().getGameRe() + "|"
                    + data.getMedia().getPush() + "|"
                    + data.getMedia().getBox() + "|"
                    + data.getMedia().getIntroduction() + "|"
                    + data.getMedia().getNatural() + "|"
                    + data.getMedia().getMvRe() + "|"
                    + data.getMedia().getDonwloadType() + "|"
                    + data.getMedia().getPay4Ad());
        }

        // Runs whatever the status was, so the ad plugin starts after every response that reaches
        // here.
        AdManager.getInstance().startAdSystem();
    }

    private void applyResourceUrl(ResourceUrlBean.DataBean data) {
        // Null data skips the domain update but still requests the icon library.
        if (data != null) {
            applyDomain(data.getDomain(), "resource_url");
        }
        requestIconLib();
    }

    /**
     * Unlike applyResourceUrl, this does not call requestIconLib.
     */
    private void applyZipUrl(ResourceUrlBean.DataBean data) {
        if (data != null) {
            applyDomain(data.getDomainZip(), "zip_url");
        }
    }

    /**
     * Reads the current value from the same store it writes to: the key chain when App.useKeyChain
     * is set, otherwise preferences with "" as the default. It writes only when the values differ.
     * For example, a server value "x" against a stored "" is written, while "x" against "x" is
     * skipped. serverDomain must be non-null because equals is called on it.
     */
    private void applyDomain(String serverDomain, String keyChainKey) {
        String localDomain = App.useKeyChain
                ? KeyChainStore.getInstance().getValue(keyChainKey)
                : PrefUtil.getString(keyChainKey, "");
        LogUtils.logError("域名 === " + serverDomain);
        LogUtils.logError("本地域名 === " + localDomain);
        if (!serverDomain.equals(localDomain)) {
            if (App.useKeyChain) {
                KeyChainStore.getInstance().putValue(keyChainKey, serverDomain);
            } else {
                PrefUtil.putString(keyChainKey, serverDomain);
            }
        }
    }

    private void requestIconLib() {
        JalnorenBoxBridge.requestIconLib();
    }

    public void pingUrl(String testUrl) {
        // The outcome is only logged; the caller gets no result or callback.
        ApiServiceHolder.getSecondService().fetchUrl(testUrl)
                .enqueue(new ResultCallback<String>() {
                    @Override
                    protected void onSuccess(Call<String> call, Response<String> response) {
                        LogUtils.logError("onSuccess");
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        LogUtils.logError("onFail");
                    }
                });
    }
}
