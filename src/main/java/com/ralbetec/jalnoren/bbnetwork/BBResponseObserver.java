package com.ralbetec.jalnoren.bbnetwork;

import com.ralbetec.jalnoren.base.proxy.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Observer of a Retrofit call: a successful HTTP answer with a body goes to onSuccess, a failed
 * answer or a failed call to onFail.
 */
public abstract class BBResponseObserver<T> implements Observer<Response<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response);
        } else {
            onFail(response, new HttpException(response));
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(null, e);
    }

    @Override
    public void onComplete() {
    }

    public void onSuccess(Response<T> response) {
        onSuccess(response.body());
    }

    public void onSuccess(T body) {
    }

    public void onFail(Response<T> response, Throwable e) {
        onFail(e);
    }

    public void onFail(Throwable e) {
        LogUtil.e("BBResponseObserver", String.valueOf(e));
    }
}
