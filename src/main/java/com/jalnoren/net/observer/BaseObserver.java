package com.jalnoren.net.observer;

import rx.Observer;

/**
 * rx Observer whose callbacks do nothing until overridden.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
