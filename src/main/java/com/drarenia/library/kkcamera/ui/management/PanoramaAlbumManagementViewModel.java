/*
 * Exposes the panorama album's database and file operations to the UI as one-shot LiveData
 * results. Each public method builds a fresh MutableLiveData and starts an RxJava chain on the
 * repository's local photo source. It then posts a Result whose code is 1 on success, or 0 with
 * the error message on failure. Files are deleted only after the repository has reported the
 * record change, and listing hides records whose file is gone from disk. Callers must observe the
 * LiveData returned by each call, since nothing is cached between calls.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.core.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PanoramaAlbumManagementViewModel extends BaseViewModel {

    /**
     * Read from the installer's static field when the view model is constructed, so the installer
     * must have set it before this view model is first created.
     */
    private DataRepository dataRepository;

    public PanoramaAlbumManagementViewModel(@NonNull Application application) {
        super(application);

        dataRepository = CameraModuleInstaller.dataRepository;
    }

    /**
     * Emits one Result holding the panoramas whose files still exist. Records with a missing file
     * are left out of the list but are not removed from the database.
     */
    public MutableLiveData<Result<List<Panorama2>>> getPanoramas() {

        MutableLiveData<Result<List<Panorama2>>> liveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().getPanoramas()
                .map(panoramaEntities -> {
                    List<Panorama2> panoramas = new ArrayList<>();
                    for (PanoramaEntity entity : panoramaEntities) {
                        // Worked case: three records where one file was deleted outside the app
                        // give a list of two, and an empty table gives an empty list with code 1.
                        if (FileUtils.isFileExists(entity.path)) {
                            panoramas.add(new Panorama2(entity));
                        }
                    }
                    return panoramas;
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<Panorama2>>() {
                    @Override
                    public void onSuccess(@NonNull List<Panorama2> panoramas) {
                        super.onSuccess(panoramas);
                        liveData.setValue(new Result<>(1, "获取成功", panoramas));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // Any failure in the query or in the mapping step arrives here and is
                        // reported as code 0 with no data.
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * Writes the new scene for the record keyed by type and name, then sets it on the same
     * Panorama2 object the caller passed in, so any list holding that object sees the change.
     */
    public MutableLiveData<Result<Panorama2>> updateScene(Panorama2 panorama, String scene) {

        MutableLiveData<Result<Panorama2>> liveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().updatePanoramaScene(panorama.getType(), panorama.getName(), scene)
                .map(b -> {
                    // A false from the repository is turned into an IOException so it reaches
                    // onError and is reported as code 0, like any other failure.
                    if (b) {
                        panorama.setScene(scene);
                        return panorama;
                    }
                    throw new IOException("编辑失败");
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Panorama2>() {
                    @Override
                    public void onSuccess(@NonNull Panorama2 panorama) {
                        super.onSuccess(panorama);
                        liveData.setValue(new Result<>(1, "修改成功", panorama));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * Clears the panorama table, then empties both panorama directories. The directories are only
     * touched after clearPanoramas emits, so a failure there skips the file deletion.
     */
    public MutableLiveData<Result> clearAlbum() {

        MutableLiveData<Result> liveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().clearPanoramas()
                .map(b -> {

                    FileUtils.deleteAllInDir(CameraModuleInstaller.thetaPanoramaDir);
                    FileUtils.deleteAllInDir(CameraModuleInstaller.xhwPanoramaDir);

                    // RxJava 3 does not let a Single emit null, so a placeholder object carries
                    // the success through to onSuccess.
                    return new Object();
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object o) {
                        super.onSuccess(o);
                        liveData.setValue(new Result<>(1, "清空相册成功"));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * Removes the given panoramas one at a time and posts a single Result listing only those
     * actually deleted, with their count in the message.
     */
    public MutableLiveData<Result<List<Panorama2>>> deletePanoramas(List<Panorama2> panoramas) {

        MutableLiveData<Result<List<Panorama2>>> liveData = new MutableLiveData<>();

        // concatMap starts each removal only after the previous one finishes, so database and file
        // work stay sequential and results keep the input order.
        Flowable.fromIterable(panoramas)
                .concatMap(panorama -> dataRepository.photoLocalDataSource().removePanorama(panorama.getType(), panorama.getName())
                        .map(b -> {
                            if (b) {
                                // theta entries are deleted by their stored path and xhw entries
                                // by their name inside the xhw panorama directory. Entries of any
                                // other type keep their file.
                                if ("theta".equals(panorama.getType())) {
                                    FileUtils.delete(panorama.getPath());
                                } else if ("xhw".equals(panorama.getType())) {
                                    FileUtils.delete(new File(CameraModuleInstaller.xhwPanoramaDir, panorama.getName()));
                                }
                                return new Result<>(1, "删除成功", panorama);
                            }
                            // A false from the repository is not an error here: it yields a code 0
                            // item that onNext skips, and the batch carries on.
                            return new Result<Panorama2>(0, "删除失败");
                        })
                        .toFlowable())
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<Result<Panorama2>>() {
                    // Collects the successfully removed panoramas. It is created in onStart so it
                    // exists before the first onNext arrives.
                    List<Panorama2> list;

                    @Override
                    protected void onStart() {
                        super.onStart();

                        list = new ArrayList<>();
                    }

                    @Override
                    public void onNext(@NonNull Result<Panorama2> panoramaResult) {
                        super.onNext(panoramaResult);

                        if (panoramaResult.isSuccess()) {
                            list.add(panoramaResult.getData());
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        // Example: five selected, four removed and one reporting false gives a
                        // count of 4 in the message and a list of those four.
                        liveData.setValue(new Result<>(1, "已删除" + list.size() + "张全景照片", list));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);

                        // An exception from any removal ends the whole stream here with code 0.
                        // Items removed before it are not included in this result.
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * Passes the panorama to the repository and reports code 1 once the save emits, or code 0 with
     * the error message.
     */
    public MutableLiveData<Result> savePhoto(Panorama2 panorama) {

        MutableLiveData<Result> liveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().savePanorama(panorama)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object o) {
                        super.onSuccess(o);
                        liveData.setValue(new Result<>(1, "保存成功"));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * Same record and file removal as the batch version, but the mapped Result is posted as it is.
     * A false from the repository therefore arrives as code 0 through onSuccess, not onError.
     */
    public MutableLiveData<Result<Panorama2>> deletePanorama(Panorama2 panorama) {

        MutableLiveData<Result<Panorama2>> liveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().removePanorama(panorama.getType(), panorama.getName())
                .map(b -> {
                    if (b) {
                        if ("theta".equals(panorama.getType())) {
                            FileUtils.delete(panorama.getPath());
                        } else if ("xhw".equals(panorama.getType())) {
                            FileUtils.delete(new File(CameraModuleInstaller.xhwPanoramaDir, panorama.getName()));
                        }
                        return new Result<>(1, "删除成功", panorama);
                    }
                    return new Result<Panorama2>(0, "删除失败");
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Result<Panorama2>>() {
                    @Override
                    public void onSuccess(@NonNull Result<Panorama2> panoramaResult) {
                        super.onSuccess(panoramaResult);
                        liveData.setValue(panoramaResult);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);

                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });

        return liveData;
    }
}
