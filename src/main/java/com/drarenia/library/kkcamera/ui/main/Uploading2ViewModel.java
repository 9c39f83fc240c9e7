/*
 * Holds the state of the uploading flow: a picking list being edited, a picked list, and the
 * UploadingArgs handed over by MainActivity. addPanoramaPicking checks a candidate against
 * PicLimit before appending it, and confirmPanoramasPicking copies the picking reference into the
 * picked LiveData. The cache methods save or restore a panorama list through the repository's
 * local data source and report the outcome in a new LiveData. Lists are changed in place and then
 * set again to notify observers; after a confirm or a restore both LiveData hold the same list
 * object, so a change through one shows in the other.
 */
package com.drarenia.library.kkcamera.ui.main;

import android.app.Application;

import androidx.datastore.preferences.core.Preferences;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ImageUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.util.ArrayList;
import java.util.List;

public class Uploading2ViewModel extends BaseViewModel {

    private UploadingArgs uploadingArgs;

    private final MutableLiveData<List<Panorama>> panoramasPickedLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Panorama>> panoramasPickingLiveData = new MutableLiveData<>();

    /**
     * Read from a static field when the view model is built, so the installer must have set it
     * before this view model is first requested.
     */
    private DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public Uploading2ViewModel(Application application) {
        super(application);
    }

    /**
     * Returns a new LiveData holding the current value each time; a later setUploadingArgs does
     * not reach instances already handed out.
     */
    public MutableLiveData<UploadingArgs> getUploadingArgs() {
        final MutableLiveData<UploadingArgs> uploadingArgsLiveData = new MutableLiveData<>();
        uploadingArgsLiveData.setValue(uploadingArgs);
        return uploadingArgsLiveData;
    }

    public void setUploadingArgs(UploadingArgs uploadingArgs) {
        this.uploadingArgs = uploadingArgs;
    }

    public MutableLiveData<List<Panorama>> watchPanoramasPicking() {
        return panoramasPickingLiveData;
    }

    /**
     * Checks run in order: count, pixel size, aspect ratio, width. The first failure returns code
     * 0 with its message and leaves the list unchanged, and success returns code 1.
     */
    public MutableLiveData<Result<Boolean>> addPanoramaPicking(Panorama panorama, UploadingArgs.PicLimit picLimit) {
        MutableLiveData<Result<Boolean>> mutableLiveData = new MutableLiveData<>();
        List<Panorama> picking = panoramasPickingLiveData.getValue();
        if (picking == null) {
            picking = new ArrayList<>();
        }
        // A null limit skips the check; with num 3 and three items already picking, a fourth is
        // rejected.
        if (picLimit.getNum() != null) {
            if (picking.size() >= picLimit.getNum()) {
                Result<Boolean> booleanResult = new Result<>(0, picLimit.getMsg());
                mutableLiveData.setValue(booleanResult);
                return mutableLiveData;
            }
        }

        int[] imageSize = ImageUtils.getSize(panorama.getPath());
        int w = imageSize[0];
        int h = imageSize[1];

        // Zero width or height counts as unreadable and also keeps the ratio below from dividing
        // by zero.
        if (w == 0 || h == 0) {
            Result<Boolean> booleanResult = new Result<>(0, "图片尺寸获取失败");
            mutableLiveData.setValue(booleanResult);
            return mutableLiveData;
        }

        if (picLimit.getBili() != null) {
            // Exact float comparison with no tolerance: 4000x2000 gives 2.0 and matches a limit of
            // 2, while 4001x2000 gives 2.0005 and is rejected.
            float ratio = w * 1.0f / h;
            if (ratio != picLimit.getBili()) {
                Result<Boolean> booleanResult = new Result<>(0, picLimit.getBiliMsg());
                mutableLiveData.setValue(booleanResult);
                return mutableLiveData;
            }
        }

        if (picLimit.getMaxWidth() != null) {
            if (w > picLimit.getMaxWidth()) {
                Result<Boolean> booleanResult = new Result<>(0, picLimit.getMaxWidthMsg());
                mutableLiveData.setValue(booleanResult);
                return mutableLiveData;
            }
        }

        // After a confirm or restore this list is also the picked list, so the item is added to
        // both.
        picking.add(panorama);

        Result<Boolean> booleanResult = new Result<>(1, "添加成功");
        mutableLiveData.setValue(booleanResult);

        panoramasPickingLiveData.setValue(picking);
        return mutableLiveData;
    }

