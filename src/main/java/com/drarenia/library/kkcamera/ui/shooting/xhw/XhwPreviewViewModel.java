/*
 * Drives shooting, panorama generation, deletion and status polling for the xhw camera. Each
 * public call starts one RxJava request against the repository's camera data source or local photo
 * data source and returns a fresh MutableLiveData that later receives the outcome. Most outcomes
 * are wrapped in a Result with code 1 on success, or code 0 and a message on failure. Shooting and
 * generation run in two stages: the camera stream finishes first, then its last emitted item is
 * written to the local store, and only that second stage fills the LiveData. The status poll is
 * the one long-lived subscription, and it is kept in a field so that a new poll or
 * cancelLoopGetSystemInfo can stop it.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.XhwGen;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class XhwPreviewViewModel extends BaseViewModel {

    /**
     * Taken from the installer's shared repository at construction, and used for every request.
     */
    private DataRepository dataRepository;
    private final MutableLiveData<String> sceneLiveData;
    /**
     * Subscriber of the running status poll, or null when none runs. loopGetSystemInfo sets it,
     * and cancelLoopGetSystemInfo disposes and clears it.
     */
    private DisposableSubscriber loopGetSystemInfoDisposable;

    public XhwPreviewViewModel(@NonNull Application application) {
        super(application);
        // Starts with the same default name that setScene falls back to, so observers have a value
        // before any scene is chosen.
        this.sceneLiveData = new MutableLiveData<>("未命名");
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<String> getScene() {
        return this.sceneLiveData;
    }

    public void setScene(String scene) {
        // A null scene is replaced by the default name rather than stored.
        this.sceneLiveData.setValue(scene != null ? scene : "未命名");
    }

    /**
     * Polls forever until cancelled. The next fetch starts 10 s after a success, or 5 s after a
     * failure. Because errors are always retried, they never reach the subscriber and the LiveData
     * only ever receives SystemInfo values. A new call first stops the earlier loop.
     */
    public MutableLiveData<SystemInfo> loopGetSystemInfo() {
        // A new LiveData is made for each call, and it keeps receiving values only until this poll
        // is cancelled.
        MutableLiveData<SystemInfo> liveData = new MutableLiveData<>();
        // The earlier poll is stopped before the new chain is built, so the field refers to one
        // poll at a time and the earlier LiveData stops receiving values.
        cancelLoopGetSystemInfo();
        // The Single is turned into a Flowable so that repeatWhen can resubscribe after each
        // success. The subscriber is assigned to the field while the subscribe argument is
        // evaluated, so it is stored before any value arrives.
        dataRepository.xhwCameraDataSource().getCameraSystemInfo()
                .toFlowable()
                .repeatWhen(flowable ->  flowable.delay(10, TimeUnit.SECONDS))
                .retryWhen(flowable -> flowable.delay(5, TimeUnit.SECONDS))
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(loopGetSystemInfoDisposable = new BaseSubscribe<SystemInfo>(){

                    @Override
                    public void onNext(SystemInfo systemInfo) {
                        super.onNext(systemInfo);
                        liveData.setValue(systemInfo);
                    }

                });
        return liveData;
    }

    public void cancelLoopGetSystemInfo() {
        if (loopGetSystemInfoDisposable != null) {
            if (!loopGetSystemInfoDisposable.isDisposed()) {
                loopGetSystemInfoDisposable.dispose();
            }
            // Cleared so that repeated cancels do nothing and a later poll starts with an empty
            // field.
            loopGetSystemInfoDisposable = null;
        }
    }

    public MutableLiveData<Result> clearDevicePhotos() {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        // Success gives code 1 whatever the camera returns, because the emitted object is not
        // used.
        dataRepository.xhwCameraDataSource().clearCameraPhoto()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        liveData.setValue(new Result<>(1, "清空照片成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    public MutableLiveData<Result<List<SceneEntity>>> getScenes() {
        MutableLiveData<Result<List<SceneEntity>>> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().getScenes()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<SceneEntity>>() {
                    @Override
                    public void onSuccess(List<SceneEntity> sceneEntities) {
                        super.onSuccess(sceneEntities);
                        // The list becomes the Result data; on error only code 0 and the exception
                        // message are set, with no data.
                        liveData.setValue(new Result<>(1, "获取成功", sceneEntities));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    public MutableLiveData<Result> removeScene(String scene) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().removeScene(scene)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        // The store's boolean decides the code: true gives 1, and false gives 0
                        // with a fixed message. An exception instead gives 0 with the exception's
                        // own message.
                        if (aBoolean) {
                            liveData.setValue(new Result<>(1, "移除成功"));
                        } else {
                            liveData.setValue(new Result<>(0, "移除失败"));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    /**
     * The returned LiveData gets one Result: either a failure from this camera stream or the
     * outcome of saving the shot locally.
     */
    public MutableLiveData<Result<PanoramaEntity>> shoot(String scene) {
        MutableLiveData<Result<PanoramaEntity>> liveData = new MutableLiveData<>();
        dataRepository.xhwCameraDataSource().takePhoto()
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<XhwShooting>() {
                    // Holds the last item the take-photo stream emitted; onComplete uses only this
                    // final one.
                    XhwShooting xhwShooting;
                    @Override
                    public void onNext(XhwShooting xhwShooting) {
                        super.onNext(xhwShooting);
                        this.xhwShooting = xhwShooting;
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // A stream that completes without emitting counts as a failed shot.
                        // Otherwise the LiveData is filled later by savePhotos, not here.
                        if (xhwShooting == null) {
                            liveData.setValue(new Result<>(0, "拍摄失败"));
                        } else {
                            savePhotos(liveData, scene, xhwShooting.getName());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new Result<>(0, t.getMessage()));
                    }
                });
        return liveData;
    }

    /**
     * Records the shot as a new panorama row of type xhw, with the camera's name and the given
     * scene. It reports the entity returned by addPanorama on the caller's LiveData.
     */
    private void savePhotos(MutableLiveData<Result<PanoramaEntity>> liveData, String scene, String name) {
        PanoramaEntity panoramaEntity = new PanoramaEntity();
        panoramaEntity.type = "xhw";
        panoramaEntity.name = name;
        panoramaEntity.scene = scene;
        dataRepository.photoLocalDataSource().addPanorama(panoramaEntity)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity shooting) {
                        super.onSuccess(shooting);
                        liveData.setValue(new Result<PanoramaEntity>(1, "拍摄成功", shooting));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
    }

    /**
     * Asks the camera to build a panorama from the photos named by the entity, then stores the
     * resulting path on that entity's row by id. A freshly read entity is reported, not the one
     * passed in.
     */
    public MutableLiveData<Result<PanoramaEntity>> gen(PanoramaEntity panoramaEntity) {
        MutableLiveData<Result<PanoramaEntity>> liveData = new MutableLiveData<>();
        dataRepository.xhwCameraDataSource().genPanorama(panoramaEntity.name)
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<XhwGen>() {
                    XhwGen xhwGen;
                    @Override
                    public void onNext(XhwGen xhwGen) {
                        super.onNext(xhwGen);
                        this.xhwGen = xhwGen;
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // As in shoot, a stream with no emitted item means failure, and only the
                        // last XhwGen's path is saved.
                        if (xhwGen == null) {
                            liveData.setValue(new Result<>(0, "合成失败"));
                        } else {
                            savePath(liveData, panoramaEntity.id, xhwGen.getPath());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new Result<>(0, t.getMessage()));
                    }
                });
        return liveData;
    }

    /**
     * Two chained store calls run in order. A false update result becomes an IOException so it
     * reaches onError as a code 0 Result; only after a successful update is the row read back by
     * id.
     */
    private void savePath(MutableLiveData<Result<PanoramaEntity>> liveData, long id, String path) {
        dataRepository.photoLocalDataSource().updatePanorama(id, path)
                .flatMap(success -> {
                    if (!success) throw new IOException("全景照片保存失败");
                    return dataRepository.photoLocalDataSource().getPanorama(id);
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        // Uses the same success message as savePhotos.
                        liveData.setValue(new Result<>(1, "拍摄成功", panoramaEntity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
    }

    /**
     * Deletion runs in a fixed order: the local row is removed first, and only if that reports
     * true are the local panorama file and then the camera's photo group of the same name deleted.
     * A camera-side error therefore arrives after the row and file have already been removed.
     */
    public MutableLiveData<Result> deletePanorama(PanoramaEntity panoramaEntity) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().removePanorama(panoramaEntity)
                .flatMap(success -> {
                    if (!success) throw new IOException("删除失败");
                    // The file sits under the installer's panorama directory and is named after
                    // the panorama. Only the camera call that this flatMap returns decides the
                    // final Result.
                    FileUtils.delete(new File(CameraModuleInstaller.xhwPanoramaDir, panoramaEntity.name));
                    return dataRepository.xhwCameraDataSource().deletePhotoGroups(new String[]{panoramaEntity.name});
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        liveData.setValue(new Result<>(1, "删除成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }
}
