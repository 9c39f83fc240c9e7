/*
 * Declares the RxJava operations for a second camera type that is addressed by its Wi-Fi SSID.
 * These cover connecting, reading info, shooting, managing photo groups, building a panorama from
 * a group, and saving a downloaded result as a PanoramaEntity.
 */
package com.drarenia.library.kkcamera.data.source;

import com.drarenia.library.kkcamera.entity.FirmwareInfo;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.XhwGen;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface XhwCameraDataSource {
    Single<Boolean> switchToCamera(String cameraSsid);

    Single<Object> connectCamera(String cameraSsid);

    Single<Object> disconnectCamera();

    Single<FirmwareInfo> getCameraFirmwareInfo();

    Single<SystemInfo> getCameraSystemInfo();

    /**
     * Emits a stream of integers while initialization runs, not just a single result.
     */
    Observable<Integer> initCamera();

    Flowable<XhwShooting> takePhoto();

    Single<List<String>> getPhotoGroups();

    Single<Object> deletePhotoGroups(String[] groups);

    Single<Object> clearCameraPhoto();

    /**
     * Produces a panorama from one group name, which comes from getPhotoGroups.
     */
    Flowable<XhwGen> genPanorama(String group);

    Single<PanoramaEntity> downloadAndSaveCameraPhoto(String resName, String scene, long modifyTs);
}
