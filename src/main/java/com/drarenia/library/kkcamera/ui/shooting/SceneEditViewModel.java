/*
 * Wraps scene creation in the local photo data source and reports each outcome through a new
 * LiveData per call. addScene first asks whether the name already exists and inserts only if it
 * does not. It emits a Result with code 1 and the entity on success, or code 0 and the error
 * message on failure. confirmScene inserts without that check and always emits a name. Both
 * streams pass through SingleObserverUtils.applyUIScheduler bound to this view model before the
 * observer sets the value.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.io.IOException;

import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

public class SceneEditViewModel extends BaseViewModel {

    private DataRepository dataRepository;

    public SceneEditViewModel(@NonNull Application application) {
        super(application);
        // Taken from a static field on CameraModuleInstaller at construction; that field has to be
        // set before any method here runs.
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    /**
     * Emits the stored entity's name on success, or the requested name on error, so an observer
     * always gets a name back.
     */
    public MutableLiveData<String> confirmScene(String name) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource()
                .addScene(name)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<SceneEntity>() {
                    @Override
                    public void onSuccess(SceneEntity entity) {
                        super.onSuccess(entity);
                        liveData.setValue(entity.name);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        liveData.setValue(name);
                    }
                });
        return liveData;
    }

    public MutableLiveData<Result<SceneEntity>> addScene(String name) {
        MutableLiveData<Result<SceneEntity>> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource()
                .getSceneExisted(name)
                .flatMap(new Function<Boolean, SingleSource<? extends SceneEntity>>() {
                    @Override
                    public SingleSource<? extends SceneEntity> apply(Boolean existed) throws Throwable {
                        if (existed) {
                            // Throwing inside flatMap turns a duplicate name into onError. It then
                            // reaches the observer as a code-0 Result whose message is this
                            // exception's text.
                            throw new IOException("场景已存在");
                        } else {
                            return dataRepository.photoLocalDataSource().addScene(name);
                        }
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<SceneEntity>() {
                    @Override
                    public void onSuccess(SceneEntity entity) {
                        super.onSuccess(entity);
                        // Code 1 marks success and carries the created entity.
                        liveData.setValue(new Result<>(1, "添加成功", entity));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Code 0 carries only the message of the failure, whether from the
                        // duplicate check or from the insert.
                        liveData.setValue(new Result<>(0, e.getMessage()));
                    }
                });
        return liveData;
    }
}
