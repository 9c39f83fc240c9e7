/*
 * Generates panoramas one at a time from a queue and publishes each task's state as a list of
 * FastTaskResult; it also reads and writes two fast-shooting boolean settings. addFastTask queues
 * an entity and starts genPanorama if nothing is running. Each generation stream reports stitch
 * progress, and on completion savePath stores the output path and reloads the entity. Success or
 * failure of either step calls nextGenPanorama, which starts the queue head or clears
 * fastTaskHandling. fastTasks and fastTaskHandling together keep at most one generation in flight.
 */
package com.drarenia.library.kkcamera.ui.main;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.FastTaskResult;
import com.drarenia.library.kkcamera.entity.XhwGen;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XhwCameraViewModel extends BaseViewModel {

    /**
     * Starts with an empty list so setFastTaskResult can read and change it without a null check.
     */
    private final MutableLiveData<List<FastTaskResult>> fastTaskResultsLiveData = new MutableLiveData<>(new ArrayList<>());

    /**
     * Pending entities; an entity leaves the queue when its generation starts.
     */
    private List<PanoramaEntity> fastTasks = new ArrayList<>();

    /**
     * Set by genPanorama and cleared only by nextGenPanorama when the queue is empty.
     */
    private boolean fastTaskHandling;

    private DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public XhwCameraViewModel(Application application) {
        super(application);
    }

    /**
     * Adding A, then B while A runs, leaves B queued until A's success or failure calls
     * nextGenPanorama.
     */
    public void addFastTask(PanoramaEntity panoramaEntity) {
        fastTasks.add(panoramaEntity);
        if (!fastTaskHandling) {
            genPanorama(panoramaEntity);
        }
    }

    private void genPanorama(PanoramaEntity panoramaEntity) {
        fastTaskHandling = true;
        // For the first task this removes the entity addFastTask just queued; for later ones it
        // removes the queue head.
        fastTasks.remove(panoramaEntity);
        dataRepository.xhwCameraDataSource()
                .genPanorama(panoramaEntity.name)
                .compose(FlowableUtils.applyUIScheduler(null))
                .subscribe(new BaseSubscribe<XhwGen>() {

                    // Keeps the last emitted item so onComplete can read its output path.
                    XhwGen xhwGen;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        setFastTaskResult(new FastTaskResult("STITCH", 0, panoramaEntity));
                    }

                    @Override
                    public void onNext(XhwGen xhwGen) {
                        super.onNext(xhwGen);
                        this.xhwGen = xhwGen;
                        // Only items with status "stitch" publish progress; other statuses are
                        // only stored for onComplete.
                        if ("stitch".equals(xhwGen.getStatus())) {
                            setFastTaskResult(new FastTaskResult("STITCH", xhwGen.getProgress(), panoramaEntity));
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        savePath(panoramaEntity, xhwGen.getPath());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A generation failure reports progress 0 and moves on to the next task,
                        // so one failure does not stall the queue.
                        setFastTaskResult(new FastTaskResult("FAILURE", 0, panoramaEntity));
                        nextGenPanorama();
                    }
                });
    }


    /**
     * A false update result is turned into an IOException so that it follows the same onError path
     * as a thrown failure.
     */
    private void savePath(PanoramaEntity panoramaEntity, String path) {
        dataRepository.photoLocalDataSource()
                .updatePanorama(panoramaEntity.id, path)
                .flatMap(isSucceed -> {
                    if (isSucceed) {
                        return dataRepository.photoLocalDataSource().getPanorama(panoramaEntity.id);
                    } else {
                        throw new IOException("全景照片保存失败");
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<PanoramaEntity>() {
                    @Override
                    public void onSuccess(PanoramaEntity panoramaEntity) {
                        super.onSuccess(panoramaEntity);
                        setFastTaskResult(new FastTaskResult("SUCCESS", 100, panoramaEntity));
                        nextGenPanorama();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        setFastTaskResult(new FastTaskResult("FAILURE", 100, panoramaEntity));
                        nextGenPanorama();
                    }
                });
    }

    /**
     * Whether an entry is replaced or appended depends on FastTaskResult.equals; a match is
     * replaced at its position, keeping order, and the same list is set again to notify observers.
     */
    private void setFastTaskResult(FastTaskResult fastTaskResult) {
        List<FastTaskResult> list = fastTaskResultsLiveData.getValue();
        int pos = list.indexOf(fastTaskResult);
        if (pos == -1) {
            list.add(fastTaskResult);
        } else {
            list.set(pos, fastTaskResult);
        }
        fastTaskResultsLiveData.setValue(list);
    }

    private void nextGenPanorama() {
        if (fastTasks.isEmpty()) {
            fastTaskHandling = false;
        } else {
            genPanorama(fastTasks.get(0));
        }
    }

    public MutableLiveData<List<FastTaskResult>> watchFastTaskResults() {
        return fastTaskResultsLiveData;
    }

    /**
     * Returns a new LiveData per call, filled asynchronously; a read error reports false.
     */
    public MutableLiveData<Boolean> getFastShootingEnabled() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        dataRepository.shootingLocalDataSource()
                .getFastShootingEnabled()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        liveData.setValue(aBoolean);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(false);
                    }
                });
        return liveData;
    }

    /**
     * Fire and forget: nothing reports whether the write succeeded.
     */
    public void enableFastShooting(boolean isEnable) {
        dataRepository.shootingLocalDataSource()
                .enableFastShooting(isEnable)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver());
    }

    /**
     * Same pattern as getFastShootingEnabled, with false on error.
     */
    public MutableLiveData<Boolean> getFastShootingViewExpand() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        dataRepository.shootingLocalDataSource()
                .getFastShootingViewExpand()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        liveData.setValue(aBoolean);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        liveData.setValue(false);
                    }
                });
        return liveData;
    }

    public void expandFastShootingView(boolean isExpand) {
        dataRepository.shootingLocalDataSource()
                .expandFastShootingView(isExpand)
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver());
    }
}
