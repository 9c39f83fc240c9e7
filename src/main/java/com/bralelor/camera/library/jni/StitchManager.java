/*
 * Wraps the native panorama routines behind one lazily created shared instance: decompressing
 * source images into charts, initializing and running full stitching, live preview stitching and
 * correction, and warping and overlaying a logo. The mode and fusion flags are stored as 0/1 ints
 * and passed into both StitchAPic calls, so they must be set before stitchPicture runs. Progress
 * reaches Java through the ProgressListener that stitchPicture registers with the native side;
 * clearProgressCallback and releaseStitch pass null in its place. InitStitch, InitStitchPreview
 * and InitCorrectPreview each have a matching release method here.
 */
package com.bralelor.camera.library.jni;

import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * 封装拼接内部逻辑对外进行了拼接逻辑和拼接方式逻辑的统一
 */

public class StitchManager implements ProgressListener {

    private static StitchManager instance = null;
    /**
     * Kept as an int because StitchAPic takes ints; only setModeFlag writes it, so it is always 0
     * or 1.
     */
    private int modeFlag = 0;
    /**
     * Same 0/1 int form as modeFlag, written only by setFusionFlag and read by stitchPicture.
     */
    private int fusionFlag = 0;
    /**
     * The last stitching progress given to onProgress (0..100).
     */
    private volatile int progress = 0;

    public static StitchManager getInstance() {
        synchronized (StitchManager.class) {
            if (null == instance) {
                instance = new StitchManager();
            }

            return instance;
        }
    }

    private StitchManager() {
        // Both flags start at 0 (double-image mode, no fusion); the fields already default to 0,
        // so these calls just make the starting state explicit.
        this.setModeFlag(false);
        this.setFusionFlag(false);
    }

    //----------------参数设置相关 START ---------------------------

    /**
     * @param value 设置融合参数，为true时进行脏污融合为false时不进行
     */
    public void setFusionFlag(boolean value) {
        if (value) {
            this.fusionFlag = 1;
        } else {
            this.fusionFlag = 0;
        }
    }

    /**
     * @param value 设置模式参数，为true时单张模式为false时双张模式
     */
    public void setModeFlag(boolean value) {
        if (value) {
            this.modeFlag = 1;
        } else {
            this.modeFlag = 0;
        }
    }

    //----------------参数设置相关 END ---------------------------


    //----------------全景图拼接相关 START ---------------------------

    /**
     * 释放简单矫正预览资源
     */
    public void releaseCorrectPreview() {
        CommonJNIInterface.ReleaseCorrectPreview();
    }

    public void releaseStitchPreview() {
        CommonJNIInterface.ReleaseStitchPreview();
    }

    /**
     * 清除进度回调
     */
    public void clearProgressCallback() {
        // Passes null in place of the listener registered by stitchPicture; unlike releaseStitch
        // it does not call ReleaseStitch.
        CommonJNIInterface.setUnpackProgressCallback(null);
    }

    /**
     * 释放全景图拼接资源
     */
    public void releaseStitch() {
        // The callback is replaced with null before the native stitching resources are released.
        CommonJNIInterface.setUnpackProgressCallback(null);
        CommonJNIInterface.ReleaseStitch();
    }

    /**
     * 设置预览图片颜色为黑色
     */
    public void setPreviewBlackColor() {
        CommonJNIInterface.PreviewOutPutImgSetBlackColor();
    }

    /**
     * Width and height pair returned by initCorrectPreview; the constructor is package-private, so
     * code outside this package cannot create one.
     */
    public static class ImageSize {
        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }


    /**
     * 获取当前SDK版本
     */
    public int getSdkVersion() {
        int sdkVersion = CommonJNIInterface.MosaicSDKVersion();
        return sdkVersion;
    }

    /**
     * 生成8K解压缩图
     *
     * @param inputStr     原始图像路径
     * @param outputStr    解压缩图保存路径
     * @param configureStr 配置文件保存路径
     * @param imageWidth   解压图宽
     * @param imageHeight  解压图高
     */
    public int generateChart8k2k(String inputStr,
                                 String outputStr,
                                 String configureStr,
                                 int imageWidth,
                                 int imageHeight,
                                 int leveldata) {
        // Passes every argument straight to native JieYaChart8K2K and returns its status code
        // unchanged; progress of this job is read separately through getChartProgress.
        return CommonJNIInterface.JieYaChart8K2K(inputStr,
                outputStr,
                configureStr,
                imageWidth,
                imageHeight,
                leveldata);
    }

    /**
     * 生成8K解压缩图进度查询
     */
    public int getChartProgress() {
        return CommonJNIInterface.JieYaChartProgress();
    }

