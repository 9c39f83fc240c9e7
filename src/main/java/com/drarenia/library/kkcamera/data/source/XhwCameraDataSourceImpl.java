/*
 * Wraps a camera SDK's callback-based connector, environment, settings, capture and
 * photo-processor singletons in RxJava streams. Connect and disconnect requests park a one-shot
 * listener in a concurrent set. The callback installed by the constructor notifies and removes
 * every parked listener when the connector reports a result. Other calls hand an anonymous SDK
 * callback straight to the request and turn its success, progress and failure methods into emitter
 * events. Download methods fetch a photo group into a subdirectory of panoramaDir, stitch it and
 * keep only the stitched file; downloadAndSaveCameraPhoto also stores it through
 * photoLocalDataSource.
 */
package com.drarenia.library.kkcamera.data.source;

import com.blankj.utilcode.util.FileUtils;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZCameraStateModel;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.cameramanager.HZICommandWithTimeoutResultCallback;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;
import com.velvilix.camera.photoprocessor.HZPhotoProcessor;
import com.drarenia.library.kkcamera.entity.FirmwareInfo;
import com.drarenia.library.kkcamera.entity.SystemInfo;
import com.drarenia.library.kkcamera.entity.XhwGen;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every returned stream is built with create, so it is cold: nothing reaches the camera until
 * subscription, and each subscription sends its own request to the SDK.
 */
public class XhwCameraDataSourceImpl implements XhwCameraDataSource{
    // Concurrent sets: a request that ends or is disposed takes its listener out while a callback
    // may be walking the set.
    private final Set<OnConnectCameraListener> onConnectCameraListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Filled by disconnectCamera and drained by the onCameraDisconnected callback registered in
     * the constructor.
     */
    private final Set<OnDisconnectCameraListener> onDisconnectCameraListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Stays null until getEnvErrors first runs; after that it maps numeric SDK error codes to the
     * messages put into IOExceptions.
     */
    private Map<Integer, String> envErrors;

    /**
     * Used only after a successful stitch in downloadAndSaveCameraPhoto, to store the resulting
     * PanoramaEntity.
     */
    private PhotoLocalDataSource photoLocalDataSource;

    /**
     * Root folder for downloads; each photo group is expected under panoramaDir/resName, which the
     * download methods clear and then prune.
     */
    private String panoramaDir;

    /**
     * Registers one callback on the shared connector; connectCamera and disconnectCamera depend on
     * it to complete, since they never receive a result themselves.
     */
    public XhwCameraDataSourceImpl(String panoramaDir, PhotoLocalDataSource photoLocalDataSource) {
        this.panoramaDir = panoramaDir;
        this.photoLocalDataSource = photoLocalDataSource;

        HZCameraConnector.sharedConnector().setCallback(new HZCameraConnector.ICallback() {
            @Override
            public void onCameraConnected() {
                // Each waiting connect request receives the same success, then leaves the set, so
                // a later connect event can't complete it a second time.
                for (Iterator<OnConnectCameraListener> it = onConnectCameraListeners.iterator(); it.hasNext(); ) {
                    OnConnectCameraListener connectCameraListener = it.next();
                    connectCameraListener.onSuccess();
                    it.remove();
                }
            }

            @Override
            public void onCameraConnectFailed(HZCameraConnector.ErrorType errorType) {
                // A failure is fanned out the same way: every parked request fails with the text
                // from getConnectorErrorMsg and is removed.
                for (Iterator<OnConnectCameraListener> it = onConnectCameraListeners.iterator(); it.hasNext(); ) {
                    OnConnectCameraListener connectCameraListener = it.next();
                    connectCameraListener.onFailure(getConnectorErrorMsg(errorType));
                    it.remove();
                }
            }

            @Override
            public void onCameraDisconnected(HZCameraConnector.ErrorType errorType) {
                for (Iterator<OnDisconnectCameraListener> it = onDisconnectCameraListeners.iterator(); it.hasNext(); ) {
                    OnDisconnectCameraListener disconnectCameraListener = it.next();
                    // A null or kNormal type counts as a clean disconnect. Any other type fails
                    // the request; for example, kRemoteError yields the kRemoteError text from
                    // getConnectorErrorMsg.
                    if(errorType == null || errorType == HZCameraConnector.ErrorType.kNormal){
                        disconnectCameraListener.onSuccess();
                    }else{
                        disconnectCameraListener.onFailure(getConnectorErrorMsg(errorType));
                    }
                    it.remove();
                }
            }
        });

    }

