/*
 * Declares the camera-facing operations: connecting, reading firmware, system and option info,
 * changing options, taking a photo, and listing, downloading and deleting photos on the camera.
 * Two lookups are Observables and the rest are Singles. downloadAndSaveCameraPhoto takes a file
 * URL, a scene and a modification timestamp, and returns the same PanoramaEntity type that the
 * local data source stores.
 */
package com.drarenia.library.kkcamera.data.source;

import com.drarenia.library.kkcamera.entity.FirmwareInfo;
import com.drarenia.library.kkcamera.entity.OptionInfo;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.ThetaPhoto;
import com.drarenia.library.kkcamera.entity.ThetaSetOptionsRequest;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface ThetaCameraDataSource {
    Observable<FirmwareInfo> getCameraFirmwareInfo();

    Observable<String> getCameraPhotoUrlById(String id);

    Single<Object> connectCamera();

    Single<List<ThetaPhoto>> getCameraPhotos();

    Single<PanoramaEntity> downloadAndSaveCameraPhoto(String fileUrl, String scene, long modifyTs);

    Single<String> takePhoto();

    Single<OptionInfo> getCameraOptionInfo();

    Single<Object> setCameraOptions(ThetaSetOptionsRequest request);

    Single<Object> clearCameraPhoto();

    Single<Object> deleteCameraPhotos(String[] fileUrls);

    Single<String> downloadCameraPhoto(String fileUrl);

    Single<SystemInfo> getCameraSystemInfo();
}
