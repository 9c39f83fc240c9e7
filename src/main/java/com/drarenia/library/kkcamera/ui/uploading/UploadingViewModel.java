/*
 * Uploads a list of panoramas one at a time, then asks the remote photo source to create a project
 * from them. Every stage reports to one LiveData of UploadResult. createPanoramaProject(args,
 * panoramas) starts the upload chain and returns that LiveData. When the upload subscriber
 * completes, it starts the private project-creation call with the collected upload results. Each
 * stage's subscriber is kept in a field so cancelCreatePanoramaProject can dispose whichever one
 * is running. Progress values use UploadResult.UPLOADING, and the last value carries code 1 after
 * the project is created, or code 0 with the error's message.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.UploadPhotoResult;
import com.drarenia.library.kkcamera.entity.UploadResult;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

public class UploadingViewModel extends BaseViewModel {

    /**
     * Read from CameraModuleInstaller at construction, so the installer must have set it before
     * this view model is created.
     */
    private DataRepository dataRepository;
    private DisposableSingleObserver createPanoramaProjectDisposable;
    private DisposableSubscriber uploadPanoramasDisposable;

    public UploadingViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    /**
     * Each call returns a fresh LiveData, so observers must use the returned instance. Its first
     * value is set when the upload subscriber starts.
     */
    public MutableLiveData<UploadResult> createPanoramaProject(UploadingArgs uploadingArgs, List<Panorama> panoramas) {
        MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
        uploadPanoramas(liveData, uploadingArgs, panoramas);
        return liveData;
    }

    /**
     * Disposes the upload stage and the project stage, whichever exist, and clears both fields.
     * Disposing the upload subscriber also stops its onComplete from starting project creation.
     * The LiveData then keeps its last progress value.
     */
    public void cancelCreatePanoramaProject() {
        if (uploadPanoramasDisposable != null) {
            if (!uploadPanoramasDisposable.isDisposed()) {
                uploadPanoramasDisposable.dispose();
            }
            uploadPanoramasDisposable = null;
        }
        if (createPanoramaProjectDisposable != null) {
            if (!createPanoramaProjectDisposable.isDisposed()) {
                createPanoramaProjectDisposable.dispose();
            }
            createPanoramaProjectDisposable = null;
        }
    }

    private void uploadPanoramas(MutableLiveData<UploadResult> liveData,
                                 UploadingArgs uploadingArgs, List<Panorama> panoramas) {
        // concatMap subscribes to the next upload only after the previous one ends, so uploads run
        // one at a time and results arrive in list order. An error from any upload ends the
        // stream, and no project is created.
        Flowable.fromIterable(panoramas)
                .concatMap(panorama ->
                        dataRepository.photoRemoteDataSource().uploadPanorama(
                                uploadingArgs.getUploadUrl(), panorama, uploadingArgs.getQuality()).toFlowable())
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(uploadPanoramasDisposable = new BaseSubscribe<UploadPhotoResult>() {

                    List<UploadPhotoResult> uploadPhotoResults;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Created in onStart so it exists before the first onNext. With an empty
                        // panorama list the stream completes at once, and an empty list goes to
                        // project creation.
                        uploadPhotoResults = new ArrayList<>();
                        liveData.setValue(new UploadResult(UploadResult.UPLOADING, "正在上传"));
                    }

                    @Override
                    public void onNext(UploadPhotoResult uploadPhotoResult) {
                        super.onNext(uploadPhotoResult);
                        uploadPhotoResults.add(uploadPhotoResult);
                        // The count is the list size; for example, after the third upload returns,
                        // the message reports 3.
                        liveData.setValue(new UploadResult(UploadResult.UPLOADING, "已上传" + uploadPhotoResults.size() + "张"));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs only after every upload has succeeded, and passes the results in
                        // the same order as panoramas.
                        createPanoramaProject(liveData, uploadingArgs, panoramas, uploadPhotoResults);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new UploadResult(0, t.getMessage()));
                    }
                });
    }

    private void createPanoramaProject(MutableLiveData<UploadResult> liveData,
                                       UploadingArgs uploadingArgs, List<Panorama> panoramas,
                                       List<UploadPhotoResult> uploadPhotoResults) {
        dataRepository.photoRemoteDataSource().createPanoramaProject(
                        uploadingArgs, panoramas, uploadPhotoResults)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(createPanoramaProjectDisposable = new BaseSingleObserver<Object>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // This message on the same LiveData marks the switch from uploading to
                        // project creation.
                        liveData.setValue(new UploadResult(UploadResult.UPLOADING, "正在创建项目"));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        liveData.setValue(new UploadResult(1, "创建成功"));
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(new UploadResult(0, t.getMessage()));
                    }
                });
    }

}
