/*
 * Declares the device-side storage operations for the camera feature: named scenes and panorama
 * records kept in a database, browsing of local images by folder and page, a cached list of
 * panoramas waiting for upload, copying a panorama into the system album, and a stored photo
 * viewer mode. Every operation returns an RxJava Single, so no work starts until a caller
 * subscribes, and failures arrive as errors on that Single.
 */
package com.drarenia.library.kkcamera.data.source;

import androidx.datastore.preferences.core.Preferences;

import com.drarenia.library.kkcamera.entity.Page;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface PhotoLocalDataSource {
    Single<List<SceneEntity>> getScenes();

    Single<Boolean> getSceneExisted(String scene);

    Single<SceneEntity> addScene(String scene);

    Single<Boolean> removeScene(String scene);

    Single<PanoramaEntity> addPanorama(PanoramaEntity panoramaEntity);

    Single<List<PanoramaEntity>> getPanoramas();

    Single<List<PanoramaEntity>> getPanoramas(String type);

    Single<PanoramaEntity> getPanorama(long id);

    Single<PanoramaEntity> getPanorama(String type, String name);

    Single<Boolean> updatePanorama(long id, String newPath);

    Single<Boolean> updatePanoramaScene(String type, String name, String scene);

    Single<Boolean> removePanorama(PanoramaEntity panoramaEntity);

    Single<Boolean> removePanorama(String type, String name);

    Single<Boolean> clearPanoramas();

    Single<List<LocalMediaFolder>> getLocalImageFolders();

    Single<Page<LocalMedia>> getLocalImagePage(long bucketId, int page);

    Single<List<Panorama>> getUploadingCache();

    /**
     * Preference setters resolve with the updated preferences snapshot rather than with a success
     * flag.
     */
    Single<Preferences> setUploadingCache(List<Panorama> panoramas);

    Single<Object> savePanorama(Panorama2 panorama);

    Single<String> getPhotoViewerMode();

    Single<Preferences> setPhotoViewerMode(String mode);
}
