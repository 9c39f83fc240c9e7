/*
 * Supplies the device picker's data: a fixed list of the two supported camera models and a Wi-Fi
 * scan that looks for a connected camera. Both methods return a new LiveData per call. The model
 * list is set at once, while the scan result arrives later as a Result with code 1 and the camera,
 * or code 0 and the error message.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.entity.DeviceModel;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.utils.CameraDeviceUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class DevicePickViewModel extends BaseViewModel {

    public DevicePickViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<DeviceModel>> getDeviceModels() {

        MutableLiveData<List<DeviceModel>> liveData = new MutableLiveData<>();

        // Built in memory on every call. The Wi-Fi name and password fields are text shown on each
        // card and are not used for connecting here.
        List<DeviceModel> deviceModels = new ArrayList<>();

        DeviceModel theta = new DeviceModel();
        theta.setName("理光全景相机");
        theta.setType("theta");
        theta.setIconResId(R.drawable.kkcamera_ic_theta);
        theta.setWifiName("THETA********.OSC");
        theta.setWifiPwd("WIFI名称中的8位数字");
        deviceModels.add(theta);

        DeviceModel xhw = new DeviceModel();
        xhw.setName("小红屋全景相机");
        xhw.setType("xhw");
        xhw.setIconResId(R.drawable.kkcamera_ic_xhw);
        xhw.setWifiName("XHW_********");
        xhw.setWifiPwd("12345678");
        deviceModels.add(xhw);

        // setValue runs on the caller's thread, so this method must be called from the main
        // thread.
        liveData.setValue(deviceModels);

        return liveData;
    }

    public MutableLiveData<Result<CameraDevice>> scanWifi() {

        MutableLiveData<Result<CameraDevice>> liveData = new MutableLiveData<>();

        // Each attempt asks CameraDeviceUtils for the current camera and turns a null into an
        // IOException, so the retry logic below treats it as a failure.
        Single.create((SingleOnSubscribe<CameraDevice>) emitter -> {
                    CameraDevice cameraDevice = CameraDeviceUtils.getCameraDevice(getApplication());
                    if (cameraDevice == null) {
                        emitter.onError(new IOException("未识别到相机设备"));
                    } else {
                        emitter.onSuccess(cameraDevice);
                    }
                })
                .retryWhen(throwableFlowable -> throwableFlowable
                        .flatMap(new Function<Throwable, Publisher<?>>() {
                            int retryCount = 2;

                            @Override
                            public Publisher<?> apply(@NonNull Throwable throwable) throws Throwable {
                                if (retryCount > 0) {
                                    retryCount--;
                                    return Flowable.timer(2, TimeUnit.SECONDS);
                                } else {
                                    return Flowable.error(throwable);
                                }
                            }
                        }))
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<CameraDevice>() {
                    @Override
                    public void onSuccess(@NonNull CameraDevice cameraDevice) {
                        super.onSuccess(cameraDevice);

                        liveData.setValue(new Result<>(1, "连接成功", cameraDevice));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);

                        // Once retries run out, the last error's message is reported; for a camera
                        // that is never found, that is the IOException's message.
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }
}
