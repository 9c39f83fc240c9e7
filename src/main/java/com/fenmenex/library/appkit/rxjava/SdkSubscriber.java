package com.fenmenex.library.appkit.rxjava;

import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

/**
 * Flowable sibling of SdkSingleObserver: every callback is an empty no-op. onStart is left to
 * DisposableSubscriber, which requests everything.
 */
public class SdkSubscriber<T> extends DisposableSubscriber<T> {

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