    public void removePanoramaPicking(Panorama panorama) {
        final List<Panorama> pictures = panoramasPickingLiveData.getValue();
        if (pictures != null) {
            // Removal uses Panorama.equals and drops only the first match; observers are notified
            // only when something was removed.
            if (pictures.remove(panorama)) {
                panoramasPickingLiveData.setValue(pictures);
            }
        }
    }

    /**
     * The wrapper is new, but the list inside is the same object as the one in the picked
     * LiveData.
     */
    public MutableLiveData<List<Panorama>> getPanoramasPicked() {
        final MutableLiveData<List<Panorama>> pickedLiveData = new MutableLiveData<>();
        pickedLiveData.setValue(panoramasPickedLiveData.getValue());
        return pickedLiveData;
    }

    public MutableLiveData<List<Panorama>> watchPanoramasPicked() {
        return panoramasPickedLiveData;
    }

    /**
     * Shares the reference, not a copy, which is what makes later edits of one list appear in the
     * other.
     */
    public void confirmPanoramasPicking() {
        panoramasPickedLiveData.setValue(panoramasPickingLiveData.getValue());
    }

    public void addPanoramaPicked(Panorama panorama) {
        List<Panorama> picked = panoramasPickedLiveData.getValue();
        if (picked == null) {
            picked = new ArrayList<>();
        }
        picked.add(panorama);
        panoramasPickedLiveData.setValue(picked);
    }

    public void pickPanoramaShot(Panorama panorama) {
        addPanoramaPicked(panorama);

        List<Panorama> pictures = panoramasPickingLiveData.getValue();
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        // After a confirm or a restored cache picking is the picked list itself, which holds the shot already.
        if (pictures != panoramasPickedLiveData.getValue()) {
            pictures.add(panorama);
        }
        panoramasPickingLiveData.setValue(pictures);
    }

    public void removePanoramaPicked(Panorama panorama) {
        List<Panorama> picked = panoramasPickedLiveData.getValue();
        if (picked != null) {
            if (picked.remove(panorama)) {
                panoramasPickedLiveData.setValue(picked);
            }
        }
    }

    /**
     * The element found by equals is updated in place, and the same list is set again so observers
     * of the picked list refresh.
     */
    public void updatePanoramaScenePicked(Panorama panorama, String scene) {
        final List<Panorama> pictures = panoramasPickedLiveData.getValue();
        if (pictures != null) {
            final int i = pictures.indexOf(panorama);
            if (i >= 0) {
                final Panorama p = pictures.get(i);
                p.setScene(scene);

                pictures.set(i, p);
                panoramasPickedLiveData.setValue(pictures);
            }
        }
    }

    /**
     * The result arrives asynchronously on the UI scheduler: true when the write completes, false
     * on error, so callers must observe it.
     */
    public MutableLiveData<Boolean> setUploadingCache(List<Panorama> panoramas) {

        final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();

        dataRepository.photoLocalDataSource().setUploadingCache(panoramas)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Preferences>() {
                    @Override
                    public void onSuccess(Preferences o) {
                        super.onSuccess(o);
                        mutableLiveData.setValue(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mutableLiveData.setValue(false);
                    }
                });

        return mutableLiveData;
    }

    // Restores the cached panoramas into both lists and clears the cache.
    public MutableLiveData<Boolean> recoveryUploadingCache() {

        final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();

        // The cache is cleared only after it has been read, and the read list is passed on; if the
        // clear fails, the chain errors and neither list is touched.
        dataRepository.photoLocalDataSource().getUploadingCache()
                .flatMap(panoramas -> {
                    return dataRepository.photoLocalDataSource().setUploadingCache(null)
                            .map(preferences -> panoramas);
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<Panorama>>() {
                    @Override
                    public void onSuccess(List<Panorama> panoramas) {
                        super.onSuccess(panoramas);
                        // An empty cache leaves the current lists as they are; otherwise both
                        // LiveData receive the same list instance.
                        if (!panoramas.isEmpty()) {
                            panoramasPickedLiveData.setValue(panoramas);
                            panoramasPickingLiveData.setValue(panoramas);
                        }
                        // True is set even when the cache was empty, so it signals that the
                        // restore finished, not that anything was found.
                        mutableLiveData.setValue(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mutableLiveData.setValue(false);
                    }
                });

        return mutableLiveData;
    }
}
