/*
 * Splits Retrofit's two callbacks into onSuccess and onFail.
 */
package com.jalnoren.download;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 接口回调：有应答内容时交给onSuccess，HTTP错误、空应答和请求失败都交给onFail（"错误码_说明"）
 */
public abstract class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx response with an empty body also goes to onFail; an HTTP error gives e.g. "404_Not
        // Found".
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response);
        } else {
            onFail(response.code() + "_" + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // No HTTP code exists here, so the message starts with 0, e.g. "0_timeout"; a null message
        // gives "0_null".
        onFail("0_" + t.getMessage());
    }

    protected abstract void onSuccess(Call<T> call, Response<T> response);

    protected abstract void onFail(String errorMsg);
}
