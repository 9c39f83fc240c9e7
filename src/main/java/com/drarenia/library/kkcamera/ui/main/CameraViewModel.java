package com.drarenia.library.kkcamera.ui.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.utils.CameraDeviceUtils;

/**
 * Activity-scoped camera state shared by the screens. Each getter returns a new LiveData holding
 * the current value, so an observer fires once and a later setter does not run it again (the
 * screens pop on these values).
 */
public class CameraViewModel extends BaseViewModel {

    private CameraDevice deviceConnection;
    private PanoramaEntity shootingResult;
    private boolean oneShot;

    public CameraViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The connected camera, or null.
     */
    public LiveData<CameraDevice> getDeviceConnection() {
        return new MutableLiveData<>(deviceConnection);
    }

    public void setDeviceConnection(CameraDevice deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    /**
     * The camera whose Wi-Fi the phone is on, read from the current SSID on each call; null if none.
     */
    public LiveData<CameraDevice> getWifiConnection() {
        return new MutableLiveData<>(CameraDeviceUtils.getCameraDevice(getApplication()));
    }

    public LiveData<PanoramaEntity> getShootingResult() {
        return new MutableLiveData<>(shootingResult);
    }

    public void setShootingResult(PanoramaEntity shootingResult) {
        this.shootingResult = shootingResult;
    }

    public LiveData<Boolean> getOneShot() {
        return new MutableLiveData<>(oneShot);
    }

    /**
     * Set by ShootingFragment from its "oneShot" navigation argument.
     */
    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }
}
