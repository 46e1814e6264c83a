/*
 * Checks how BaseObserver sorts responses into callbacks: an anonymous subclass logs each callback
 * into one shared list, two observables feed it, and the test compares the whole log. Code 0
 * reaches onSuccess, code 7 reaches onFail printed as "7: bad id", and an IOException reaches
 * onFail as code -1 with the exception's message. onFinish follows the end of each stream.
 */
package com.ralbetec.jalnoren.android.core;

import static org.junit.Assert.assertEquals;

import com.ralbetec.jalnoren.core.network.BaseObserver;
import com.ralbetec.jalnoren.core.network.BaseResponse;
import com.ralbetec.jalnoren.core.network.ErrorEntity;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class BaseObserverTest {
    /**
     * One log shared by all three callbacks, so the single assertion checks their order across
     * both subscriptions.
     */
    private final List<String> calls = new ArrayList<>();

    private final BaseObserver<String> observer = new BaseObserver<String>() {
        @Override
        public void onSuccess(BaseResponse<String> response) {
            calls.add("success " + response.data);
        }

        @Override
        public void onFail(ErrorEntity error) {
            calls.add("fail " + error);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    };

    @Test
    public void codeZeroSucceedsOtherCodesAndNoAnswerFailAndEachFinishes() {
        // Both items go through one subscription, so "finish" is logged once after the pair, not
        // after each item.
        Observable.just(response(0, "ok", "data"), response(7, "bad id", null)).subscribe(observer);
        Observable.<BaseResponse<String>>error(new IOException("offline")).subscribe(observer);
        assertEquals("[success data, fail 7: bad id, finish, fail -1: offline, finish]", calls.toString());
    }

    /**
     * Builds a response by setting its public fields directly.
     */
    private static BaseResponse<String> response(int code, String msg, String data) {
        BaseResponse<String> response = new BaseResponse<>();
        response.code = code;
        response.msg = msg;
        response.data = data;
        return response;
    }
}
