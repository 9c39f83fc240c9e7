/*
 * Builds FlowableTransformers, applied with compose, that subscribe upstream on the io scheduler
 * and deliver items either on the Android main thread or again on io. Each subscriber's
 * Subscription is passed to the view model's addSubscription as it subscribes.
 */
package com.fenmenex.library.appkit.rxjava;

import com.fenmenex.library.appkit.viewmodel.SdkViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FlowableUtils {

    /**
     * A null view model skips only that hand-off, and the scheduling stays the same.
     */
    public static <T> FlowableTransformer<T, T> applyUIScheduler(SdkViewModel sdkViewModel) {
        return flowable -> flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addSubscription(subscription);
                    }
                });
    }

    /**
     * observeOn(io) hands items to a fresh io worker, so they may arrive on a different io thread
     * than the source used.
     */
    public static <T> FlowableTransformer<T, T> applyIOScheduler(SdkViewModel sdkViewModel) {
        return flowable -> flowable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(subscription -> {
                    if (sdkViewModel != null) {
                        sdkViewModel.addSubscription(subscription);
                    }
                });
    }
}
