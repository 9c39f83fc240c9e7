/*
 * Error codes raised on the client side rather than by the camera. They start at kClientCodeOffset
 * (2000), so they never collide with the 1000-series HZICameraStatus values, and
 * kUnknownLocalError shares the offset value.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZILocalErrorCode {

    int kClientCodeOffset = 2000;

    int kUnknownLocalError = 2000;

    int kSaveFileFailed = 2001;

    int kCameraDisconnected = 2002;

    int kRomSpaceNotEnough = 2003;

    int kRequestTimeout = 2004;

    int kSendRequestFailed = 2005;

    int kFirmwareFileCannotRead = 2006;

    int kLoadingModeNotSupport = 2007;

    /**
     * 获取相机固件信息失败
     */
    int kGetFirmwareFailed = 2008;

    /**
     * 非法参数
     */
    int kInvalidParameter = 2009;

    /**
     * 模式不支持
     */
    int kTakingPhotoModeUnsupported = 2010;
}
