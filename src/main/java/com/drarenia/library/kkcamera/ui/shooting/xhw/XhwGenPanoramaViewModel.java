/*
 * Runs a stitch for one stored panorama and turns its progress and outcome into XhwGenResult
 * values on a LiveData. genPanorama subscribes to the camera data source's stitch stream by the
 * record's name and emits 0% at start and then each "stitch" progress value. On completion
 * savePath stores the output path on the record by id, reloads the record and emits code 1 with
 * it. Any failure on either step emits code 0.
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
import com.drarenia.library.kkcamera.entity.XhwGen;
import com.drarenia.library.kkcamera.entity.XhwGenResult;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.io.IOException;

public class XhwGenPanoramaViewModel extends BaseViewModel {
    private DataRepository dataRepository;

    public XhwGenPanoramaViewModel(@NonNull Application application) {
        super(application);
        // Taken from a static field on the installer, which must be set before this ViewModel is
        // created.
        dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<XhwGenResult> genPanorama(PanoramaEntity panoramaEntity) {
        MutableLiveData<XhwGenResult> liveData = new MutableLiveData<>();

        // LiveData.setValue is only allowed on the main thread, so the callbacks below depend on
        // the composed UI scheduler transformer delivering them there.
        dataRepository.xhwCameraDataSource().genPanorama(panoramaEntity.name)
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<XhwGen>() {
                    // Keeps the latest item so its output path is available when the stream
                    // completes.
                    XhwGen xhwGen;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Emits 0% before any item arrives, so the screen shows a starting value
                        // at once.
                        liveData.setValue(new XhwGenResult(XhwGenResult.STITCH, "合成中", 0));
                    }

                    @Override
                    public void onNext(XhwGen gen) {
                        super.onNext(gen);
                        this.xhwGen = gen;
                        // Every item is stored, but only those with status "stitch" reach the
                        // screen.
                        if ("stitch".equals(gen.getStatus()))
                            liveData.setValue(new XhwGenResult(XhwGenResult.STITCH, "合成中", gen.getProgress()));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        savePath(liveData, panoramaEntity.id, xhwGen.getPath());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The throwable's message becomes the toast text on the screen; progress
                        // is irrelevant for code 0.
                        liveData.setValue(new XhwGenResult(0, t.getMessage(), 0));
                    }
                });
        return liveData;
    }

    /**
     * A false update result is turned into an IOException inside flatMap, which routes it to
     * onError. So every failure here, from the update or the reload, surfaces as code 0 with a
     * generic message. A true result reloads the record so the screen receives it with the new
     * path.
     */
    private void savePath(MutableLiveData<XhwGenResult> liveData, long id, String path) {
        dataRepository.photoLocalDataSource().updatePanorama(id, path)
                .flatMap(b -> {
                    if (b) {
                        return dataRepository.photoLocalDataSource().getPanorama(id);
                    } else {
                        throw new IOException("全景照片保存失败");
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        liveData.setValue(new XhwGenResult(1, "合成成功", panoramaEntity));
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new XhwGenResult(0, "合成失败"));
                    }
                });
    }
}
