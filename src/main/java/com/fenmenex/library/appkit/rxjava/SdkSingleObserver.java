/*
 * A DisposableSingleObserver whose success and error callbacks do nothing unless a subclass
 * overrides them.
 */
package com.fenmenex.library.appkit.rxjava;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

public class SdkSingleObserver<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T data) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
