package com.bralelor.camera.library.cameramanager;

/**
 * Names the camera operation a result refers to. IFirmwareInfoReceived.onFailed pairs one with an
 * error code, and kUnknown is the catch-all.
 */
public enum HZCameraEvent {
    /** 连接相机 */
    kConnectCamera,

    /** 取消连接 */
    kDisconnectCamera,

    /** 拍照 */
    kTakePhoto,

    /** 请求相机原始照片列表 */
    kRequestPhotoResNameList,

    /** 删除相机中的原始照片 */
    kDeletePhotoResByNameList,

    /** 删除相机中所有原始照片 */
    kDeleteAllPhotoRes,

    /** 获取相机内照片 */
    kRequestPhotoResFile,

    /** 获取相机信息 */
    kRequestCameraInfo,

    /** 设置拍照延迟 */
    kSetTakePhotoDelayInterval,

    /** 设置相机白平衡 */
    kSetWhiteBalance,

    /** 设置相机舵机初始位置 */
    kSetSteeringMachinePoint,

    /** 设置相机系统时间 */
    kSetSystemTime,

    /** 设置相机提示音量 */
    kSetPromptToneVolume,

    /** 设置相机拍照模式 */
    kSetTakingPhotoMode,

    /** 通知相机系统信息 */
    kNotifySystemInformation,

    /** 请求相机固件信息 */
    kGetFirmwareInfo,

    kCameraInUsed, // 相机正在使用中
    kSendFirmwarePackage,   // 发送固件包
    kUnknown // 未知错误
    ;
}
