/*
 * Saves one file received from the camera into a target directory and reports the outcome to a
 * result callback. The file kind set at construction decides the local name: images are named from
 * the response checksum, the calibration table gets a fixed name, and other kinds keep the
 * camera's file name. The built path must resolve under the directory before anything is written,
 * and a path outside it or a failed write is reported as kSaveFileFailed.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.FileResponse;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.connection.Protocol.Incoming;
import com.bralelor.camera.library.handler.CommandResultHandler;
import com.bralelor.camera.library.handler.PanoramaPhotoResource;
import com.velvilix.camera.basic.helper.tools.HZFileTool;

final class SingleFileDownloadCallback extends CommandResultHandler {
    final HZCameraManager.PhotoPathHelper.PhotoFileType fileKind;
    final String directory;
    final HZICommandCommonResultCallback resultCallback;

    SingleFileDownloadCallback(final HZICameraCommandResultCallback.IFailureCallback failureCallback,
                               HZCameraManager.PhotoPathHelper.PhotoFileType kind,
                               final String dir,
                               final HZICommandCommonResultCallback callback) {
        super(failureCallback);
        this.fileKind = kind;
        this.directory = dir;
        this.resultCallback = callback;
    }

    @Override
    public boolean handleResponse(Incoming resp) {
        Response2 response = (Response2)resp;

        HZCameraEvent cameraEvent = CameraUtils.toCameraEvent(response.getMessageName());

        // Every other response type is ignored, and the method still returns true.
        switch (response.getType()) {
            // file content response
            case 6:
                FileResponse fileResponse = (FileResponse)response;
                String fileName = "";
                String path;

                if (fileKind == HZCameraManager.PhotoPathHelper.PhotoFileType.kImage){
                    // The checksum is the default name. When parseFileIndex finds an index, e.g.
                    // 3, the name becomes "3.jpg" instead. The camera's file name is passed as the
                    // second argument of buildPhotoPath.
                    int index = PanoramaPhotoResource.parseFileIndex(fileResponse.checksum);
                    fileName = fileResponse.checksum;

                    if (index != -1) {
                        fileName = String.valueOf(index) + ".jpg";
                    }
                    path = HZCameraManager.PhotoPathHelper.buildPhotoPath(directory, fileResponse.fileName, fileName);
                } else if (fileKind == HZCameraManager.PhotoPathHelper.PhotoFileType.kCalibrationTable) {
                    path = HZCameraManager.PhotoPathHelper.buildPhotoPath(directory, null, "littleChart.hz");
                } else {
                    path = HZCameraManager.PhotoPathHelper.buildPhotoPath(directory, null, fileResponse.fileName);
                }

                // The && short-circuits, so nothing is written when the path escapes the
                // directory.
                if (isInsideDirectory(directory, path) && HZFileTool.saveFileWithBytesD(fileResponse.fileData, path)) {
                    if (resultCallback != null) {
                        resultCallback.onSucceed(cameraEvent);
                    }
                } else {
                    // fileName is set only for images, so for other kinds this log line shows an
                    // empty name.
                    Log.e("SingleFileDownloader", "Save file " + fileName + " failed.");

                    if (resultCallback != null) {
                        resultCallback.onFailed(cameraEvent, HZILocalErrorCode.kSaveFileFailed);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes .. segments, and appends a
     * separator to the base. A sibling such as /data/ab is therefore not inside /data/a, and the
     * base itself is also rejected. A null base resolves against the working directory, and a null
     * path or an I/O error gives false.
     */
    private static boolean isInsideDirectory(String base, String path) {
        if (path == null) {
            return false;
        }
        try {
            String basePath = new File(base == null ? "" : base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
