/*
 * Declares the network side of uploading: one call sends a single panorama image, and another
 * registers a project from the panoramas and their per-image upload results.
 */
package com.drarenia.library.kkcamera.data.source;

import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.UploadPhotoResult;
import com.drarenia.library.kkcamera.entity.UploadingArgs;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface PhotoRemoteDataSource {
    Single<UploadPhotoResult> uploadPanorama(String uploadPanoUrl, Panorama panorama, int quality);

    Single<Object> createPanoramaProject(UploadingArgs uploadingArgs, List<Panorama> panoramas, List<UploadPhotoResult> uploadPhotoResponseDataList);
}
