package com.ralbetec.jalnoren.core.service.video.policy;

import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.NetworkManager;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Asks the server for a playable URL of a video in a definition, by a play policy. A requester made
 * by {@link #create} signs its requests with the policy's keys: the sign is the MD5 (hex) of the
 * request's fields as "name=value" joined by "&" in name order, followed by the secret.
 */
public final class VideoUrlRequester {
    private static final VideoUrlRequester INSTANCE = new VideoUrlRequester(null, null);
    private final String appKey;
    private final String appSecret;

    /** The server's URL API. */
    interface Api {
        @GET("video/url")
        Observable<BaseResponse<String>> getUrl(@QueryMap Map<String, String> fields);
    }

    private VideoUrlRequester(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static VideoUrlRequester getInstance() {
        return INSTANCE;
    }

    /** A requester for the policy, signing with its keys (the policy is named again on each request). */
    public VideoUrlRequester create(String policyId, String appKey, String appSecret) {
        return new VideoUrlRequester(appKey, appSecret);
    }

    /** The URL, or an error with the server's message when it refuses. */
    public Observable<String> requestUrl(int videoId, String definitionKey, String videoToken, String policyId) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("videoId", String.valueOf(videoId));
        fields.put("definition", definitionKey);
        fields.put("token", videoToken);
        fields.put("policyId", policyId);
        fields.put("appKey", appKey);
        fields.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        fields.put("sign", md5(text.append(appSecret).toString()));
        return NetworkManager.getInstance().create(Api.class).getUrl(fields).map(response -> {
            if (response.code != 0) {
                throw new IOException(response.msg);
            }
            return response.data;
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
