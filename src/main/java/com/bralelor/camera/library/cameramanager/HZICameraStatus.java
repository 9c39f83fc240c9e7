/*
 * Numeric status codes the camera reports in the JSON status field. 200 means success and the
 * failures run from 1000 upward, a range kept apart from the 2000-based codes in
 * HZILocalErrorCode. HZCameraStateObserver checks kHeartPackageBack to drop heartbeats and passes
 * other codes to its listeners unchanged.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICameraStatus {

    /**
     * The success code; it is not part of the 1000-series run that follows.
     */
    int kOK = 200;

    /**
     * The codes from 1000 through 1054 run without gaps; after that, only 1057 and 1063 are
     * defined here.
     */
    int kParseJsonFailed = 1000;

    int kOpenFileFailed = 1001;

    /**
     * Kept separate from kCameraBusyInPhotoTransferring (1022), which marks the busy case during a
     * photo transfer.
     */
    int kCameraBusy = 1002;

    int kJsonCommandNotSupport = 1003;

    int kSteeringEngineStopped = 1004;

    //创建文件失败
    int kCreateFileFailed = 1005;

    //初始化转向机失败
    int kSteeringEngineInitialFailed = 1006;

    //删除正在打开的文件失败
    int kDeleteOpeningFileFailed = 1007;

    //删除文件失败
    int kDeleteFileFailed = 1008;

    //获取相机信息失败
    int kGetCameraInfoFailed = 1009;

    //开始/结束获取系统信息失败
    int kStartStopGetSystemInfoFailed = 1010;

    //初始化电池失败
    int kInitialBatteryFailed = 1011;

    //初始化RTC失败
    int kInitialRTCFailed = 1012;

    //获取曝光参数失败
    int kGetExposureParamFailed = 1013;

    //获取白平衡参数失败
    int kGetWhiteBalanceParamFailed = 1014;

    //自动场景失败
    int kAutoSceneFailed = 1015;

    //初始化USB失败
    int kInitialUSBFailed = 1016;

    //客户端抛出异常退出
    int kClientExitWithException = 1017;

    //相机抓图失败
    int kCaptureImageFailed = 1018;

    //保存图像失败
    int kSaveImageFailed = 1019;

    //内存不足
    int kLowMemory = 1020;

    //相机被占用
    int kCameraInUsed = 1021;

    //相机忙，正在传输照片
    int kCameraBusyInPhotoTransferring = 1022;

    //心跳包返回
    int kHeartPackageBack = 1023;

    //陀螺仪初始化失败
    int kInitialGyroFailed = 1024;

    //创建线程失败
    int kCreateThreadFailed = 1025;

    //打印JSON指令失败
    int kPrintJsonFailed = 1026;

    /**
     * Falls in the consecutive run between kPrintJsonFailed (1026) and kStartAction (1028).
     */
    int kInitalKeyFailed = 1027;

    //开始启动动作
    int kStartAction = 1028;

    //设置曝光参数失败
    int kSetExposureParamFailed = 1029;

    //设置白平衡参数失败
    int kSetWhiteBalanceParamFailed = 1030;

    //相机系统时间设置失败
    int kSetSystemTimeFailed = 1031;

    //写文件失败
    int kWriteFileFailed = 1032;

    //接收标定表失败
    int kRecieveCalibrationTableFailed = 1033;

    //初始化LED失败
    int kInitialLEDFailed = 1034;

    //打开LED失败
    int kTurnLEDOnFailed = 1035;

    //读取硬件参数失败
    int kReadHardwareParamFailed = 1036;

    //获取的相机时间失败
    int kReadSystemTimeFailed = 1037;

    //拍照完成
    int kFinishTakePhoto = 1038;

    //电池电量低
    int kLowBattery = 1039;

    //充电芯片错误
    int kChargingChipError = 1040;

    //外设初始化失败
    int kMediaComponentsInitializedFailed = 1041;

    //拍照时硬件设置检测失败
    int kTakePhotoSetupCheckingFailed = 1042;

    //相机充电中
    int kDeviceInCharging = 1043;

    //内存缓冲区不足
    int kLowMemoryBufferSize = 1044;

    //数据长度错
    int kInvalidDataLength = 1045;

    //命令格式错误
    int kInvalidCommandFormat = 1046;

    //数据发送错误
    int kSendDataFailed = 1047;

    //提示音切换失败
    int kSwitchPromptAudioFailed = 1048;

    //相机在存储模式中
    int kDeviceInStorageMode = 1049;

    //读取缓存区失败
    int kReadBufferFailed = 1050;

    //舵机优化失败
    int kOptimizeSteeringFailed = 1051;

    //合并图片失败
    int kMergePhotoFailed = 1052;

    //指纹无效
    int kInvalidFingerPrint = 1053;

    //固件包无效
    int kInvalidUpgradePackage = 1054;

    //无效的相机照片资源加载模式
    int kInvalidPhotoLoadingMode = 1057;

    //不支持的相机
    int kUnsupportedCameraModel = 1063;
}
