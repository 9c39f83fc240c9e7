/*
 * Backs the local data source with three stores: the Room database reached through its scene and
 * panorama DAOs, a preferences DataStore that holds the upload cache and viewer mode under string
 * keys, and a media page loader built once in the constructor for still images. Updates and
 * deletes first look up the row they act on. Some methods turn a failed lookup into a flag, while
 * others pass it on as an error. File and media work runs inside Single.create on whichever thread
 * subscribes.
 */
package com.drarenia.library.kkcamera.data.source;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava3.RxDataStore;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.drarenia.library.kkcamera.entity.Page;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.room.database.AppDatabase;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.drarenia.library.kkcamera.utils.DirUtils;
import com.drarenia.library.kkcamera.utils.LocalMediaPageLoader;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoLocalDataSourceImpl implements PhotoLocalDataSource {
    /**
     * Preference key names. The upload cache is stored as one JSON string and the viewer mode as a
     * plain string.
     */
    private static final String UPLOADING_CACHE = "UPLOADING_CACHE";
    private static final String PHOTO_VIEWER_MODE = "PHOTO_VIEWER_MODE";

    private Application application;
    private AppDatabase appDatabase;
    private RxDataStore<Preferences> dataStore;
    private LocalMediaPageLoader localMediaPageLoader;

    public PhotoLocalDataSourceImpl(Application application, AppDatabase appDatabase, RxDataStore<Preferences> dataStore) {
        this.application = application;
        this.appDatabase = appDatabase;
        this.dataStore = dataStore;
        // The loader is built once with the image-only option, so every folder and page query uses
        // the same filter.
        this.localMediaPageLoader = new LocalMediaPageLoader(application, getImageMediaOption());
    }

    /**
     * Restricts the loader to images and turns off GIF, WebP and BMP, so those formats never
     * appear in folders or pages.
     */
    private final LocalMediaPageLoader.Option getImageMediaOption() {
        LocalMediaPageLoader.Option option = new LocalMediaPageLoader.Option();
        option.chooseMode = PictureMimeType.ofImage();
        option.isGif = false;
        option.isWebp = false;
        option.isBmp = false;
        return option;
    }

    @Override
    public Single<List<SceneEntity>> getScenes() {
        return appDatabase.sceneDao().getAll();
    }

    @Override
    public Single<Boolean> getSceneExisted(String scene) {
        // Any successful lookup means the scene exists. Any lookup error, not only a missing row,
        // resolves to false instead of failing.
        return appDatabase.sceneDao().get(scene)
                .map(sceneEntity -> true)
                .onErrorResumeNext(throwable -> Single.just(false));
    }

    @Override
    public Single<SceneEntity> addScene(String scene) {
        // Returns the stored scene when the lookup succeeds. On any lookup error it inserts a new
        // entity that holds only the name, then reads it back by the returned row id, so the
        // caller gets the row as stored rather than the unsaved object.
        return appDatabase.sceneDao().get(scene)
                .onErrorResumeNext(throwable -> {
                    SceneEntity sceneEntity = new SceneEntity();
                    sceneEntity.name = scene;
                    return appDatabase.sceneDao().insert(sceneEntity)
                            .flatMap(rowId -> appDatabase.sceneDao().get(rowId));
                });
    }

    @Override
    public Single<Boolean> removeScene(String scene) {
        // Resolves to true when the delete touched at least one row and false when it touched
        // none. An error from either the lookup or the delete resolves to true, so a scene that is
        // already gone counts as removed.
        return appDatabase.sceneDao().get(scene)
                .flatMap(sceneEntity -> appDatabase.sceneDao().delete(sceneEntity)
                        .map(count -> count > 0))
                .onErrorResumeNext(throwable -> Single.just(true));
    }

    @Override
    public Single<PanoramaEntity> addPanorama(PanoramaEntity panoramaEntity) {
        // The insert's row id is written back into the passed entity, so the caller's own object
        // is changed and returned rather than a new copy.
        return appDatabase.panoramaDao().insert(panoramaEntity)
                .map(rowId -> {
                    panoramaEntity.id = rowId;
                    return panoramaEntity;
                });
    }

    @Override
    public Single<List<PanoramaEntity>> getPanoramas() {
        return appDatabase.panoramaDao().getAll();
    }

    @Override
    public Single<List<PanoramaEntity>> getPanoramas(String type) {
        return appDatabase.panoramaDao().getListByType(type);
    }

    @Override
    public Single<PanoramaEntity> getPanorama(long id) {
        return appDatabase.panoramaDao().get(id);
    }

    @Override
    public Single<PanoramaEntity> getPanorama(String type, String name) {
        return appDatabase.panoramaDao().get(type, name);
    }

    @Override
    public Single<Boolean> updatePanorama(long id, String newPath) {
        // Reads the row, changes only its path and writes it back, resolving to true when the
        // update changed a row. Unlike the scene methods, a failed lookup reaches the caller as an
        // error.
        return appDatabase.panoramaDao().get(id)
                .flatMap(panoramaEntity -> {
                    panoramaEntity.path = newPath;
                    return appDatabase.panoramaDao().update(panoramaEntity)
                            .map(count -> count > 0);
                });
    }

    @Override
    public Single<Boolean> updatePanoramaScene(String type, String name, String scene) {
        // Uses the same load, change and update steps, keyed by type and name, and changes only
        // the scene.
        return appDatabase.panoramaDao().get(type, name)
                .flatMap(panoramaEntity -> {
                    panoramaEntity.scene = scene;
                    return appDatabase.panoramaDao().update(panoramaEntity)
                            .map(count -> count > 0);
                });
    }

    @Override
    public Single<Boolean> removePanorama(PanoramaEntity panoramaEntity) {
        return appDatabase.panoramaDao().delete(panoramaEntity)
                .map(count -> count > 0);
    }

    @Override
    public Single<Boolean> removePanorama(String type, String name) {
        // Looks the row up first so that the delete receives the stored entity. A lookup error is
        // passed on as an error, not turned into a flag.
        return appDatabase.panoramaDao().get(type, name)
                .flatMap(this::removePanorama);
    }

    @Override
    public Single<Boolean> clearPanoramas() {
        return appDatabase.panoramaDao().getAll()
                .flatMap(panoramaEntities -> {
                    // An empty table returns true at once. Without this check, a delete count of
                    // zero would map to false. With three rows deleted, the count of three maps to
                    // true.
                    if (panoramaEntities.isEmpty()) {
                        return Single.just(true);
                    }
                    return appDatabase.panoramaDao().deleteList(panoramaEntities)
                            .map(count -> count > 0);
                });
    }

    @Override
    public Single<List<LocalMediaFolder>> getLocalImageFolders() {
        // Runs the loader synchronously on the subscribing thread. An exception it throws reaches
        // the subscriber as an error through Single.create.
        return Single.create(emitter -> {
            emitter.onSuccess(localMediaPageLoader.loadAllMedia());
        });
    }

    @Override
    public Single<Page<LocalMedia>> getLocalImagePage(long bucketId, int page) {
        return Single.create(emitter -> {
            // The page number goes to the loader unchanged along with the folder's bucket id, so
            // page numbering follows the loader's own rules.
            emitter.onSuccess(localMediaPageLoader.loadPageMediaData(bucketId, page));
        });
    }

    @Override
    public Single<List<Panorama>> getUploadingCache() {
        // Reads one snapshot of the preferences. A missing key or an empty string gives a new
        // empty list. Otherwise the JSON text is parsed as a list of Panorama.
        return dataStore.data().firstOrError().map(preferences -> {
            String cache = preferences.get(PreferencesKeys.stringKey(UPLOADING_CACHE));
            if (TextUtils.isEmpty(cache)) {
                return new ArrayList<>();
            } else {
                return GsonUtils.fromJson(cache, GsonUtils.getListType(Panorama.class));
            }
        });
    }

    @Override
    public Single<Preferences> setUploadingCache(List<Panorama> panoramas) {
        return dataStore.updateDataAsync(preferences -> {
            MutablePreferences mutablePreferences = preferences.toMutablePreferences();
            // Replaces the whole cached list with its JSON text. A null list is passed to set as
            // null rather than serialized, and the reader above treats a missing value as an empty
            // list.
            mutablePreferences.set(PreferencesKeys.stringKey(UPLOADING_CACHE), panoramas == null ? null : GsonUtils.toJson(panoramas));
            return Single.just(mutablePreferences);
        });
    }

    @Override
    public Single<Object> savePanorama(Panorama2 panorama) {
        return Single.create(emitter -> {
            // The checks run in this order: empty path, not a regular file, then not existing.
            // Each one fails the Single with an IOException and returns before any copy is made.
            String path = panorama.getPath();
            if (TextUtils.isEmpty(path)) {
                emitter.onError(new IOException("原文件未找到"));
                return;
            }
            File sourceFile = new File(path);
            if (!FileUtils.isFile(sourceFile)) {
                emitter.onError(new IOException("原文件不是照片"));
                return;
            }
            if (!FileUtils.isFileExists(sourceFile)) {
                emitter.onError(new IOException("原文件未找到"));
                return;
            }
            File systemAlbumDir = DirUtils.getSystemAlbumDir(application);
            if (systemAlbumDir == null) {
                emitter.onError(new IOException("系统相册目录未找到"));
                return;
            }
            // The copy keeps the source file name inside the system album folder, so two sources
            // with the same name target the same file.
            File targetFile = new File(systemAlbumDir, sourceFile.getName());
            if (FileUtils.copy(sourceFile, targetFile)) {
                // Once the copy succeeds, the save counts as done. Failures while registering with
                // MediaStore or broadcasting the scan are only printed. Below Android 11 the scan
                // lists the copy itself, so an inserted copy would show the photo twice; from 11 on
                // the media store leaves app folders out and only the inserted copy is listed.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        MediaStore.Images.Media.insertImage(application.getContentResolver(), targetFile.getAbsolutePath(), targetFile.getName(), null);
                    }
                    application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onSuccess(new Object());
            } else {
                emitter.onError(new IOException("保存失败"));
            }
        });
    }

    @Override
    public Single<String> getPhotoViewerMode() {
        // An unset mode comes back as an empty string, so callers cannot tell it apart from a mode
        // that was saved as empty.
        return dataStore.data().firstOrError()
                .map(preferences -> {
                    String mode = preferences.get(PreferencesKeys.stringKey(PHOTO_VIEWER_MODE));
                    if (mode == null) {
                        return "";
                    }
                    return mode;
                });
    }

    @Override
    public Single<Preferences> setPhotoViewerMode(String mode) {
        // DataStore applies this transform to the current preferences and resolves with the
        // result. Only this key changes.
        return dataStore.updateDataAsync(preferences -> {
            MutablePreferences mutablePreferences = preferences.toMutablePreferences();
            mutablePreferences.set(PreferencesKeys.stringKey(PHOTO_VIEWER_MODE), mode);
            return Single.just(mutablePreferences);
        });
    }
}
