package com.fenmenex.library.appkit.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of the view models. The rx helpers register each subscription here, and all of them are
 * disposed or cancelled when the view model is cleared.
 */
public class SdkViewModel extends AndroidViewModel {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final List<Subscription> subscriptions = new ArrayList<>();

    public SdkViewModel(@NonNull Application application) {
        super(application);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void addSubscription(Subscription subscription) {
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.dispose();
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                subscription.cancel();
            }
            subscriptions.clear();
        }
    }
}
