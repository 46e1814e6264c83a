/*
 * Declares the Retrofit endpoints used by the managers. Every method takes its full request
 * address through @Url, so the caller builds each URL and Retrofit resolves it against the
 * instance's base URL; an absolute URL replaces that base. Form-encoded methods send their @Field
 * values as a POST body. Each method returns an unexecuted Call, which callers start with enqueue.
 * Instances come from ApiServiceHolder.
 */
package com.jalnoren.api;

import com.jalnoren.bean.OpenTypeBean;
import com.jalnoren.bean.PubKeyBean;
import com.jalnoren.bean.RequestKeyBean;
import com.jalnoren.bean.ResourceUrlBean;
import com.jalnoren.bean.ThirdPartyADBean;
import com.jalnoren.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Call<PubKeyBean> getPubKey(@Url String url);

    /**
     * KeyManager passes the fixed value "2" as platform.
     */
    @FormUrlEncoded
    @POST
    Call<RequestKeyBean> requestKey(@Url String shareSdkUrl,
                                    @Field("platform") String platform,
                                    @Field("app_key") String appKey);

    @FormUrlEncoded
    @POST
    Call<TokenBean> requestToken(@Url String url,
                                        @Field("dsn") String dsn,
                                        @Field("aeskey") String aesKey,
                                        @Field("pubkey") String pubKey);

    /**
     * ConfigManager also sends "2" as platform and passes the app version as a string.
     */
    @FormUrlEncoded
    @POST
    Call<OpenTypeBean> getOpenType(@Url String url,
                                     @Field("platform") String platform,
                                     @Field("channel") String channel,
                                     @Field("app_key") String appKey,
                                     @Field("version") String version,
                                     @Field("lang") String lang);

    /**
     * A Call<String> result needs the Retrofit instance to have a converter that yields String;
     * ConfigManager.pingUrl calls this on the second service.
     */
    @GET
    Call<String> fetchUrl(@Url String url);

    @POST
    Call<ResourceUrlBean> getResourceUrl(@Url String url);

    @GET
    Call<ThirdPartyADBean> getThirdPartyAd(@Url String url);
}
