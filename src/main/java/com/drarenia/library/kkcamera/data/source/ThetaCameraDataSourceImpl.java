/*
 * Wraps the camera's HTTP service calls in RxJava streams that the app uses to connect, read
 * status and settings, take pictures, and download, list or delete photos. Each method sends one
 * or more ThetaService requests. A response that is not successful becomes an IOException, so the
 * error reaches the subscriber. Taking a photo is a chain of calls: takePhoto returns a capture
 * id, getCameraPhotoUrlById polls that id until a file URL exists, and downloadAndSaveCameraPhoto
 * writes the file under panoramaDir and records it through photoLocalDataSource.
 */
package com.drarenia.library.kkcamera.data.source;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.drarenia.library.kkcamera.entity.FirmwareInfo;
import com.drarenia.library.kkcamera.entity.OptionInfo;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.ThetaCheckCaptureStatusRequest;
import com.drarenia.library.kkcamera.entity.ThetaDeleteRequest;
import com.drarenia.library.kkcamera.entity.ThetaGetOptionsRequest;
import com.drarenia.library.kkcamera.entity.ThetaListFilesRequest;
import com.drarenia.library.kkcamera.entity.ThetaOptions;
import com.drarenia.library.kkcamera.entity.ThetaPhoto;
import com.drarenia.library.kkcamera.entity.ThetaSetClientVersionRequest;
import com.drarenia.library.kkcamera.entity.ThetaSetOptionsRequest;
import com.drarenia.library.kkcamera.entity.ThetaStartSessionRequest;
import com.drarenia.library.kkcamera.entity.ThetaStateResponse;
import com.drarenia.library.kkcamera.entity.ThetaTakePictureRequest;
import com.drarenia.library.kkcamera.retrofit.api.ThetaService;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThetaCameraDataSourceImpl implements ThetaCameraDataSource {
    /**
     * The service that sends every camera request; none of the methods here work without it.
     */
    private ThetaService thetaService;
    /**
     * The directory where downloaded JPEGs are written; downloadCameraPhoto does not create it.
     */
    private String panoramaDir;
    /**
     * The local store that receives the PanoramaEntity built after each download.
     */
    private PhotoLocalDataSource photoLocalDataSource;

    public ThetaCameraDataSourceImpl(ThetaService thetaService, String panoramaDir, PhotoLocalDataSource photoLocalDataSource) {
        this.thetaService = thetaService;
        this.panoramaDir = panoramaDir;
        this.photoLocalDataSource = photoLocalDataSource;
    }

    @Override
    public Single<Object> connectCamera() {
        return thetaService.getState()
                .flatMap(thetaStateResponse -> {
                    ThetaStateResponse.State state = thetaStateResponse.getState();
                    int apiVersion = state.getApiVersion();
                    // A camera that already reports API version 2 needs no session, so the chain
                    // ends here at once.
                    if (apiVersion == 2) {
                        return Single.just(new Object());
                    }

                    // Older API: open a session and switch the client to API version 2
                    return thetaService.startSession(new ThetaStartSessionRequest())
                            .flatMap(response -> {
                                // RxJava 3 lambdas may throw checked exceptions, so this throw
                                // becomes an onError for the whole connect chain.
                                if (!response.isSuccess()) {
                                    throw new IOException(response.getErrorMsg("连接相机失败"));
                                }

                                // The session id from startSession has to be passed to the
                                // client-version request that follows.
                                String sessionId = response.getResults().getSessionId();
                                return thetaService.setOptions(new ThetaSetClientVersionRequest(sessionId, 2))
                                        .flatMap(setOptionsResponse -> {
                                            if (!setOptionsResponse.isSuccess()) {
                                                throw new IOException(setOptionsResponse.getErrorMsg("设置相机api版本失败"));
                                            }

                                            return Single.just(new Object());
                                        });
                            });
                });
    }

    @Override
    public Single<Object> setCameraOptions(ThetaSetOptionsRequest request) {
        return thetaService.setOptions(request)
                .map(response -> {
                    if (!response.isSuccess()) {
                        throw new IOException(response.getErrorMsg("设置参数失败"));
                    }
                    return new Object();
                });
    }

    @Override
    public Single<SystemInfo> getCameraSystemInfo() {
        // A null state gives a battery reading of 0 instead of failing, so system info still
        // loads.
        Single<Integer> batteryPercentSingle = thetaService.getState()
                .map(response -> {
                    ThetaStateResponse.State state = response.getState();
                    if (state == null) {
                        return 0;
                    }

                    // Battery level is a fraction scaled to a percent. The float's own text keeps
                    // 0.29 exact, so it gives 29, where 0.29 * 100 in double gives 28.999… and
                    // would truncate to 28. intValue truncates, so 0.675 gives 67.
                    BigDecimal battery = new BigDecimal(Float.toString(state.getBatteryLevel()));
                    BigDecimal hundred = new BigDecimal("100");
                    return battery.multiply(hundred).intValue();
                });

        Single<Float> freeSpaceSingle = thetaService.getOptions(new ThetaGetOptionsRequest(new String[]{"remainingSpace"}))
                .map(response -> {
                    // A failed or empty remainingSpace answer gives 0 GB rather than an error.
                    if (!response.isSuccess() || response.getResults() == null || response.getResults().getOptions() == null) {
                        return 0f;
                    }

                    BigDecimal remainingBytes = BigDecimal.valueOf(response.getResults().getOptions().getRemainingSpace());
                    // Divides by 2^30. The divisor is a power of two, so BigDecimal.divide without
                    // a scale always terminates; for example, 1610612736 bytes gives 1.5.
                    BigDecimal bytesPerGb = new BigDecimal(1024 * 1024 * 1024);
                    return remainingBytes.divide(bytesPerGb).floatValue();
                });

        // zip waits for both requests and fails if either one fails. Both values are needed to
        // build SystemInfo.
        return Single.zip(batteryPercentSingle, freeSpaceSingle, (batteryPercent, freeSpace) -> {
            SystemInfo systemInfo = new SystemInfo();
            systemInfo.setBatteryPercent(batteryPercent);
            systemInfo.setFreeMemorySpaceWithUnitG(freeSpace);
            return systemInfo;
        });
    }

    @Override
    public Observable<FirmwareInfo> getCameraFirmwareInfo() {
        // This returns an Observable, unlike most methods here, because getInfo is used as that
        // type. Only the firmware version is copied out of the response.
        return thetaService.getInfo()
                .map(response -> {
                    String firmwareVersion = response.getFirmwareVersion();
                    FirmwareInfo firmwareInfo = new FirmwareInfo();
                    firmwareInfo.setVersion(firmwareVersion);
                    return firmwareInfo;
                });
    }

    @Override
    public Single<OptionInfo> getCameraOptionInfo() {
        // Asks for ISO, white balance and exposure compensation, each with its supported values.
        // The other settings go in a separate request below.
        Single<ThetaOptions> isoOptionsSingle = thetaService.getOptions(new ThetaGetOptionsRequest(new String[]{
                "iso", "isoSupport",
                "whiteBalance", "whiteBalanceSupport",
                "exposureCompensation", "exposureCompensationSupport"
        })).map(thetaGetOptionsResponse -> {
            // One failed group fails the whole getCameraOptionInfo result through zip.
            if (!thetaGetOptionsResponse.isSuccess()) {
                throw new IOException(thetaGetOptionsResponse.getErrorMsg("获取相机参数失败"));
            }
            return thetaGetOptionsResponse.getResults().getOptions();
        });

        Single<ThetaOptions> shutterOptionsSingle = thetaService.getOptions(new ThetaGetOptionsRequest(new String[]{
                "shutterSpeed", "shutterSpeedSupport",
                "exposureProgram", "exposureProgramSupport"
        })).map(thetaGetOptionsResponse -> {
            if (!thetaGetOptionsResponse.isSuccess()) {
                throw new IOException(thetaGetOptionsResponse.getErrorMsg("获取相机参数失败"));
            }
            return thetaGetOptionsResponse.getResults().getOptions();
        });

        // Joins the two option groups into one OptionInfo. Each field is read from the response of
        // the group that asked for it.
        return Single.zip(isoOptionsSingle, shutterOptionsSingle, (isoOptions, shutterOptions) -> {
            OptionInfo optionInfo = new OptionInfo();
            optionInfo.setIso(isoOptions.getIso());
            optionInfo.setIsoSupport(isoOptions.getIsoSupport());
            optionInfo.setWhiteBalance(isoOptions.getWhiteBalance());
            optionInfo.setWhiteBalanceSupport(isoOptions.getWhiteBalanceSupport());
            optionInfo.setExposureCompensation(isoOptions.getExposureCompensation());
            optionInfo.setExposureCompensationSupport(isoOptions.getExposureCompensationSupport());

            optionInfo.setShutterSpeed(shutterOptions.getShutterSpeed());
            optionInfo.setShutterSpeedSupport(shutterOptions.getShutterSpeedSupport());
            optionInfo.setExposureProgram(shutterOptions.getExposureProgram());
            optionInfo.setExposureProgramSupport(shutterOptions.getExposureProgramSupport());

            return optionInfo;
        });
    }

    @Override
    public Single<String> takePhoto() {
        // Sets the capture mode to "image" before shooting. The other settings are null, so this
        // request leaves them out.
        return thetaService.setOptions(new ThetaSetOptionsRequest("image", null, null, null, null, null, null, null))
                .flatMap(setOptionsResponse -> {
                    if (!setOptionsResponse.isSuccess()) {
                        throw new IOException(setOptionsResponse.getErrorMsg("设置相机图片模式失败"));
                    }

                    return thetaService.takePicture(new ThetaTakePictureRequest())
                            .map(response -> {
                                String id = null;
                                // A capture that is still running reports "inProgress" but already
                                // has an id. That id counts as a valid result, and the caller
                                // polls it with getCameraPhotoUrlById.
                                if (response.isSuccess() || "inProgress".equals(response.getState())) {
                                    id = response.getId();
                                }
                                // An id that is missing or empty means no capture can be tracked,
                                // so this is an error even after a success response.
                                if (TextUtils.isEmpty(id)) {
                                    throw new IOException("拍摄失败");
                                }

                                return id;
                            });
                });
    }

    @Override
    public Observable<String> getCameraPhotoUrlById(String id) {
        // Resolves a capture id from takePhoto into the URL of the file on the camera.
        return thetaService.checkCaptureStatus(new ThetaCheckCaptureStatusRequest(id))
                .map(response -> {
                    if (response.isSuccess()) {
                        return response.getResults().getFileUrl();
                    } else if ("inProgress".equals(response.getState())) {
                        // This message is the marker that retryWhen below looks for, so the two
                        // strings must stay the same.
                        throw new IOException("拍摄中");
                    } else {
                        throw new IOException(response.getErrorMsg("拍摄失败"));
                    }
                })
                .toObservable()
                .retryWhen(errors -> errors.flatMap(throwable -> {
                    // While the camera still reports inProgress, the next resubscribe waits one
                    // second and runs the status request again. There is no retry count. Any other
                    // error ends the stream.
                    if (throwable instanceof IOException && "拍摄中".equals(throwable.getMessage())) {
                        return Observable.timer(1, TimeUnit.SECONDS);
                    }

                    return Observable.error(throwable);
                }));
    }

    @Override
    public Single<String> downloadCameraPhoto(String fileUrl) {
        return thetaService.downloadImage(fileUrl)
                .map(responseBody -> {
                    // The local name is the MD5 of the camera file URL, so downloading the same
                    // URL again overwrites the same file; append is false.
                    File file = new File(panoramaDir, EncryptUtils.encryptMD5ToString(fileUrl) + ".jpg");
                    // Streams the response body straight to disk. A false return means the write
                    // failed, and it becomes an error.
                    boolean written = FileIOUtils.writeFileFromIS(file, responseBody.byteStream(), false);
                    if (!written) {
                        throw new IOException("相机照片保存失败");
                    }

                    return file.getAbsolutePath();
                });
    }

    @Override
    public Single<PanoramaEntity> downloadAndSaveCameraPhoto(String fileUrl, String scene, long modifyTs) {
        return downloadCameraPhoto(fileUrl)
                .map(path -> {
                    PanoramaEntity entity = new PanoramaEntity();
                    entity.type = "theta";
                    // The camera URL is kept as the name, so an entity can be matched back to its
                    // source file.
                    entity.name = fileUrl;
                    entity.path = path;
                    entity.scene = scene;

                    // A positive timestamp sets the creation and modification dates to the same
                    // Date. A zero or negative one leaves both at the entity's defaults.
                    if (modifyTs > 0) {
                        entity.modifyDate = entity.createDate = new Date(modifyTs);
                    }

                    return entity;
                })
                .flatMap(entity -> photoLocalDataSource.addPanorama(entity));
    }

    @Override
    public Single<Object> deleteCameraPhotos(String[] fileUrls) {
        return thetaService.delete(new ThetaDeleteRequest(fileUrls))
                .map(response -> {
                    if (!response.isSuccess()) {
                        throw new IOException(response.getErrorMsg("删除相机照片失败"));
                    }
                    return new Object();
                });
    }

    @Override
    public Single<Object> clearCameraPhoto() {
        // Passes the single entry "image" in place of file URLs, which the delete request uses to
        // clear photos in bulk.
        return thetaService.delete(new ThetaDeleteRequest(new String[]{"image"}))
                .map(response -> {
                    if (!response.isSuccess()) {
                        throw new IOException(response.getErrorMsg("清空相机照片失败"));
                    }
                    return new Object();
                });
    }

    @Override
    public Single<List<ThetaPhoto>> getCameraPhotos() {
        // Lists images newest first, with Integer.MAX_VALUE as the count so that no page limit
        // applies. The final true flag goes to the request unchanged.
        return thetaService.listFiles(new ThetaListFilesRequest("image", Integer.MAX_VALUE, "newest", true))
                .map(response -> {
                    if (!response.isSuccess()) {
                        throw new IOException(response.getErrorMsg("获取相机照片列表失败"));
                    }

                    List<ThetaPhoto> entries = response.getResults().getEntries();

                    // A null entry list from the camera is normalized to an empty list, so callers
                    // never receive null.
                    if (entries == null) {
                        entries = new ArrayList<>();
                    }

                    return entries;
                });
    }
}
