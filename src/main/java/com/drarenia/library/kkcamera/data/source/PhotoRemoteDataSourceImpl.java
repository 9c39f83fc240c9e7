/*
 * Uploads panorama photos and registers them as a project through AppService. Each method builds
 * its request inside Single.create, sends it with flatMap, then unwraps the common response:
 * success yields its data, and failure becomes an IOException that carries the server message.
 * createPanoramaProject takes a list of the results that uploadPanorama returns, paired by index
 * with the panoramas.
 */
package com.drarenia.library.kkcamera.data.source;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.UploadPhotoResult;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.drarenia.library.kkcamera.retrofit.api.AppService;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PhotoRemoteDataSourceImpl implements PhotoRemoteDataSource {
    private AppService appService;

    public PhotoRemoteDataSourceImpl(AppService appService) {
        this.appService = appService;
    }

    @Override
    public Single<UploadPhotoResult> uploadPanorama(String uploadPanoUrl, Panorama panorama, int quality) {
        return Single.<MultipartBody.Part>create(emitter -> {
                    File photoFile = new File(panorama.path);
                    // A missing file fails the Single before any request is made.
                    if (!FileUtils.isFileExists(photoFile)) {
                        emitter.onError(new IOException("图片未找到"));
                        return;
                    }
                    RequestBody requestBody;
                    // Re-encodes the decoded bitmap at the given quality. If decoding or
                    // compressing throws, the original file bytes are sent instead, so the upload
                    // still goes ahead, uncompressed.
                    try {
                        requestBody = RequestBody.create(ImageUtils.compressByQuality(ImageUtils.getBitmap(photoFile), quality, true), MediaType.parse("application/octet-stream"));
                    } catch (Exception e) {
                        requestBody = RequestBody.create(photoFile, MediaType.parse("application/octet-stream"));
                    }
                    // The part is named file and gets a timestamp .jpg file name, whatever the
                    // source file was called.
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".jpg", requestBody);
                    emitter.onSuccess(filePart);
                })
                .flatMap(filePart -> appService.uploadPhoto(uploadPanoUrl, filePart, RequestBody.create(panorama.scene, MediaType.parse("text/plain"))))
                .map(response -> {
                    if (response.isSuccess()) {
                        return response.getData();
                    } else {
                        throw new IOException(response.getMsg());
                    }
                });
    }

    @Override
    public Single<Object> createPanoramaProject(UploadingArgs uploadingArgs, List<Panorama> panoramas, List<UploadPhotoResult> uploadPhotoResponseDataList) {
        // Starts from the JSON in panoInfoSource, or from an empty object when that string is
        // empty, then sets an imgs array on it, replacing any imgs already present.
        return Single.<JsonObject>create(emitter -> {
                    JsonObject jsonObject;
                    String panoInfoSource = uploadingArgs.getPanoInfoSource();
                    if (TextUtils.isEmpty(panoInfoSource)) {
                        jsonObject = new JsonObject();
                    } else {
                        jsonObject = GsonUtils.fromJson(panoInfoSource, JsonObject.class);
                    }
                    JsonArray photoArray = new JsonArray();
                    // Entries are paired by index: result i is named after panoramas.get(i).scene.
                    // Both lists must be in the same order, and a panorama list shorter than the
                    // result list throws inside create and fails the Single.
                    for (int i = 0; i < uploadPhotoResponseDataList.size(); i++) {
                        UploadPhotoResult uploadPhotoResponseData = uploadPhotoResponseDataList.get(i);
                        JsonObject photo = new JsonObject();
                        photo.addProperty("pk_img_main", uploadPhotoResponseData.getPk());
                        photo.addProperty("imgname", panoramas.get(i).scene);
                        photo.addProperty("imgsrc", uploadPhotoResponseData.getImgUrl());
                        photoArray.add(photo);
                    }
                    jsonObject.add("imgs", photoArray);
                    emitter.onSuccess(jsonObject);
                })
                .flatMap(photoJsonObject -> appService.completePhotoGroup(uploadingArgs.getCreatePanoUrl(), photoJsonObject))
                .map(response -> {
                    if (response.isSuccess()) {
                        // Success carries only a placeholder object, and the response data is
                        // dropped.
                        return new Object();
                    } else {
                        throw new IOException(response.getMsg());
                    }
                });
    }
}
