/*
 * Connects to a camera by SSID in three steps. It calls connectCamera with up to two extra
 * attempts spaced one second apart, then switchToCamera. It runs initCamera only when that switch
 * reports false. Progress integers from initCamera are posted as connecting messages, completion
 * posts code 1, and any error that gets past the retries posts code 0 with its message.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.ConnectResult;
import com.fenmenex.library.appkit.rxjava.ObserverUtils;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class XhwConnectorViewModel extends BaseViewModel {
    private DataRepository dataRepository;

    public XhwConnectorViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<ConnectResult> connect(String ssid) {
        MutableLiveData<ConnectResult> liveData = new MutableLiveData<>();
        dataRepository.xhwCameraDataSource().connectCamera(ssid)
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    // Both counters live in this Function instance, which is created once per
                    // connect call. Retries are therefore counted across the whole call, not reset
                    // after each attempt.
                    int maxRetries = 2;//重试次数
                    int retryCount = 0;

                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Throwable {
                        return throwableFlowable
                                .flatMap(throwable -> {
                                    // Example: the first and second failures give counts 1 and 2,
                                    // which are at most 2, so each waits 1000 ms and then
                                    // resubscribes. The third failure gives count 3, and the error
                                    // passes downstream to onError, after three attempts in all.
                                    retryCount++;
                                    if (retryCount <= maxRetries) {
                                        //异常重试
                                        return Flowable.timer(1000, TimeUnit.MILLISECONDS);
                                    }
                                    return Flowable.error(throwable);
                                });
                    }
                })
                .flatMap(param -> dataRepository.xhwCameraDataSource().switchToCamera(ssid))
                .toObservable()
                .flatMap(aBoolean -> {
                    // When the switch reports true, an Observable that only completes is returned.
                    // onComplete then posts code 1 with no progress messages.
                    if (aBoolean) {
                        return Observable.create(emitter -> {
                            emitter.onComplete();
                        });
                    } else {
                        // When it reports false, the integers from initCamera flow on to onNext as
                        // progress.
                        return dataRepository.xhwCameraDataSource().initCamera();
                    }
                })
                .compose(ObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Posts the connecting state from the onStart hook, so the screen shows
                        // text before the first item arrives.
                        liveData.setValue(new ConnectResult(ConnectResult.CONNECTING, "连接相机中"));
                    }

                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);
                        // For example, 42 becomes "初始化相机中(42%)..."; the %% prints a literal
                        // percent sign.
                        liveData.setValue(new ConnectResult(ConnectResult.CONNECTING, String.format("初始化相机中(%d%%)...", integer)));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        liveData.setValue(new ConnectResult(1, "相机已连接成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new ConnectResult(0, e.getMessage()));
                    }
                });
        return liveData;
    }
}
