/*
 * Reports a file transfer's success or failure as a common command does, forwards transfer
 * progress to the callback, and allows 120 seconds before the request times out.
 */
package com.bralelor.camera.library.handler;

import com.bralelor.camera.library.cameramanager.HZIFileTransferResultCallback;
import com.bralelor.camera.library.connection.DeviceConnector;

/**
 * 处理[获取文件]协议
 * <p/>
 */
public class FileTransferHandler extends CommonCommandHandler implements DeviceConnector.ConnectionCallback {
    private HZIFileTransferResultCallback fileTransferCallback;

    public FileTransferHandler(HZIFileTransferResultCallback callback) {
        super(callback);
        this.fileTransferCallback = callback;
    }

    /**
     * Does nothing if no callback was given; the progress value is passed on unchanged.
     */
    public void notifyProgress(int progress) {
        if (this.fileTransferCallback != null) {
            this.fileTransferCallback.onProgress(progress);
        }
    }

    @Override
    public int getTimeoutInterval() {
        // 120秒
        return 1000 * 120;
    }
}
