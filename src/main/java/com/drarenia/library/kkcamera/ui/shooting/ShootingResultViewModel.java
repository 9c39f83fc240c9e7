/*
 * Deletes a captured panorama in two steps. First it removes the local record, then the image file
 * and the copy on the camera, chosen by the panorama's type. Each call reports its outcome once
 * through its own LiveData, as a Result with code 1 and a fixed message or code 0 and the error's
 * message.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

public class ShootingResultViewModel extends BaseViewModel {

    private final DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public ShootingResultViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    /**
     * A new LiveData is created per call, so the caller must observe the returned instance;
     * repeated calls do not share results.
     */
    public MutableLiveData<Result> deletePanorama(PanoramaEntity panoramaEntity) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().removePanorama(panoramaEntity)
                .flatMap(aBoolean -> {
                    // A false from the local removal becomes an IOException so it reaches onError,
                    // and the file and camera steps are skipped.
                    if (!aBoolean) {
                        throw new IOException("删除失败");
                    }
                    // The local record is already gone at this point, so an error here still
                    // leaves it removed. A theta panorama is deleted at its stored path, and an
                    // xhw one by name inside xhwPanoramaDir. Any other type, including null,
                    // fails.
                    if ("theta".equals(panoramaEntity.type)) {
                        FileUtils.delete(panoramaEntity.path);
                        return dataRepository.thetaCameraDataSource().deleteCameraPhotos(new String[]{panoramaEntity.name});
                    } else if ("xhw".equals(panoramaEntity.type)) {
                        FileUtils.delete(new File(CameraModuleInstaller.xhwPanoramaDir, panoramaEntity.name));
                        return dataRepository.xhwCameraDataSource().deletePhotoGroups(new String[]{panoramaEntity.name});
                    } else {
                        throw new IOException("未知类型");
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this)).subscribe(new BaseSingleObserver<Object>() {
            @Override
            public void onSuccess(@NonNull Object object) {
                super.onSuccess(object);
                liveData.setValue(new Result(1, "删除成功"));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Code 0 carries the exception's message, which ShootingResultFragment toasts as
                // is.
                liveData.setValue(new Result(0, e.getMessage()));
            }
        });

        return liveData;
    }
}
