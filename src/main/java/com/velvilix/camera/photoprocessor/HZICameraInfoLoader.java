package com.velvilix.camera.photoprocessor;

/**
 * Loads camera info for a panorama file. Results come back through LoadedCallback, each tagged
 * with the file name.
 */
public interface HZICameraInfoLoader {
    /// 加载相机信息的回调接口.
    public interface LoadedCallback {
        /// 加载相机信息成功.
        /// @param fileName 全景图文件名称.
        /// @param result 具体的相机信息.
        void onLoadCameraInfoSucceed(String fileName, String result);

        /// 加载相机信息失败.
        void onLoadCameraInfoFailed(String fileName, int errorCode);
    }

    /// 加载相机信息.
    /// @param fileName 全景图文件名称.
    /// @param type 相机型号.
    /// @param callback 结果回调.
    void loadCameraInfo(String fileName, String type, LoadedCallback callback);
}
