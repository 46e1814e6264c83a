package com.jalnoren.plugin.pay.api;

import com.jalnoren.bean.BaseNetBean;
import com.jalnoren.plugin.pay.bean.ApkDlUrlBean;
import com.jalnoren.plugin.pay.bean.OrderInfoBean;
import com.jalnoren.plugin.pay.bean.PayActivityBean;
import com.jalnoren.plugin.pay.bean.PayPlansBean;
import com.jalnoren.plugin.pay.bean.PayStatusBean;
import com.jalnoren.plugin.pay.bean.WeChatOrderInfoBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 客户端支付相关的网络数据接口
 *
 */

public interface PayService {

	/**
	 * 获取支付策略
	 */
	@GET
	Call<BaseNetBean<PayPlansBean>> getPayPlans(@Url String url);

	/**
	 * 发送数据，非json返回，需要自己解析
	 *
	 * @param url      接口地址
	 * @param sendData 发送数据
	 */
	@FormUrlEncoded
	@POST
	Call<String> postSendData(@Url String url, @Field("sendData") String sendData);

	/**
	 * 获取APK下载链接
	 */
	@FormUrlEncoded
	@POST
	Call<BaseNetBean<ApkDlUrlBean>> postApkDownloadUrl(@Url String url, @Field("lang") String lang, @Field("app_key") String appKey, @Field("platform") String platform);

	/**
	 * 获取订单信息
	 */
	@FormUrlEncoded
	@POST
	Call<BaseNetBean<OrderInfoBean>> postOrderInfo(@Url String url, @Field("dsn") String dsn, @Field("platform") String platform, @Field("app_key") String appKey, @Field("app_name") String appName, @Field("ordertime") String ordertime, @Field("ident") String ident, @Field("device_name") String deviceName, @Field("goods_id") String productId, @Field("phone") String phone, @Field("type") String subScribe);

	/**
	 * 活动信息
	 */
	@GET
	Call<BaseNetBean<PayActivityBean>> getPayActivity(@Url String url);

	/**
	 * 提交签名获取订单信息
	 */
	@FormUrlEncoded
	@POST
	Call<BaseNetBean<OrderInfoBean>> postOrderSign(@Url String url, @Field("sign") String sign);

	/**
	 * 查询支付状态
	 */
	@FormUrlEncoded
	@POST
	Call<BaseNetBean<PayStatusBean>> postPayStatus(@Url String url, @Field("dsn") String dsn, @Field("platform") String platform, @Field("version") String version);
	/**
	 * 获取微信订单信息
	 */
	@FormUrlEncoded
	@POST
	Call<WeChatOrderInfoBean> postWeChatOrder(@Url String url, @Field("dsn") String dsn, @Field("platform") String platform, @Field("app_key") String appKey, @Field("app_name") String appName, @Field("ordertime") String ordertime, @Field("ident") String ident, @Field("device_name") String device_name, @Field("goods_id") String productId, @Field("phone") String phone, @Field("type") String subScribe);

}
