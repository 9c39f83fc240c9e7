/*
 * Drives one capture run and stores its result as a new panorama record. shoot subscribes to the
 * camera data source's photo stream and forwards each item as a SHOOTING result while remembering
 * the latest name. When the stream completes it reports failure if no name is held, or calls
 * savePhotos to insert an "xhw" record with that name and the given scene. The inserted record is
 * then emitted with code 1, and errors at either stage emit code 0 with the throwable's message.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.entity.XhwShootingResult;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

public class XhwShootingViewModel extends BaseViewModel {
    private DataRepository dataRepository;

    public XhwShootingViewModel(@NonNull Application application) {
        super(application);
        // Read from a static field on the installer, which has to be set before construction.
        dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<XhwShootingResult> shoot(String scene) {
        MutableLiveData<XhwShootingResult> liveData = new MutableLiveData<>();

        dataRepository.xhwCameraDataSource().takePhoto()
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<XhwShooting>() {
                    // Overwritten by each item, so completion uses the name from the last item.
                    String resName;

                    @Override
                    public void onNext(XhwShooting shooting) {
                        super.onNext(shooting);
                        this.resName = shooting.getName();
                        liveData.setValue(new XhwShootingResult(XhwShootingResult.SHOOTING, "拍摄中", shooting));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Null means the stream completed without any item, or the last item had
                        // no name; either case is reported as a failed capture instead of being
                        // saved.
                        if (resName == null) {
                            liveData.setValue(new XhwShootingResult(0, "拍摄失败"));
                        } else {
                            savePhotos(liveData, scene, resName);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new XhwShootingResult(0, t.getMessage()));
                    }
                });
        return liveData;
    }

    private void savePhotos(MutableLiveData<XhwShootingResult> liveData, String scene, String name) {
        // The entity returned by addPanorama, not this local one, is what gets emitted. The
        // stitching step later uses that entity's id to attach the output path.
        PanoramaEntity entity = new PanoramaEntity();
        entity.type = "xhw";
        entity.name = name;
        entity.scene = scene;
        dataRepository.photoLocalDataSource().addPanorama(entity)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        liveData.setValue(new XhwShootingResult(1, "拍摄成功", panoramaEntity));
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Insert failures report the throwable's message, which the screen shows
                        // before popping.
                        liveData.setValue(new XhwShootingResult(0, t.getMessage()));
                    }
                });
    }
}
