/*
 * Wraps native gyro-correction calls for photo files behind a lazily created shared instance. A
 * readability check on the path runs before each native call. A state query that uses the
 * ignoredDegree threshold then decides whether a photo needs correction (state 0) or can be
 * anti-corrected (state 1). Correction and anti-correction write a target file and return either a
 * code from the 6000 block or the native result, and the logo-position query reports through a
 * callback on the caller's thread.
 */
package com.velvilix.camera.photoprocessor;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.jni.JniMarker;
import com.velvilix.cpdemo.CommonJNIInterface;

import java.io.File;
import java.util.Locale;

public class HZPhotoCorrector {
    public interface ErrorCode{
        /**
         * These codes run from 6001 to 6003 above this base, separate from the photo processor's
         * 3000 block.
         */
        int kErrorCodeOffset = 6000;
        int kErrorInvalidSourceImageFileName = (kErrorCodeOffset + 1);
        int kErrorSourceImageFileCannotRead = (kErrorCodeOffset + 2);
        int kErrorInvalidParams = (kErrorCodeOffset + 3);
    }

    public interface IGetLogoPositionCallback{
        void onLogoPositionReceived(float logoX, float logoY);
        void onError(Error error);
    }

    /**
     * An Error starts with the base code and a generic message;
     * getLogoPositionFromCorrectedPhotoFile overwrites both fields directly before passing it to
     * onError.
     */
    public static class Error implements ErrorMarker, JniMarker {
        private int errorCode = ErrorCode.kErrorCodeOffset;
        private String errorMsg = "Unknown error of HZPhotoCorrector.";
        public int getErrorCode(){
            return errorCode;
        }
        public String getErrorMsg(){
            return errorMsg;
        }
    }

    /**
     * Degree threshold passed to the native state query and to methodGyroCorrect, but not to
     * methodGyroAntiCorrect; setMaxIgnoredDegree replaces it without any range check.
     */
    private int ignoredDegree = 3;

    private void checkResult(int result) {
        // This only logs; a -1 result still flows on and makes both needCorrect and
        // canBeAntiCorrected return false.
        if (result == -1) {
            Log.e("HZPhotoCorrector", "The required params missed.");
        }
    }

    public static HZPhotoCorrector sharedCorrector() {
        // The class lock guards creation, so concurrent first calls build a single instance.
        synchronized (HZPhotoCorrector.class) {
            if (null == instance) {
                instance = new HZPhotoCorrector();
            }
        }

        return instance;
    }

    private static HZPhotoCorrector instance;

    public void setMaxIgnoredDegree(int ignoredDegree){
        this.ignoredDegree = ignoredDegree;
    }

    private boolean isPhotoReadable(String imageFilePath){
        if (TextUtils.isEmpty(imageFilePath)) {
            Log.w("HZPhotoCorrector", "Invalid image name.");
            return false;
        }

        // The trimmed path is used only for this check; callers pass their original string on to
        // native code.
        imageFilePath = imageFilePath.trim();
        File imageFile = new File(imageFilePath);
        if (!imageFile.exists() || !imageFile.isFile() || (!imageFile.canRead())) {
            Log.w("HZPhotoCorrector", "Invalid image file.");
            return false;
        }

        return true;
    }

    public boolean needCorrect(String imageFilePath) {
        {
            if (!isPhotoReadable(imageFilePath)){
                return false;
            }
        }

        boolean result = false;
        int res = CommonJNIInterface.methodGetImgGyroCorrectState(imageFilePath, this.ignoredDegree);
        this.checkResult(res);

        // Only state 0 means correction is needed. State 1 answers canBeAntiCorrected instead, and
        // any other value, including -1, gives false in both methods.
        if (res == 0) {
            result = true;
        }

        return result;
    }

    public boolean canBeAntiCorrected(String imageFilePath) {
        {
            if (!isPhotoReadable(imageFilePath)){
                return false;
            }
        }

        boolean result = false;
        int res = CommonJNIInterface.methodGetImgGyroCorrectState(imageFilePath, this.ignoredDegree);
        this.checkResult(res);

        if (res == 1) {
            result = true;
        }

        return result;
    }

    public int gyroCorrectImage(String sourceImageFileName, String targetImageFileName) {
        // An empty target name also returns the source-name error 6001. The target is checked only
        // for emptiness, while the source must be an existing readable file, otherwise the result
        // is 6002.
        if (TextUtils.isEmpty(sourceImageFileName)
                || TextUtils.isEmpty(targetImageFileName)){
            Log.w("HZPhotoCorrector", "Invalid image name.");
            return ErrorCode.kErrorInvalidSourceImageFileName;
        }

        File sourceImageFile = new File(sourceImageFileName);
        if (!sourceImageFile.exists() || !sourceImageFile.isFile() || (!sourceImageFile.canRead())) {
            Log.w("HZPhotoCorrector", "Invalid source image file.");
            return ErrorCode.kErrorSourceImageFileCannotRead;
        }

        // Past the checks, the native return value is passed through unchanged.
        return CommonJNIInterface.methodGyroCorrect(sourceImageFileName, targetImageFileName, this.ignoredDegree);
    }

    public int gyroAntiCorrectImage(String sourceImageFileName, String targetImageFileName) {
        if (TextUtils.isEmpty(sourceImageFileName)
                || TextUtils.isEmpty(targetImageFileName)){
            Log.w("HZPhotoCorrector", "Invalid image name.");
            return ErrorCode.kErrorInvalidSourceImageFileName;
        }

        File sourceImageFile = new File(sourceImageFileName);
        if (!sourceImageFile.exists() || !sourceImageFile.isFile() || (!sourceImageFile.canRead())) {
            Log.w("HZPhotoCorrector", "Invalid source image file.");
            return ErrorCode.kErrorSourceImageFileCannotRead;
        }

        return CommonJNIInterface.methodGyroAntiCorrect(sourceImageFileName, targetImageFileName);
    }

    public void getLogoPositionFromCorrectedPhotoFile(String imageFileFullPath,
                                                      IGetLogoPositionCallback callback){
        // With a null callback the call only logs and returns, so no result is ever delivered.
        if (null == callback){
            Log.e("HZPhotoCorrector", "The getting logo position callback is empty");
            return;
        }

        Error error = new Error();
        {
            if (!isPhotoReadable(imageFileFullPath)){
                error.errorCode =  ErrorCode.kErrorSourceImageFileCannotRead;
                error.errorMsg = "The photo file cannot be read.";
                callback.onError(error);
                Log.e("HZPhotoCorrector", error.getErrorMsg());
                return;
            }
        }

        int queryResult;
        double logoPosition[]=new double[2];
        if (TextUtils.isEmpty(imageFileFullPath)) {
            queryResult = -11;
        }else{
            logoPosition[0] = 0;
            logoPosition[1] = 0;

            queryResult = CommonJNIInterface.QueryLogoPos(imageFileFullPath, logoPosition);
        }

        // A non-zero native result becomes the error code and appears in the message; for example,
        // -3 gives "Get logo position failed.(-3)". Zero reports the two doubles narrowed to
        // float.
        error.errorCode = queryResult;
        if (error.getErrorCode() != 0){
            error.errorMsg
                    = String.format(Locale.getDefault(), "Get logo position failed.(%d)",
                    error.getErrorCode());
            callback.onError(error);
        }else{
            callback.onLogoPositionReceived((float)logoPosition[0], (float)logoPosition[1]);
        }
    }
}
