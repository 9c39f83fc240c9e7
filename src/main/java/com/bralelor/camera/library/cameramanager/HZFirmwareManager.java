/*
 * Singleton entry point for firmware work on the shared DeviceConnector. getFirmwareInfo sends a
 * FirmwareInfoCommand and routes the reply to the caller through a FirmwareInfoReadHandler.
 * checkFirmwareState builds on it by passing the reply to a FirmwareUpgradeCheckCallback together
 * with the caller's fingerprint. The two address methods pass URL building to
 * FirmwareVersionManager. sendRawFirmware opens the package as an encrypted stream and sends it
 * through a stream command, with a forwarder that owns the stream and closes it once the transfer
 * succeeds or fails.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.FileTransferCommand;
import com.bralelor.camera.library.command.FirmwareInfoCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.handler.FileTransferHandler;
import com.velvilix.camera.firmware.FirmwareVersionManager;
import com.velvilix.camera.firmware.HZFirmwareVersionProfile;

import java.io.IOException;
import java.io.InputStream;

public class HZFirmwareManager {

    private static HZFirmwareManager instance = null;

    /**
     * Builds the package and version-list URLs for firmwareAddress and firmwareVersionAddress; it
     * is package-visible, so other classes here can reach it directly.
     */
    FirmwareVersionManager firmwareParser = new FirmwareVersionManager();

    /**
     * Fetched once when the singleton is built; every command in this class goes through it.
     */
    private DeviceConnector commandManager;

    private HZFirmwareManager() {
        commandManager = DeviceConnector.getInstance();
    }

    public static HZFirmwareManager sharedManager() {
        synchronized (HZFirmwareManager.class) {
            if (instance == null) {
                instance = new HZFirmwareManager();
            }
        }
        return instance;
    }

    public interface HZIFirmwareStateCallback {
        public void onNeedUpgradeTo(HZFirmwareVersionProfile latestFirmwareInfo);
    }

    public void checkFirmwareState(byte[] fingerPrint, HZIFirmwareStateCallback callback) {
        // No command of its own: the upgrade decision is made inside FirmwareUpgradeCheckCallback
        // from the firmware-info reply.
        getFirmwareInfo(new FirmwareUpgradeCheckCallback(this, callback, fingerPrint));
    }

    public String firmwareAddress(String fingerPrint) {
        return firmwareParser.buildPackageUrl(fingerPrint);
    }

    public String firmwareVersionAddress() {
        return firmwareParser.getVersionListUrl();
    }

    /**
     * 获取相机固件信息
     */
    public void getFirmwareInfo(HZIReadFirmwareInfoCallback callback) {
        FirmwareInfoCommand command = new FirmwareInfoCommand();
        // The same callback object fills both handler arguments.
        commandManager.sendCommand(command, new FirmwareInfoReadHandler(this, callback, callback));
    }

    public void sendRawFirmware(String filepath,
                                long length,
                                HZIFileTransferResultCallback callback) {
        // An empty path fails before any stream is opened; each failure path reports
        // kFirmwareFileCannotRead when a callback is given and then returns without sending
        // anything.
        if (TextUtils.isEmpty(filepath)) {
            Log.w("HZFirmwareManager", "Firmware file path is empty.");
            if (callback != null) {
                callback.onFailed(HZCameraEvent.kSendFirmwarePackage, 
                        HZILocalErrorCode.kFirmwareFileCannotRead);
            }
            return;
        }
        InputStream stream = new EncryptedStreamOpener().openEncryptedStream(filepath);
        if (stream == null) {
            Log.w("HZFirmwareManager", "Firmware file cannot be read.");
            if (callback != null) {
                callback.onFailed(HZCameraEvent.kSendFirmwarePackage,
                        HZILocalErrorCode.kFirmwareFileCannotRead);
            }
            return;
        }

        // From here on the forwarder owns the stream, so it must not be closed here or the
        // transfer would read from a closed stream.
        TransferResultForwarder forwarder = new TransferResultForwarder(callback, stream);
        // The length is passed to the command exactly as the caller gave it; it is not checked
        // against the file.
        FileTransferCommand transferCommand = new FileTransferCommand(stream, length);
        commandManager.sendStreamCommand(transferCommand, new FileTransferHandler(forwarder));
    }

    /**
     * Relays transfer results to an optional caller callback and closes the firmware stream on the
     * terminal outcomes; progress updates leave it open.
     */
    private static class TransferResultForwarder implements HZIFileTransferResultCallback {

        private HZIFileTransferResultCallback callback;
        private InputStream stream;

        TransferResultForwarder(HZIFileTransferResultCallback callback,
                                InputStream stream) {
            this.callback = callback;
            this.stream = stream;
        }

        /**
         * A failed close is only logged and is not reported to the caller.
         */
        private void closeStream() {
            if (this.stream != null) {
                try {
                    this.stream.close();
                } catch (IOException e) {
                    Log.w("FirmwareTransfer", "Close firmware stream failed.");
                }
            }
        }

        @Override
        public void onFailed(HZCameraEvent event, int failureCode) {
            // The caller is told the outcome before the stream is closed.
            if (callback != null) {
                callback.onFailed(event, failureCode);
            }

            closeStream();
        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }

        @Override
        public void onSucceed(HZCameraEvent event) {
            if (callback != null) {
                callback.onSucceed(event);
            }

            closeStream();
        }
    }

    public interface HZIReadFirmwareInfoCallback extends HZICommandCommonResultCallback {

        /**
         * 这里获取设备配置的详细信息
         */
        public void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfoModel);
    }
}
