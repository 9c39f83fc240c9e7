/*
 * Builds SingleTransformers, applied with compose, that subscribe on the io scheduler and deliver
 * the single result either on the Android main thread or again on io. Each subscriber's Disposable
 * goes to the view model's addDisposable as it subscribes, and a null view model skips that step.
 */
package com.fenmenex.library.appkit.rxjava;

import com.fenmenex.library.appkit.viewmodel.SdkViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SingleObserverUtils {

    public static <T> SingleTransformer<T, T> applyUIScheduler(SdkViewModel sdkViewModel) {
        return single -> single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addDisposable(disposable);
                    }
                });
    }

    /**
     * Both the work and the delivery use io, though possibly on different io workers.
     */
    public static <T> SingleTransformer<T, T> applyIOScheduler(SdkViewModel sdkViewModel) {
        return single -> single.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addDisposable(disposable);
                    }
                });
    }
}
