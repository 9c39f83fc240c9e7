/*
 * Declares the static native methods of the native-lib library and routes unpack progress from
 * native code back to Java. initJNIlib must run before any native method is called, or the call
 * fails with UnsatisfiedLinkError. Progress flows through a single static listener:
 * setUnpackProgressCallback stores it, and onUnpackProgress forwards each value to it.
 */
package com.velvilix.cpdemo;

import com.bralelor.camera.library.jni.ProgressListener;

public class CommonJNIInterface {


    /**
     * Loads native-lib into the process. A repeated call is ignored by loadLibrary once the
     * library is loaded.
     */
    public static void initJNIlib() {
        System.loadLibrary("native-lib");
    }

    public static native int InputsdkVersion(String version);

    public static native int InputappVersion(String version);

    /**
     * 初始化矫正预览
     */
    public native static int InitCorrectPreview(String path, int[] params);

    /**
     * 矫正预览图片
     */
    public native static byte[] CorrectPreviewProcess(byte[] data);

    /**
     * 释放矫正预览
     */
    public native static void ReleaseCorrectPreview();

    public static native int methodGyroCorrect(String source, String destination, int type);

    /**
     * 获取图片的EXIF信息
     */
    public static native byte[] GetExifWithJsonFormat(String path, int TagName);

    public static native int ImageAddLogo(String source, String logo, String destination);

    public static native int GenBianXingLogoTu(String source, String destination, int width, int height);

    public static native int StitchAPic(String path, int outputType, int mode, int fusion);

    /**
     * 初始化拼接预览
     */
    public static native int InitStitchPreview(String path);

    /**
     * 获取输出图片的宽度，四组
     */
    public static native void QueryFourWidthOfPreviewStitch(int[] data);

    /**
     * 图像拼接
     */
    public static native byte[] PreviewIMGStitch(byte[] data, int num);

    /**
     * 将所有的输出图像的当前色度填充为0
     */
    public static native void PreviewOutPutImgSetBlackColor();

    /**
     * 初始化拼接
     */
    public static native int InitStitch(String path, String path_aux);

    public static native int methodFirst(String path, int v1);

    public static native int methodSecond(String path, int v1);

    /**
     * 拼接释放
     */
    public static native void ReleaseStitch();

    /**
     * 释放预览拼接
     */
    public static native void ReleaseStitchPreview();


    /**
     * 解压 8K 2K
     */
    public native static int JieYaChart8K2K(String source, String file1, String file2, int type, int x, int y);

    /**
     * 标定表解压进度
     */
    public native static int JieYaChartProgress();

    /**
     * 标定表解压本地
     */
    public native static int JieYaChart2k3k(String path,String path1,int photoType);

    /**
     * 获取JNI So库的版本号
     */
    public native static int MosaicSDKVersion();

    /**
     * 获取图片的校正状态
     */
    public native static int methodGetImgGyroCorrectState(String path, int pType);


    public native static int QueryLogoPos(String path, double[] data);



    /**
     * Only one listener is held: a new registration replaces the previous one, and null stops
     * forwarding.
     */
    private static ProgressListener unpackProgressListener;

    /**
     * 给C++ 回调用的方法
     * @param value: 回调值
     */
    public static void onUnpackProgress(int value) {
        // Reads the field once, so a concurrent reset to null between the check and the call
        // cannot cause a NullPointerException.
        ProgressListener listener = unpackProgressListener;
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    public static void setUnpackProgressCallback(ProgressListener listener) {
        unpackProgressListener = listener;
    }

    public native static int methodGyroAntiCorrect(String destination, String source);

    public static native int methodMosaicDemo(String source, int v1, int v2, int v3, int v4);

    public static native void testopenCv();

    public static native void testOpticalFlow();
}
