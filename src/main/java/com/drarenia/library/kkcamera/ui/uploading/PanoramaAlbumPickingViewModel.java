/*
 * Loads the stored panorama records from the local data source, keeps only those whose file still
 * exists on disk, and turns each one into a Panorama with scene, path and time. Each call to
 * getPanoramas starts a fresh query and returns a new LiveData that receives one Result, either
 * success or failure.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.util.ArrayList;
import java.util.List;

public class PanoramaAlbumPickingViewModel extends BaseViewModel {
    private DataRepository dataRepository;

    public PanoramaAlbumPickingViewModel(Application application) {
        super(application);
        dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<Result<List<Panorama>>> getPanoramas() {
        MutableLiveData<Result<List<Panorama>>> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().getPanoramas()
                .map(panoramaEntities -> {
                    List<Panorama> panoramas = new ArrayList<>();
                    for (PanoramaEntity panoramaEntity : panoramaEntities) {
                        if (FileUtils.isFileExists(panoramaEntity.path)) {
                            Panorama panorama = new Panorama();
                            panorama.setScene(panoramaEntity.scene);
                            panorama.setPath(panoramaEntity.path);
                            // A missing modify date becomes 0, which the album adapter labels as
                            // unknown time and sorts last.
                            panorama.setTime(panoramaEntity.modifyDate == null ? 0 : panoramaEntity.modifyDate.getTime());
                            panoramas.add(panorama);
                        }
                    }
                    return panoramas;
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<Panorama>>() {
                    @Override
                    public void onSuccess(@NonNull List<Panorama> panoramas) {
                        super.onSuccess(panoramas);
                        // Code 1 with the fetched list marks success. An empty list is still a
                        // success, and the fragment shows its empty view for it.
                        liveData.setValue(new Result<>(1, "获取成功", panoramas));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // On error the exception message becomes the Result message, which the
                        // fragment shows as a toast and in the error view.
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }
}
