/*
 * Runs the Theta shot as a chain of three calls: take a photo, resolve its URL, then download and
 * save it. Each call starts from the success callback of the one before. All stages write into the
 * single LiveData returned by shoot. Each stage's onStart publishes a SHOOTING-coded stage
 * message, any failure publishes code 0 with the exception's message, and the final save publishes
 * code 1 with the saved PanoramaEntity. The scene is carried unchanged to the save step.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseObserver;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.ShootingResult;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.ObserverUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import org.jetbrains.annotations.NotNull;

public class ThetaShootingViewModel extends BaseViewModel {

    private final DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public ThetaShootingViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    /**
     * A new LiveData is created per call, and every later stage receives this same instance, so
     * the caller observes the whole chain through it.
     */
    public MutableLiveData<ShootingResult> shoot(String scene) {
        MutableLiveData<ShootingResult> shootingResultLiveData = new MutableLiveData<>();
        dataRepository.thetaCameraDataSource().takePhoto()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        shootingResultLiveData.setValue(new ShootingResult(ShootingResult.SHOOTING, "拍摄中"));
                    }

                    @Override
                    public void onSuccess(@NotNull String photoId) {
                        super.onSuccess(photoId);
                        // Success here is not terminal; it only passes the photo id on, so no code
                        // 1 is published yet.
                        processPhoto(shootingResultLiveData, photoId, scene);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Code 0 ends the chain; ThetaShootingFragment treats it as failure and
                        // goes back.
                        shootingResultLiveData.setValue(new ShootingResult(0, e.getMessage()));
                    }
                });
        return shootingResultLiveData;
    }

    /**
     * Resolves the camera-side URL of the photo id; this source is an Observable, so each emitted
     * URL starts its own savePhoto call.
     */
    private void processPhoto(MutableLiveData<ShootingResult> shootingResultLiveData, String photoId, String scene) {
        dataRepository.thetaCameraDataSource()
                .getCameraPhotoUrlById(photoId)
                .compose(ObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        shootingResultLiveData.setValue(new ShootingResult(ShootingResult.SHOOTING, "照片合成中"));
                    }

                    @Override
                    public void onNext(@NonNull @NotNull String photoUrl) {
                        super.onNext(photoUrl);
                        savePhoto(shootingResultLiveData, photoUrl, scene);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shootingResultLiveData.setValue(new ShootingResult(0, e.getMessage()));
                    }
                });
    }

    /**
     * Downloads the photo at the URL and saves it under the given scene, yielding the stored
     * PanoramaEntity.
     */
    private void savePhoto(MutableLiveData<ShootingResult> shootingResultLiveData, String url, String scene) {
        dataRepository.thetaCameraDataSource().downloadAndSaveCameraPhoto(url, scene, 0L)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        shootingResultLiveData.setValue(new ShootingResult(ShootingResult.SHOOTING, "照片保存中"));
                    }

                    @Override
                    public void onSuccess(@NonNull @NotNull PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        // The only place that publishes code 1. The entity rides in the data
                        // field, which the fragment hands to CameraViewModel before navigating to
                        // the result screen.
                        shootingResultLiveData.setValue(new ShootingResult(1, "拍摄成功", panoramaEntity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shootingResultLiveData.setValue(new ShootingResult(0, e.getMessage()));
                    }
                });
    }
}
