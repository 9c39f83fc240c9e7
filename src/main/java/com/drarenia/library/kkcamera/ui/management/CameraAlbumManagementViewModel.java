/*
 * Builds the album list for a connected camera and runs clear, delete and download operations on
 * the camera's photos, choosing the "theta" or "xhw" data source by the device or photo type
 * string. Each public method creates a new MutableLiveData, starts an RxJava chain that is moved
 * to the UI scheduler through applyUIScheduler(this), and sets a result on it when the chain ends.
 * Success results use code 1 and failures use code 0 with the throwable's message. Listing merges
 * the camera's file names with locally stored panorama records, and downloading reports progress
 * as each photo finishes.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.TimeUtils;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseSubscribe;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.entity.DownloadResult;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.entity.ThetaPhoto;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.fenmenex.library.appkit.rxjava.FlowableUtils;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraAlbumManagementViewModel extends BaseViewModel {
    /**
     * Read once from the static CameraModuleInstaller field when the ViewModel is constructed, so
     * it must be set before this ViewModel is created; later reassignment of that static field is
     * not seen here.
     */
    private DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public CameraAlbumManagementViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns at once and fills the LiveData asynchronously; a device type other than "theta" or
     * "xhw" leaves the returned LiveData without any value.
     */
    public MutableLiveData<Result<List<Panorama2>>> getPanoramas(CameraDevice cameraDevice) {
        MutableLiveData<Result<List<Panorama2>>> liveData = new MutableLiveData<>();
        if ("theta".equals(cameraDevice.getType())) {
            getThetaPanoramas(liveData);
        } else if ("xhw".equals(cameraDevice.getType())) {
            getXhwPanoramas(liveData);
        }
        return liveData;
    }

    /**
     * Lists the camera's photos, then looks up one local panorama record per photo by its file
     * URL, so a photo already known locally keeps its saved name, scene and path while a new one
     * gets a placeholder.
     */
    private void getThetaPanoramas(MutableLiveData<Result<List<Panorama2>>> liveData) {
        dataRepository.thetaCameraDataSource().getCameraPhotos()
                .flatMap(thetaPhotos -> {
                    List<Single<Panorama2>> singles = new ArrayList<>();
                    for (ThetaPhoto thetaPhoto : thetaPhotos) {
                        // Each lookup is its own Single; they are combined below, so all lookups
                        // for one listing run as part of a single zipped result.
                        Single<Panorama2> single = dataRepository.photoLocalDataSource().getPanorama("theta", thetaPhoto.getFileUrl())
                                .map(panoramaEntity -> {
                                    Panorama2 panorama = new Panorama2(panoramaEntity);
                                    // The capture time always comes from the camera's photo,
                                    // replacing whatever time the local record holds.
                                    panorama.setTime(thetaPhoto.getTimeMillis());
                                    return panorama;
                                })
                                // no local record yet: use an unnamed placeholder
                                .onErrorResumeNext(throwable -> {
                                    Panorama2 panorama = new Panorama2();
                                    panorama.setType("theta");
                                    panorama.setName(thetaPhoto.getFileUrl());
                                    panorama.setPath(null);
                                    panorama.setScene("未命名");
                                    panorama.setTime(thetaPhoto.getTimeMillis());
                                    return Single.just(panorama);
                                });
                        singles.add(single);
                    }
                    // Single.zip over an empty list would not emit a success, so an empty camera
                    // is answered directly with an empty list.
                    if (singles.isEmpty()) {
                        return Single.<List<Panorama2>>just(new ArrayList<>());
                    } else {
                        // zip keeps the order of the sources, so the resulting list follows the
                        // order in which the camera returned its photos.
                        return Single.zip(singles, new Function<Object[], List<Panorama2>>() {
                            @Override
                            public List<Panorama2> apply(@NonNull Object[] objects) throws Throwable {
                                List<Panorama2> list = new ArrayList<>();
                                for (Object object : objects) {
                                    list.add(((Panorama2) object));
                                }
                                return list;
                            }
                        });
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<Panorama2>>() {
                    @Override
                    public void onSuccess(List<Panorama2> panorama2s) {
                        super.onSuccess(panorama2s);
                        liveData.setValue(new Result<>(1, "获取成功", panorama2s));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Only failures of the camera listing itself reach here, because per-photo
                        // lookup errors were already turned into placeholders.
                        liveData.setValue(new Result<>(0, throwable.getMessage()));
                    }
                });
    }

    /**
     * Same flow as the theta listing, but keyed by the camera's photo group names and without
     * overriding the time of a found local record.
     */
    private void getXhwPanoramas(MutableLiveData<Result<List<Panorama2>>> liveData) {
        dataRepository.xhwCameraDataSource().getPhotoGroups()
                .flatMap(groupNames -> {
                    List<Single<Panorama2>> singles = new ArrayList<>();
                    for (String groupName : groupNames) {
                        Single<Panorama2> single = dataRepository.photoLocalDataSource().getPanorama("xhw", groupName)
                                .map(panoramaEntity -> {
                                    // Unlike the theta path, the time stored in the local record
                                    // is kept as is.
                                    return new Panorama2(panoramaEntity);
                                })
                                // no local record yet: use an unnamed placeholder, time parsed from the group name
                                .onErrorResumeNext(throwable -> {
                                    Panorama2 panorama = new Panorama2();
                                    panorama.setType("xhw");
                                    panorama.setName(groupName);
                                    panorama.setPath(null);
                                    panorama.setScene("未命名");
                                    // Strips a leading four-character "IMG_" so the rest can be
                                    // parsed with the pattern below; for example a name of the
                                    // form IMG_yyyyMMdd_HHmmss becomes yyyyMMdd_HHmmss, while a
                                    // name without the prefix is parsed whole.
                                    String str_time = groupName.startsWith("IMG_") ? groupName.substring(4) : groupName;
                                    long time;
                                    try {
                                        // If string2Millis throws, the placeholder time falls back
                                        // to 0 rather than failing the lookup.
                                        time = TimeUtils.string2Millis(str_time, "yyyyMMdd_HHmmss");
                                    } catch (Exception e) {
                                        time = 0;
                                    }
                                    panorama.setTime(time);
                                    return Single.just(panorama);
                                });
                        singles.add(single);
                    }
                    if (singles.isEmpty()) {
                        return Single.<List<Panorama2>>just(new ArrayList<>());
                    } else {
                        return Single.zip(singles, new Function<Object[], List<Panorama2>>() {
                            @Override
                            public List<Panorama2> apply(@NonNull Object[] objects) throws Throwable {
                                List<Panorama2> list = new ArrayList<>();
                                for (Object object : objects) {
                                    list.add(((Panorama2) object));
                                }
                                return list;
                            }
                        });
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<Panorama2>>() {
                    @Override
                    public void onSuccess(List<Panorama2> panorama2s) {
                        super.onSuccess(panorama2s);
                        liveData.setValue(new Result<>(1, "获取成功", panorama2s));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        liveData.setValue(new Result<>(0, throwable.getMessage()));
                    }
                });
    }

    /**
     * Asks the selected camera data source to clear its photos; as with getPanoramas, an unknown
     * device type leaves the LiveData without a value.
     */
    public MutableLiveData<Result> clearDevicePhotos(CameraDevice cameraDevice) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        if ("theta".equals(cameraDevice.getType())) {
            dataRepository.thetaCameraDataSource().clearCameraPhoto()
                    .compose(SingleObserverUtils.applyUIScheduler(this))
                    .subscribe(new BaseSingleObserver<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            liveData.setValue(new Result<>(1, "清空照片成功"));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            liveData.setValue(new Result<>(0, throwable.getMessage()));
                        }
                    });
        } else if ("xhw".equals(cameraDevice.getType())) {
            dataRepository.xhwCameraDataSource().clearCameraPhoto()
                    .compose(SingleObserverUtils.applyUIScheduler(this))
                    .subscribe(new BaseSingleObserver<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            liveData.setValue(new Result<>(1, "清空照片成功"));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            liveData.setValue(new Result<>(0, throwable.getMessage()));
                        }
                    });
        }
        return liveData;
    }

    /**
     * Deletes the given photos on the camera by their names; on success the same list is posted
     * back so the caller knows which items to drop.
     */
    public MutableLiveData<Result<List<Panorama2>>> deleteDevicePhotos(CameraDevice cameraDevice, List<Panorama2> panoramas) {
        MutableLiveData<Result<List<Panorama2>>> liveData = new MutableLiveData<>();
        // Wrapping the list in Single.just lets the name mapping and the type check below run
        // inside the chain, so an exception there is delivered to onError instead of being thrown
        // to the caller.
        Single.just(panoramas)
                .map(new Function<List<Panorama2>, String[]>() {
                    @Override
                    public String[] apply(List<Panorama2> panorama2s) throws Throwable {
                        // The names array keeps the list's order; an empty list yields an empty
                        // array, which is still passed to the data source.
                        String[] names = new String[panorama2s.size()];
                        for (int i = 0; i < panorama2s.size(); i++) {
                            names[i] = panorama2s.get(i).getName();
                        }
                        return names;
                    }
                })
                .flatMap(new Function<String[], Single<?>>() {
                    @Override
                    public Single<?> apply(String[] names) throws Throwable {
                        if ("theta".equals(cameraDevice.getType())) {
                            return dataRepository.thetaCameraDataSource().deleteCameraPhotos(names);
                        } else if ("xhw".equals(cameraDevice.getType())) {
                            return dataRepository.xhwCameraDataSource().deletePhotoGroups(names);
                        } else {
                            // Any type other than "theta" or "xhw" fails the chain with this
                            // IOException, which onError turns into a code 0 result.
                            throw new IOException("未知类型照片");
                        }
                    }
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        // The count in the message is the size of the input list, not a count
                        // returned by the camera.
                        liveData.setValue(new Result<>(1, "已删除" + panoramas.size() + "张照片", panoramas));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        liveData.setValue(new Result<>(0, throwable.getMessage()));
                    }
                });
        return liveData;
    }

    /**
     * Downloads the photos one after another through each item's own type, posting a progress
     * result after each finished item and the collected entities at the end.
     */
    public MutableLiveData<DownloadResult<List<Panorama2>>> downloadDevicePhotos(List<Panorama2> panoramas) {
        MutableLiveData<DownloadResult<List<Panorama2>>> liveData = new MutableLiveData<>();
        Flowable.fromIterable(panoramas)
                .concatMap(new Function<Panorama2, Flowable<PanoramaEntity>>() {
                    @Override
                    public Flowable<PanoramaEntity> apply(Panorama2 panorama2) throws Throwable {
                        if ("theta".equals(panorama2.getType())) {
                            return dataRepository.thetaCameraDataSource()
                                    .downloadAndSaveCameraPhoto(panorama2.getName(), panorama2.getScene(), panorama2.getTime())
                                    .toFlowable();
                        } else if ("xhw".equals(panorama2.getType())) {
                            return dataRepository.xhwCameraDataSource()
                                    .downloadAndSaveCameraPhoto(panorama2.getName(), panorama2.getScene(), panorama2.getTime())
                                    .toFlowable();
                        } else {
                            throw new IOException("未知类型");
                        }
                    }
                })
                .compose(FlowableUtils.applyUIScheduler(this))
                .subscribe(new BaseSubscribe<PanoramaEntity>() {
                    // Collects the entities returned so far; it is created in onStart, which has
                    // to run before the first onNext.
                    List<Panorama2> list = null;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        list = new ArrayList<>();
                        // Posts an initial 0 of N progress before any download has finished.
                        liveData.setValue(new DownloadResult<>(DownloadResult.DOWNLOADING, String.format("已下载%d/%d", 0, panoramas.size())));
                    }

                    @Override
                    public void onNext(PanoramaEntity panoramaEntity) {
                        super.onNext(panoramaEntity);
                        list.add(new Panorama2(panoramaEntity));
                        // Progress is finished items over the input size, for example after the
                        // second of five photos the message shows 2 and 5.
                        liveData.setValue(new DownloadResult<>(DownloadResult.DOWNLOADING, String.format("已下载%d/%d", list.size(), panoramas.size())));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // For an empty input list the stream completes at once and this posts an
                        // empty list with code 1.
                        liveData.setValue(new DownloadResult<>(1, "已完成下载", list));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // An error stops the remaining downloads, and the entities already
                        // collected in list are not posted.
                        liveData.setValue(new DownloadResult<>(0, throwable.getMessage()));
                    }
                });
        return liveData;
    }
}
