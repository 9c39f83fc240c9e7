package com.fenmenex.library.appkit.rxjava;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Observable sibling of SdkSingleObserver: every callback is an empty no-op, so subclasses
 * override only what they need.
 */
public class SdkObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T data) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
