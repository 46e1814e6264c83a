package com.ralbetec.jalnoren.core.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one server answer: {@link #onSuccess} for code 0, {@link #onFail} for any other code
 * or when no answer came, then {@link #onFinish} in both cases.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    public abstract void onSuccess(BaseResponse<T> response);

    public abstract void onFail(ErrorEntity error);

    public void onFinish() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.code == 0) {
            onSuccess(response);
        } else {
            onFail(new ErrorEntity(response.code, response.msg));
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(new ErrorEntity(ErrorEntity.NO_ANSWER, String.valueOf(e.getMessage())));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
