/*
 * Lazily creates one PayService proxy for each Retrofit instance, primary and secondary, from
 * RetrofitFactory. Each getter checks, locks on PayApi.class and checks again, so concurrent first
 * calls build one proxy.
 */
package com.jalnoren.plugin.pay.api;

import com.jalnoren.download.RetrofitFactory;

/**
 * 支付网络相关接口
 *
 */

public class PayApi {

	private static PayService primaryApi;
	private static PayService secondaryApi;

	public static PayService getPrimaryApi() {
		if (null == primaryApi) {
			synchronized (PayApi.class) {
				if (null == primaryApi) {
					primaryApi = RetrofitFactory.primaryRetrofit().create(PayService.class);
				}
			}
		}
		return primaryApi;
	}

	public static PayService getSecondaryApi() {
		if (null == secondaryApi) {
			synchronized (PayApi.class) {
				if (null == secondaryApi) {
					secondaryApi = RetrofitFactory.secondaryRetrofit().create(PayService.class);
				}
			}
		}
		return secondaryApi;
	}
}
