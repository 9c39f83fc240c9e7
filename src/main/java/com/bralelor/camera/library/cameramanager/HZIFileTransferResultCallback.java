/*
 * Adds progress reports to the success and failure callbacks for a file transfer.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZIFileTransferResultCallback extends HZICommandCommonResultCallback {
    void onProgress(int progress);
}
