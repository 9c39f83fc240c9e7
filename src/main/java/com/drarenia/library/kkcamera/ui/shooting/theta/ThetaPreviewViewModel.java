/*
 * Wraps the 360-camera and local photo data sources for a preview screen. Most request methods
 * start an Rx chain on the UI scheduler bound to this view model and return a new MutableLiveData.
 * That LiveData later receives a Result with code 1 and a success text, or code 0 and the error
 * message. Shooting is a three-step chain: take a photo, resolve its download URL by id, then
 * download and save it, with every step reporting into the same LiveData. The only shared state is
 * the scene name and the handle of the status polling loop, which loopGetSystemInfo and
 * cancelLoopGetSystemInfo start and stop as a pair.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseObserver;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.data.source.ThetaCameraDataSource;
import com.drarenia.library.kkcamera.entity.OptionInfo;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.ThetaSetOptionsRequest;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.ObserverUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Theta预览ViewModel
 */
public class ThetaPreviewViewModel extends BaseViewModel {

    /**
     * Read once in the constructor from the static on CameraModuleInstaller, so it holds whatever
     * that static held when this view model was created. Every request below goes through it.
     */
    private DataRepository dataRepository;

    /**
     * Starts at the placeholder name, so observers get a non-null value even before setScene is
     * called.
     */
    private final MutableLiveData<String> sceneLiveData = new MutableLiveData<>("未命名");

    /**
     * Subscriber of the running status poll, or null when no poll is running. loopGetSystemInfo
     * assigns it inside its subscribe call, and cancelLoopGetSystemInfo disposes and clears it.
     */
    private DisposableSubscriber loopGetSystemInfoDisposable;

    public ThetaPreviewViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    /***
     * 获取场景
     * @return
     */
    public MutableLiveData<String> getScene() {
        return sceneLiveData;
    }

    /**
     * 设置场景
     *
     * @param scene
     */
    public void setScene(String scene) {
        // Null is mapped to the same placeholder as the initial value, so this setter never stores
        // null.
        sceneLiveData.setValue(scene == null ? "未命名" : scene);
    }