    @Override
    public Single<Object> connectCamera(String ssid) {
        return Single.create(emitter -> {
            // The listener is added before connectCamera is called, so a result delivered during
            // that call still finds a waiting listener. A disposed request takes its listener out.
            OnConnectCameraListener listener = new OnConnectCameraListener() {
                @Override
                public void onSuccess() {
                    emitter.onSuccess(new Object());
                }

                @Override
                public void onFailure(String msg) {
                    emitter.onError(new IOException(msg));
                }
            };
            onConnectCameraListeners.add(listener);
            // RxJava also runs this cancellable when the emitter succeeds or fails, so the
            // listener is removed on every outcome; removing one the callback already took out
            // does nothing.
            emitter.setCancellable(() -> onConnectCameraListeners.remove(listener));
            // Two overlapping subscriptions each call connectCamera, and both are settled by the
            // next connector result, because the callback drains every parked listener.
            HZCameraConnector.sharedConnector().connectCamera(ssid);
        });
    }

    @Override
    public Single<Object> disconnectCamera() {
        return Single.create(emitter -> {
            // Follows the same order as connectCamera: the listener is registered and given a
            // cancellable before the disconnect call, so a result delivered during that call is
            // still caught.
            OnDisconnectCameraListener listener = new OnDisconnectCameraListener() {
                @Override
                public void onSuccess() {
                    emitter.onSuccess(new Object());
                }

                @Override
                public void onFailure(String msg) {
                    emitter.onError(new IOException(msg));
                }
            };
            onDisconnectCameraListeners.add(listener);
            emitter.setCancellable(() -> onDisconnectCameraListeners.remove(listener));
            HZCameraConnector.sharedConnector().disconnectCamera();
        });
    }

    @Override
    public Single<Boolean> switchToCamera(String ssid) {
        return Single.create(emitter -> {
            // Emits true when the SDK reports the switch as done and false when it reports the
            // camera needs initialising; newDeviceID and needUpdate are ignored. A failed switch
            // errors with the device ID as the message. No cancellable is set, so disposing does
            // not stop the switch.
            HZCameraEnv.sharedEnv().switchToCamera(ssid, new HZCameraEnv.ISwitchCameraDelegate() {
                @Override
                public void onNeedInitCamera(String newDeviceID, boolean needUpdate) {
                    emitter.onSuccess(false);
                }

                @Override
                public void onSwitchToCameraSucceed(String theDeviceID) {
                    emitter.onSuccess(true);
                }

                @Override
                public void onSwitchToCameraFailed(String theDeviceID) {
                    emitter.onError(new IOException(theDeviceID));
                }
            });
        });
    }

    @Override
    public Observable<Integer> initCamera() {
        return Observable.create(emitter -> {
            HZCameraEnv.sharedEnv().initCamera(new HZCameraEnv.IInitProgressDelegate() {
                @Override
                public void onInitStart() {
                    // Emitting 0 at start gives subscribers a first value before any
                    // onInitProgress percent arrives. Success completes the stream without adding
                    // a final value.
                    emitter.onNext(0);
                }

                @Override
                public void onInitProgress(int percent) {
                    emitter.onNext(percent);
                }

                @Override
                public void onInitSucceed() {
                    emitter.onComplete();
                }

                @Override
                public void onInitFailed(int errCode) {
                    // Failure codes go through the same code table as the other SDK calls.
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }
            });
        });
    }

    @Override
    public Single<SystemInfo> getCameraSystemInfo() {
        return Single.create(emitter -> {
            // onSucceed emits nothing, so this Single ends only through onSystemInfoReceived or
            // onFailed.
            HZCameraSettings.sharedSettings().getSystemInfo(new HZCameraSettings.HZIReadSystemInfoCallback() {
                @Override
                public void onSystemInfoReceived(HZSystemInfoModel sysInfoModel) {
                    SystemInfo systemInfo = new SystemInfo();
                    // Only the battery percentage and the free space in gigabytes are copied from
                    // the SDK model.
                    systemInfo.setBatteryPercent(sysInfoModel.mBatteryPercent);
                    systemInfo.setFreeMemorySpaceWithUnitG(sysInfoModel.getFreeMemorySpaceWithUnitG());
                    emitter.onSuccess(systemInfo);
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode) {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }

                @Override
                public void onSucceed(HZCameraEvent commonCallbackParam) {}
            });
        });
    }

