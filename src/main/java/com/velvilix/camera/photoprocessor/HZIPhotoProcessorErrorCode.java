/*
 * Error codes for the photo processor, numbered up from a base of 3000 so that they run from 3001
 * to 3013.
 */
package com.velvilix.camera.photoprocessor;

public interface HZIPhotoProcessorErrorCode {
    /**
     * Every code is this base plus a fixed step, so changing it renumbers all thirteen codes; for
     * example, the stitch timeout code is 3006.
     */
    int kErrorCodeOffset = 3000;

    /// 准备拼接失败.
    int kErrorPrepareStitchFailed = kErrorCodeOffset + 1;

    /// 准备实时预览拼接失败.
    int kErrorPreparePreviewStitchFailed = kErrorCodeOffset + 2;

    /// 保存文件失败.
    int kErrorSaveFileFailed = kErrorCodeOffset + 3;

    /// 拼接失败.
    int kErrorStitchFailed = kErrorCodeOffset + 4;

    /// 拼接照片分辨率非法.
    int kErrorStitchPhotoResInvalid = kErrorCodeOffset + 5;

    /// 拼接照片超时.
    int kErrorStitchPhotoTimeout = kErrorCodeOffset + 6;

    /// 相机版本非法.
    int kErrorSetupCameraWithInvalidVersion = kErrorCodeOffset + 7;

    /// 相机状态设置中.
    int kErrorCameraSetupOnGoing = kErrorCodeOffset + 8;

    /// 相机状态切换顺序非法.
    int kErrorSetupCameraWithInvalidSequence = kErrorCodeOffset + 9;

    /// 相机剩余空间不足，完全无法拍摄.
    int kErrorSetupCameraNoEnoughSpace = kErrorCodeOffset + 10;

    /// 拼接源文件非法.
    int kErrorStitchSourceFileInvalid = kErrorCodeOffset + 11;

    /// 拼接源文件夹非法.
    int kErrorStitchSourceDirectoryInvalid = kErrorCodeOffset + 12;

    /// 准备原始文件失败.
    int kErrorPrepareSourceFilesFailed = kErrorCodeOffset + 13;
}