    /***
     * 设置参数
     * @param exposureProgram
     * @param iso
     * @param shutterSpeed
     * @param exposureCompensation
     * @param whiteBalance
     * @return
     */
    public MutableLiveData<Result> setOptions(String exposureProgram, String iso, String shutterSpeed, String exposureCompensation, String whiteBalance) {
        // Each call makes its own LiveData, so the caller must observe the returned instance. It
        // is returned before the request finishes, and the Result arrives later on the UI
        // scheduler.
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        ThetaCameraDataSource thetaCameraDataSource = dataRepository.thetaCameraDataSource();
        // A null argument stays null in the request, and a non-null one is parsed here, for
        // example iso "200" becomes 200L. A non-numeric string throws NumberFormatException from
        // this method before any request is sent. The first field and the last two fields are
        // always sent as null.
        ThetaSetOptionsRequest requestParams = new ThetaSetOptionsRequest(
                null,
                exposureProgram == null ? null : Integer.parseInt(exposureProgram),
                iso == null ? null : Long.parseLong(iso),
                shutterSpeed == null ? null : Float.parseFloat(shutterSpeed),
                exposureCompensation == null ? null : Float.parseFloat(exposureCompensation),
                whiteBalance,
                null,
                null
        );
        thetaCameraDataSource.setCameraOptions(requestParams)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        liveData.setValue(new Result(1, "设置成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
        // Returned at once; it gets exactly one Result once the single finishes, with code 1 on
        // success or code 0 with the exception message.
        return liveData;
    }

    /***
     * 获取设备参数
     * @return
     */
    public MutableLiveData<Result<OptionInfo>> getOption() {
        // Same single-request pattern as setOptions, except the success Result also carries the
        // OptionInfo.
        MutableLiveData<Result<OptionInfo>> liveData = new MutableLiveData<>();
        ThetaCameraDataSource thetaCameraDataSource = dataRepository.thetaCameraDataSource();
        thetaCameraDataSource.getCameraOptionInfo()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<OptionInfo>() {
                    @Override
                    public void onSuccess(OptionInfo optionInfo) {
                        super.onSuccess(optionInfo);
                        liveData.setValue(new Result<OptionInfo>(1, "获取成功", optionInfo));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error Result has no payload, so readers must check the code before
                        // they use the data.
                        liveData.setValue(new Result<OptionInfo>(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    /***
     * 定时获取设备状态
     */
    public MutableLiveData<SystemInfo> loopGetSystemInfo() {
        // Each call returns a new LiveData. Because the earlier loop is disposed first, a LiveData
        // returned by an earlier call stops receiving updates.
        MutableLiveData<SystemInfo> liveData = new MutableLiveData<>();
        ThetaCameraDataSource thetaCameraDataSource = dataRepository.thetaCameraDataSource();
        // Polls until cancelled. After each successful read it waits 10 s before asking again.
        // After a failure it waits 5 s and retries. Errors never reach the subscriber, so
        // cancelLoopGetSystemInfo is the only way this loop stops; a new call first stops the
        // earlier loop.
        cancelLoopGetSystemInfo();
        thetaCameraDataSource.getCameraSystemInfo()
                .toFlowable()
                .repeatWhen(flowable -> flowable.delay(10, TimeUnit.SECONDS))
                .retryWhen(flowable -> flowable.delay(5, TimeUnit.SECONDS))
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(loopGetSystemInfoDisposable = new BaseSubscribe<SystemInfo>() {
                    @Override
                    public void onNext(SystemInfo systemInfo) {
                        super.onNext(systemInfo);
                        // Every successful poll pushes the whole SystemInfo, even when nothing has
                        // changed since the last read.
                        liveData.setValue(systemInfo);
                    }
                });
        return liveData;
    }

    /***
     * 取消定时获取设备状态
     */
    public void cancelLoopGetSystemInfo() {
        // Does nothing when no loop is running. Setting the field to null afterwards marks that no
        // loop is active, so calling this twice does nothing the second time.
        if (loopGetSystemInfoDisposable != null) {
            if (!loopGetSystemInfoDisposable.isDisposed()) {
                loopGetSystemInfoDisposable.dispose();
            }
            // The field is cleared even when the subscriber was already disposed, so a stale
            // handle is never kept.
            loopGetSystemInfoDisposable = null;
        }
    }

    /***
     * 清空设备照片
     * @return
     */
    public MutableLiveData<Result> clearDevicePhotos() {
        // Asks the camera to clear its stored photos and reports the outcome with the same code 1
        // / code 0 Result pattern.
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        ThetaCameraDataSource thetaCameraDataSource = dataRepository.thetaCameraDataSource();
        thetaCameraDataSource.clearCameraPhoto()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        liveData.setValue(new Result(1, "清空照片成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
        return liveData;
    }


    /***
     * 获取全部场景
     * @return
     */
    public MutableLiveData<Result<List<SceneEntity>>> getScenes() {
        MutableLiveData<Result<List<SceneEntity>>> liveData = new MutableLiveData<>();
        // Reads scenes from the local photo source, not from the camera; success wraps the list in
        // a code 1 Result.
        dataRepository.photoLocalDataSource().getScenes()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<SceneEntity>>() {
                    @Override
                    public void onSuccess(List<SceneEntity> sceneEntities) {
                        super.onSuccess(sceneEntities);
                        liveData.setValue(new Result<>(
                                1,
                                "获取成功",
                                sceneEntities
                        ));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<List<SceneEntity>>(
                                0,
                                e.getMessage()
                        ));
                    }
                });
        return liveData;
    }

    /***
     *
     * 移除场景
     * @param name
     * @return
     */
    public MutableLiveData<Result> removeScene(String name) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().removeScene(name)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        // A false answer from the local source becomes a code 0 Result with a
                        // fixed failure text. An exception takes the onError path instead and
                        // carries its own message.
                        if (aBoolean) {
                            liveData.setValue(new Result(1, "移除成功"));
                        } else {
                            liveData.setValue(new Result(0, "移除失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    /***
     * 拍摄流程
     * @param scene
     */
    public MutableLiveData<Result<PanoramaEntity>> shoot(String scene) {
        // First step of the shoot chain. The returned LiveData is handed on to processPhoto and
        // savePhoto, so the caller observes a single object for all three steps. Any failed step
        // sets code 0 and stops the chain, and only savePhoto can set code 1.
        MutableLiveData<Result<PanoramaEntity>> liveData = new MutableLiveData<>();
        dataRepository.thetaCameraDataSource().takePhoto()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<String>() {
                    @Override
                    public void onSuccess(String id) {
                        super.onSuccess(id);
                        // The id from takePhoto is passed on unchanged to look up the photo's URL.
                        processPhoto(liveData, id, scene);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
        return liveData;
    }

    /***
     * 处理照片
     * @param liveData
     * @param id
     * @param scene
     */
    private void processPhoto(MutableLiveData<Result<PanoramaEntity>> liveData, String id, String scene) {
        dataRepository.thetaCameraDataSource().getCameraPhotoUrlById(id)
                .compose(ObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseObserver<String>() {
                    // Keeps the last emitted URL. Only onComplete acts on it, so if several URLs
                    // arrive the last one wins.
                    String url;

                    @Override
                    public void onNext(String url) {
                        super.onNext(url);
                        this.url = url;
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // If the stream completes with no URL, or with an empty one, the chain
                        // ends here with a code 0 Result and nothing is downloaded.
                        if (TextUtils.isEmpty(url)) {
                            liveData.setValue(new Result(0, "合成失败"));
                        } else {
                            savePhoto(liveData, url, scene);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
    }

    /***
     * 保存照片
     * @param liveData
     * @param url
     * @param scene
     */
    private void savePhoto(MutableLiveData<Result<PanoramaEntity>> liveData, String url, String scene) {
        // The scene name chosen by the caller of shoot is passed through to the download and save
        // step. On success the Result carries the saved PanoramaEntity.
        dataRepository.thetaCameraDataSource().downloadAndSaveCameraPhoto(url, scene, 0L)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        liveData.setValue(new Result<PanoramaEntity>(1, "拍摄成功", panoramaEntity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
    }

    /***
     * 删除照片
     * @param panoramaEntity
     * @return
     */
    public MutableLiveData<Result> deletePanorama(PanoramaEntity panoramaEntity) {
        // Steps run in a fixed order: remove the local record first, then delete the local file at
        // its path, then delete the camera photo by its name.
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource().removePanorama(panoramaEntity)
                .flatMap(aBoolean -> {
                    // The file and the camera photo are touched only after the local source
                    // reports true.
                    if (aBoolean) {
                        // The return value of the file delete is ignored, so a file that is
                        // already gone does not stop the camera delete.
                        FileUtils.delete(panoramaEntity.path);
                        return dataRepository.thetaCameraDataSource().deleteCameraPhotos(new String[]{panoramaEntity.name});
                    } else {
                        // Throwing inside flatMap turns a false answer into an error, which
                        // reaches onError and gives a code 0 Result with this message.
                        throw new IOException("删除失败");
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        liveData.setValue(new Result(1, "删除成功"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // If the camera delete fails after the local record and file are already
                        // removed, the caller still gets code 0.
                        liveData.setValue(new Result(0, e.getMessage()));
                    }
                });
        return liveData;
    }
}
