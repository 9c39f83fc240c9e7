/*
 * Decides and remembers which picker tab to open. tabPosition starts at -1, meaning not yet
 * decided. The first getTabPosition call checks the stored panoramas and picks a tab, and later
 * calls return the remembered or saved value.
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
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

public class PanoramaPickingViewModel extends BaseViewModel {
    private int tabPosition;
    private DataRepository dataRepository;

    public PanoramaPickingViewModel(Application application) {
        super(application);
        tabPosition = -1;
        dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<Integer> getTabPosition() {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        // -1 is the only undecided value; once a position is set, it is reused without another
        // query.
        if (tabPosition == -1) {
            // 有可用的全景照片时默认显示全景相册
            dataRepository.photoLocalDataSource().getPanoramas()
                    .map(panoramaEntities -> {
                        for (PanoramaEntity panoramaEntity : panoramaEntities) {
                            if (FileUtils.isFileExists(panoramaEntity.path)) {
                                // One existing file is enough to stop the scan; records whose
                                // files are all deleted count as none.
                                return true;
                            }
                        }
                        return false;
                    })
                    .compose(SingleObserverUtils.applyUIScheduler(this))
                    .subscribe(new BaseSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(@NonNull Boolean existed) {
                            super.onSuccess(existed);
                            tabPosition = existed ? 1 : 0;
                            liveData.setValue(tabPosition);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);
                            // A failed query falls back to the system album tab so the position
                            // does not stay undecided.
                            tabPosition = 0;
                            liveData.setValue(tabPosition);
                        }
                    });
        } else {
            // setValue runs before the LiveData is returned, so the observer gets the stored tab
            // as soon as it subscribes.
            liveData.setValue(tabPosition);
        }
        return liveData;
    }

    public void setTabPosition(int tabPosition) {
        // Called by the picking fragment when its view is destroyed; a value saved here takes
        // precedence over the first-time check.
        this.tabPosition = tabPosition;
    }
}
