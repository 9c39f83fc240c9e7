/*
 * Builds ObservableTransformers, applied with compose, that subscribe upstream on the io scheduler
 * and emit either on the Android main thread or again on io. Each subscriber's Disposable goes to
 * the view model's addDisposable as it subscribes, and a null view model skips that step.
 */
package com.fenmenex.library.appkit.rxjava;

import com.fenmenex.library.appkit.viewmodel.SdkViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ObserverUtils {

    public static <T> ObservableTransformer<T, T> applyUIScheduler(SdkViewModel sdkViewModel) {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addDisposable(disposable);
                    }
                });
    }

    /**
     * observeOn(io) still moves items to a new io worker, so delivery and production may use
     * different io threads.
     */
    public static <T> ObservableTransformer<T, T> applyIOScheduler(SdkViewModel sdkViewModel) {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addDisposable(disposable);
                    }
                });
    }
}