    @Override
    public Single<FirmwareInfo> getCameraFirmwareInfo() {
        return Single.create(emitter -> {
            // Same shape as getCameraSystemInfo: the result comes only from
            // onFirmwareInfoReceived, and only the firmware version string is kept.
            HZCameraSettings.sharedSettings().getFirmwareInfo(new HZCameraSettings.HZIReadFirmwareInfoCallback() {
                @Override
                public void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfoModel) {
                    FirmwareInfo firmwareInfo = new FirmwareInfo();
                    firmwareInfo.setVersion(firmwareInfoModel.mFirmwareVersion);
                    emitter.onSuccess(firmwareInfo);
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode) {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }

                @Override
                public void onSucceed(HZCameraEvent commonCallbackParam) {}
            });
        });
    }

    @Override
    public Flowable<XhwShooting> takePhoto() {
        // BUFFER keeps every progress event until the subscriber takes it, so no prepare,
        // validated or captured events are dropped.
        return Flowable.create((FlowableEmitter<XhwShooting> emitter) -> {
            final String[] name = new String[1];
            // One-element arrays act as mutable holders, because the anonymous callback can
            // capture only effectively final locals.
            final boolean[] validated = new boolean[1];
            // The capture is started with the kDelaySec3 delay value. Events arrive in the order
            // prepare, validated, captured, and each capture carries the group name that
            // genPanorama and downloadAndSaveCameraPhoto take as resName.
            HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, new HZCameraManager.HZITakePhotoProgressDelegate()
            {
                @Override
                public void onTakePhotoStart()
                {
                    // Resetting here lets each start event show the light-validation steps again.
                    validated[0] = false;
                    name[0] = null;
                    emitter.onNext(new XhwShooting("prepare", 0, null, 0));
                }

                @Override
                public void onValidateLight(HZCameraSettings.HZSteeringEnginePosition position)
                {
                    // Validation positions are forwarded until kPosition4 is seen. After that,
                    // further onValidateLight calls emit nothing until the next onTakePhotoStart.
                    if(!validated[0]) {
                        emitter.onNext(new XhwShooting("validated", position.getValue(), null, 0));
                        if(HZCameraSettings.HZSteeringEnginePosition.kPosition4 == position){
                            validated[0] = true;
                        }
                    }
                }

                @Override
                public void onCapture(String resName, int photoIndex, boolean validateCaptured)
                {
                    name[0] = resName;
                    // validateCaptured is ignored; only the group name and photo index reach the
                    // subscriber.
                    emitter.onNext(new XhwShooting("captured", 0, resName, photoIndex));
                }

                @Override
                public void onTakePhotoEnd()
                {
                    emitter.onComplete();
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode)
                {
                    // Code 1043 gets this dedicated message instead of its entry in the code
                    // table. Every other code goes through getEnvErrorMsg.
                    if(errCode == 1043){
                        emitter.onError(new IOException("相机充电中, 暂时无法拍照"));
                    }else {
                        emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                    }
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Single<PanoramaEntity> downloadAndSaveCameraPhoto(String resName, String scene, long dateTime) {
        // The inner Single yields the stitched file path, and flatMap then turns that path into a
        // stored PanoramaEntity.
        return Single.create((SingleEmitter<String> emitter) -> {
            File photoDir = new File(panoramaDir, resName);
            // Old contents are cleared so the stitcher and the cleanup below see only the freshly
            // downloaded files. A missing or empty directory is left as it is.
            if(photoDir.exists() && photoDir.isDirectory() && photoDir.list().length > 0){
                FileUtils.deleteAllInDir(photoDir);
            }

            // The download target is panoramaDir, yet every later step reads photoDir, so the
            // files are expected to land in panoramaDir/resName.
            HZCameraManager.sharedManager().requestPhotoRes(resName, panoramaDir,
                    new HZICommandWithTimeoutResultCallback() {
                @Override
                public void onSucceed(HZCameraEvent pBaseCallbackParam)
                {
                    String path = photoDir.getAbsolutePath();
                    // The stitcher receives the directory with a trailing slash; for example,
                    // /x/pano/abc becomes /x/pano/abc/.
                    if(!path.endsWith("/")){
                        path += "/";
                    }
                    HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(path,
                            new HZPhotoProcessor.IProcessorStitchPhotoResult() {

                        @Override
                        public void onStitchSucceed(String pathAndNameOfPanoramaPhoto) {
                            // Only a file whose absolute path equals the reported panorama path as
                            // an exact string is kept; every other file in the folder is deleted.
                            for(File file: photoDir.listFiles()){
                                if(!pathAndNameOfPanoramaPhoto.equals(file.getAbsolutePath())){
                                    FileUtils.delete(file);
                                }
                            }

                            emitter.onSuccess(pathAndNameOfPanoramaPhoto);
                        }

                        @Override
                        public void onStitchProgress(int progress) {}

                        @Override
                        public void onStitchFailed(int errCode) {
                            emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                        }
                    });
                }

                @Override
                public void onFailed(HZCameraEvent pBaseCallbackParam, int errCode)
                {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }

                @Override
                public void onTimeout(HZCameraEvent pBaseCallbackParam)
                {
                    // A timeout carries a fixed message rather than a code from the table.
                    emitter.onError(new IOException("下载失败, 连接超时"));
                }
            });
        }).flatMap(panoramaPath -> {
            PanoramaEntity entity = new PanoramaEntity();
            entity.type = "xhw";
            entity.name = resName;
            entity.path = panoramaPath;
            entity.scene = scene;
            // When dateTime is zero or negative, the entity keeps its default dates. A positive
            // value sets createDate and modifyDate to the same Date instance.
            if(dateTime > 0){
                entity.modifyDate = entity.createDate = new Date(dateTime);
            }
            // The Single's result is whatever addPanorama emits for the saved entity.
            return photoLocalDataSource.addPanorama(entity);
        });
    }

    @Override
    public Flowable<XhwGen> genPanorama(String resName) {
        // Uses the same download, stitch and prune steps as downloadAndSaveCameraPhoto, but
        // reports stages and saves nothing to the store. Events run downloaded with 0, then stitch
        // with each progress value, then success with 100, then completion.
        return Flowable.create(emitter -> {
            File photoDir = new File(panoramaDir, resName);
            if(photoDir.exists() && photoDir.isDirectory() && photoDir.list().length > 0){
                FileUtils.deleteAllInDir(photoDir);
            }

            HZCameraManager.sharedManager().requestPhotoRes(resName, panoramaDir, new HZICommandWithTimeoutResultCallback() {
                @Override
                public void onSucceed(HZCameraEvent pBaseCallbackParam)
                {
                    emitter.onNext(new XhwGen("downloaded", 0, null));

                    String path = photoDir.getAbsolutePath();
                    if(!path.endsWith("/")){
                        path += "/";
                    }
                    HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(path, new HZPhotoProcessor.IProcessorStitchPhotoResult() {

                        @Override
                        public void onStitchSucceed(String pathAndNameOfPanoramaPhoto) {
                            for(File file: photoDir.listFiles()){
                                if(!pathAndNameOfPanoramaPhoto.equals(file.getAbsolutePath())){
                                    FileUtils.delete(file);
                                }
                            }


                            // The success event is the only one that carries the panorama path,
                            // and it comes right before completion.
                            emitter.onNext(new XhwGen("success", 100, pathAndNameOfPanoramaPhoto));
                            emitter.onComplete();
                        }

                        @Override
                        public void onStitchProgress(int progress) {
                            emitter.onNext(new XhwGen("stitch", progress, null));
                        }

                        @Override
                        public void onStitchFailed(int errCode) {
                            emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                        }
                    });
                }

                @Override
                public void onFailed(HZCameraEvent pBaseCallbackParam, int errCode)
                {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }

                @Override
                public void onTimeout(HZCameraEvent pBaseCallbackParam)
                {
                    emitter.onError(new IOException("下载失败, 连接超时"));
                }
            });

        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Single<List<String>> getPhotoGroups() {
        return Single.create(emitter -> {
            HZCameraManager.sharedManager().requestPhotoResNameList(new HZCameraManager.HZIPhotoNameListCallback() {
                @Override
                public void onPhotoNameListLoaded(ArrayList<String> arrayList) {
                    // A null list from the SDK becomes an empty list, because RxJava rejects a
                    // null success value.
                    emitter.onSuccess(arrayList == null ? new ArrayList<>() : arrayList);
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode) {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }

                @Override
                public void onSucceed(HZCameraEvent commonCallbackParam) {}
            });
        });
    }

    @Override
    public Single<Object> deletePhotoGroups(String[] photoGroupNames) {
        return Single.create(emitter -> {
            // The SDK call takes an ArrayList, so the names are copied in their original order; an
            // empty array sends an empty list.
            ArrayList<String> photoGroupNameList = new ArrayList<>();
            for(String groupName: photoGroupNames){
                photoGroupNameList.add(groupName);
            }
            HZCameraManager.sharedManager().deletePhotoResList(photoGroupNameList, new HZICommandCommonResultCallback() {
                @Override
                public void onSucceed(HZCameraEvent commonCallbackParam) {
                    emitter.onSuccess(new Object());
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode) {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }
            });
        });
    }

    @Override
    public Single<Object> clearCameraPhoto() {
        return Single.create(emitter -> {
            // Only the camera's stored groups are removed; nothing under panoramaDir is touched.
            HZCameraManager.sharedManager().deleteAllPhotoResList(new HZICommandCommonResultCallback() {
                @Override
                public void onSucceed(HZCameraEvent commonCallbackParam) {
                    emitter.onSuccess(new Object());
                }

                @Override
                public void onFailed(HZCameraEvent commonCallbackParam, int errCode) {
                    emitter.onError(new IOException(getEnvErrorMsg(errCode)));
                }
            });
        });
    }

    /**
     * Translates connector error types into message text. Any type not listed here, including
     * kNormal and null, falls through to the generic fallback text.
     */
    private String getConnectorErrorMsg(HZCameraConnector.ErrorType errorType){
        String msg;
        if(errorType == HZCameraConnector.ErrorType.kHotspotInvalid){
            msg = "wifi错误";
        }else if(errorType == HZCameraConnector.ErrorType.kExceptionOccurs){
            msg = "连接相机时出现客户端异常";
        }else if(errorType == HZCameraConnector.ErrorType.kRemoteError){
            msg = "连接相机时出现相机端异常";
        }else if(errorType == HZCameraConnector.ErrorType.kNoKeepAlivePacketReceived){
            msg = "时间未响应导致连接断开";
        }else{
            msg = "未知错误";
        }
        return msg;
    }

    /**
     * Looks up the code in the lazily built table. For example, 1002 finds its entry, while 1006
     * has none and gets the fallback text.
     */
    private String getEnvErrorMsg(int errCode){
        String msg = getEnvErrors().get(errCode);
        if(msg == null){
            return "未知错误";
        }
        return msg;
    }

    private Map<Integer, String> getEnvErrors(){
        // The table is filled on the first lookup and reused for every later one.
        if(envErrors == null){
            envErrors = new HashMap<>();
            envErrors.put(0, "客户端主动断开");
            envErrors.put(1, "不支持的热点名称");
            envErrors.put(2, "客户端连接异常");
            envErrors.put(3, "相机端连接异常");
            envErrors.put(4, "相机端无响应");
            envErrors.put(5, "未知错误");
            envErrors.put(1000, "相机数据解析错误");
            envErrors.put(1001, "打开文件错误");
            envErrors.put(1002, "相机繁忙中");
            envErrors.put(1003, "无效的请求");
            envErrors.put(1004, "相机无法旋转");
            envErrors.put(1005, "相机文件存储错误");
            envErrors.put(1007, "删除文件错误");
            envErrors.put(1008, "删除文件失败");
            envErrors.put(1009, "获取相机信息错误");
            envErrors.put(1017, "客户端异常退出");
            envErrors.put(1018, "拍照失败");
            envErrors.put(1019, "存储照片失败");
            envErrors.put(1020, "相机存储空间不足");
            envErrors.put(1021, "相机被其它客户端占用");
            envErrors.put(1022, "相机繁忙中(正在传输图片)");
            envErrors.put(1031, "设置系统时间失败");
            envErrors.put(1039, "相机电池电量低");
            envErrors.put(1042, "初始化拍照组件失败");
            envErrors.put(1043, "充电中");
            envErrors.put(1046, "指令格式错误");
            envErrors.put(1049, "相机处于可移动存储模式, 此时\u2f46法进\u2f8f交互");
            envErrors.put(2001, "文件存储错误");
            envErrors.put(2002, "相机连接断开");
            envErrors.put(2003, "存储空间不足");
            envErrors.put(2004, "请求超时");
            envErrors.put(2005, "发送指令失败");
            envErrors.put(3001, "拼接初始化失败");
            envErrors.put(3002, "预览流拼接初始化失败");
            envErrors.put(3003, "照\u2f5a存储失败");
            envErrors.put(3004, "拼接失败");
            envErrors.put(3005, "照\u2f5a底\u2f5a不可\u2f64");
            envErrors.put(3006, "拼接超时");
        }
        return envErrors;
    }

    /**
     * Parked by connectCamera and called once by the connector callback; onFailure receives text
     * from getConnectorErrorMsg.
     */
    interface OnConnectCameraListener{
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * Parked by disconnectCamera; onSuccess means a null or kNormal disconnect, and onFailure
     * carries any other type's text.
     */
    interface OnDisconnectCameraListener{
        void onSuccess();
        void onFailure(String msg);
    }

}
