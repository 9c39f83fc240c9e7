/*
 * Reads SDK and app version numbers from version files through native calls, behind one lazily
 * created shared instance.
 */
package com.bralelor.camera.library.jni;

import com.velvilix.cpdemo.CommonJNIInterface;

public class VersionInfo {

    private static VersionInfo instance = null;

    public static VersionInfo getInstance() {
        synchronized (VersionInfo.class) {
            if (null == instance) {
                instance = new VersionInfo();
            }

            return instance;
        }
    }

    /**
     * 读取SDK版本文件
     */
    public int getSdkVersion(String filePath) {
        // Returns the native result directly; the path goes through unchecked.
        return CommonJNIInterface.InputsdkVersion(filePath);
    }

    /**
     * 读取App版本文件
     */
    public int getAppVersion(String filePath) {
        return CommonJNIInterface.InputappVersion(filePath);
    }
}