    /**
     * 生成2K3K解压缩图
     *
     * @param inputStr     原始图像路径
     * @param outputStr    解压缩图保存路径
     */
    public int generateChart2k3k(String inputStr, String outputStr, int imagequality) {
        return CommonJNIInterface.JieYaChart2k3k(inputStr, outputStr, imagequality);
    }

    /**
     * 初始化预览拼接（2k*3k）
     *
     * @param configureStr 配置文件存储路径
     */
    public int initStitchPreview(String configureStr) {
        int status = CommonJNIInterface.InitStitchPreview(configureStr);
        return status;
    }

    /**
     * 初始化拼接
     *
     * @param inputStr     原始YUV所在文件夹
     * @param configureStr 配置文件存储路径
     */
    public int initStitch(String inputStr, String configureStr) {
        int status = CommonJNIInterface.InitStitch(inputStr, configureStr);
        return status;
    }

    /**
     * 拼接圆柱全景图 出错返回 error+error code
     * 单张为  1  双张为  0
     *
     * @param outpurStr 圆柱全景图存储路径
     */
    public int stitchPicture(String outpurStr, boolean outputType, ProgressListener listener) {
        // The listener is registered before StitchAPic starts so that progress reported during
        // stitching reaches it; it is not cleared here, which clearProgressCallback or
        // releaseStitch do. Passing this manager as the listener makes getProgress reflect the
        // run.
        CommonJNIInterface.setUnpackProgressCallback(listener);
        int status = 1;
        // outputType true sends 1 and false sends 0 as the second native argument, next to the
        // current modeFlag and fusionFlag values.
        if (outputType) {
            status = CommonJNIInterface.StitchAPic(outpurStr, 1, modeFlag, fusionFlag);
        } else {
            status = CommonJNIInterface.StitchAPic(outpurStr, 0, modeFlag, fusionFlag);
        }

        return status;
    }

    @Override
    public void onProgress(int progress) {
        // The field is volatile, so a value written here by the native progress callback is
        // visible to another thread polling getProgress.
        this.progress = progress;
    }

    /**
     * 拼接进度
     */
    public int getProgress() {
        return progress;
    }

    public int[] getPreviewStitchWidths() {
        // Java allocates the four-element array and the native query fills it in place, so the
        // caller gets the same array back.
        int[] width = new int[4];
        CommonJNIInterface.QueryFourWidthOfPreviewStitch(width);
        return width;
    }

    /**
     * 拼接预览（2k*3k）
     *
     * @param imageArryas 回调返回的NV21图像数组
     * @param channel     使用哪一路，默认为0
     * @return 返回拼接后YUV图像数据 出错返回 error+error code
     */
    public byte[] previewStitch(byte[] imageArryas, int channel) {
        byte[] result = null;

        result = CommonJNIInterface.PreviewIMGStitch(imageArryas, channel);

        return result;
    }

    /**
     * 矫正预览（2k*3k）
     */
    public ImageSize initCorrectPreview(String configureStr) {
        // Two-slot out-array for the native call: slot 0 is read as the width and slot 1 as the
        // height.
        int[] wAndH = {0, 0};

        int status = CommonJNIInterface.InitCorrectPreview(configureStr, wAndH);
        // Any non-zero status yields null instead of an ImageSize, so callers must null-check the
        // result before using its size.
        if (0 != status) {
            return null;
        }

        ImageSize imageSize = new ImageSize(wAndH[0], wAndH[1]);
        return imageSize;
    }

    /**
     * 对摄像头图像进行简单矫正
     *
     * @param imageArryas 回调返回的NV21图像数组
     */
    public byte[] correctPreview(byte[] imageArryas) {
        byte[] result = null;
        result = CommonJNIInterface.CorrectPreviewProcess(imageArryas);
        return result;
    }

    /**
     * 生成球体，柱状的logo图  2k3k
     */
    public int generateWarpLogo(String packingLogoPath, String warpLogoPath, int warpLogoWidth, int warpLogoHeight) {
        // The fourth native argument is derived rather than the raw height: width times height
        // divided by 360 with integer division, e.g. width 720 and height 100 give 72000 / 360 =
        // 200. The product is an int, so it wraps once it passes Integer.MAX_VALUE.
        return CommonJNIInterface.GenBianXingLogoTu(packingLogoPath, warpLogoPath, warpLogoWidth, (warpLogoWidth * warpLogoHeight) / 360);
    }

    /**
     * 根据warpLogo合成logo图
     */
    public int addImageLogo(String inputImageToBeAdded, String warpLogoPath, String outputImage) {
        int result = CommonJNIInterface.ImageAddLogo(inputImageToBeAdded, warpLogoPath, outputImage);
        return result;
    }
}
