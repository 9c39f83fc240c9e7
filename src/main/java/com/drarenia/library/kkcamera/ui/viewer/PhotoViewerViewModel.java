/*
 * Holds the photo viewer's display mode, which is read from and written to the local photo data
 * source. getPhotoViewerMode loads the stored mode into one shared LiveData. setPhotoViewerMode
 * saves a new mode and, only after the write succeeds, pushes it into that same LiveData, so
 * observing screens switch as soon as the value is saved. Each set call also returns its own
 * LiveData, carrying code 1 or code 0 with the error's message.
 */
package com.drarenia.library.kkcamera.ui.viewer;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.datastore.preferences.core.Preferences;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Result;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

public class PhotoViewerViewModel extends BaseViewModel {

    private DataRepository dataRepository;
    /**
     * Null until getPhotoViewerMode is first called. A set call made before then stores the mode
     * but updates no observer.
     */
    private MutableLiveData<String> modeLiveData;

    public PhotoViewerViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = CameraModuleInstaller.dataRepository;
    }

    /**
     * Created on first call and filled once from storage. A null or empty stored value maps to
     * "ZOOM", any other value is the stored mode, and a read error also gives "ZOOM". The value is set
     * asynchronously, so observers see nothing until the read finishes.
     */
    public MutableLiveData<String> getPhotoViewerMode() {
        if (modeLiveData == null) {
            modeLiveData = new MutableLiveData<>();
            dataRepository.photoLocalDataSource().getPhotoViewerMode()
                    .map(mode -> TextUtils.isEmpty(mode) ? "ZOOM" : mode)
                    .compose(SingleObserverUtils.applyUIScheduler(this))
                    .subscribe(new BaseSingleObserver<String>() {
                        @Override
                        public void onSuccess(String mode) {
                            super.onSuccess(mode);
                            modeLiveData.setValue(mode);
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            modeLiveData.setValue("ZOOM");
                        }
                    });
        }
        return modeLiveData;
    }

    public MutableLiveData<Result> setPhotoViewerMode(String mode) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        // The write completes with the resulting Preferences; here it only signals success.
        dataRepository.photoLocalDataSource().setPhotoViewerMode(mode)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Preferences>() {
                    @Override
                    public void onSuccess(Preferences preferences) {
                        super.onSuccess(preferences);
                        liveData.setValue(new Result<>(1, "设置成功"));
                        // The mode LiveData changes only after a successful write. On failure this
                        // line is never reached, so the mode on screen stays as it was.
                        if (modeLiveData != null) {
                            modeLiveData.setValue(mode);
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

}
