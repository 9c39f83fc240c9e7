/*
 * Turns photo and camera requests into control commands sent through the one shared
 * DeviceConnector, each paired with a handler that reports to the caller's callback. Plain
 * requests send one command at once. Thumbnail listing and photo download first ask
 * HZCameraConfigure for firmware info and pass this manager along, because the package-private
 * firmware-based methods need that model. requestPhotoResNameObjListByFirmware uses it to pick the
 * name-list type. downloadPhotos uses it to pick the photo layout. Downloads then run through
 * BatchPhotoDownloader, which fetches one file at a time and saves each under the target directory
 * after a path check.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.DeleteAllPhotosCommand;
import com.bralelor.camera.library.command.DeletePartFileCommand;
import com.bralelor.camera.library.command.GetCalibrationTableCommand;
import com.bralelor.camera.library.command.GetFileNameListCommand;
import com.bralelor.camera.library.command.GetOnePictureCommand;
import com.bralelor.camera.library.command.SetSteeringPositionCommand;
import com.bralelor.camera.library.command.TakePhotoCommand;
import com.bralelor.camera.library.connection.ControlCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.FileResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.handler.CommandResultHandler;
import com.bralelor.camera.library.handler.CommonCommandHandler;
import com.bralelor.camera.library.handler.FileListHandler;
import com.bralelor.camera.library.handler.PanoramaPhotoResource;
import com.bralelor.camera.library.handler.PhotoResource;
import com.bralelor.camera.library.handler.ResetPositionHandler;
import com.bralelor.camera.library.handler.SinglePanoramaPhotoResource;
import com.bralelor.camera.library.handler.TakePhotoHandler;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.firmware.FirmwareModelNormalizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HZCameraManager {

    /**
     * Created lazily by sharedManager; every public request goes through this one instance and its
     * connector.
     */
    private static HZCameraManager sharedInstance;

    /**
     * Taken once at construction; BatchPhotoDownloader gets the same connector but keeps only a
     * weak reference to it.
     */
    private DeviceConnector commandDispatcher;

    private HZCameraManager() {
        this.commandDispatcher = DeviceConnector.getInstance();
    }

    /**
     * The null check and creation are locked on the class, so concurrent first calls share one
     * instance; the return reads the field after the lock, when it is already set.
     */
    public static HZCameraManager sharedManager() {
        synchronized (HZCameraManager.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraManager();
            }
        }
        return sharedInstance;
    }

    public void deleteAllPhotoResList(HZICommandCommonResultCallback callback) {

        ControlCommand cmd = new DeleteAllPhotosCommand();
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    /**
     * A null list returns at once without sending anything or calling callback; an empty list is
     * still sent.
     */
    public void deletePhotoResList(ArrayList<String> photoResList, HZICommandCommonResultCallback callback) {

        if (photoResList == null) { return; }
        ControlCommand cmd = new DeletePartFileCommand(photoResList);
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    public void requestCalibrationTable(String savePath, String tableType, HZICommandCommonResultCallback callback) {

        // A null or empty savePath returns without sending and without calling callback; tableType
        // is passed on unchecked.
        if (TextUtils.isEmpty(savePath)) { return; }
        ControlCommand cmd = new GetCalibrationTableCommand(tableType);
        this.commandDispatcher.sendCommand(cmd, new SingleFileDownloadCallback(
                callback, PhotoPathHelper.PhotoFileType.kCalibrationTable,
                savePath, callback));
    }

    public void requestPhotoRes(String photoRes, String savePath, HZICommandWithTimeoutResultCallback callback) {

        // Both arguments are checked before any firmware query, so a bad one fails synchronously
        // with kInvalidParameter on the calling thread.
        if (TextUtils.isEmpty(photoRes) || TextUtils.isEmpty(savePath)) {
            Log.w("HZCameraManager", "Invalid photo name or target directory.");
            callback.onFailed(HZCameraEvent.kRequestPhotoResFile, HZILocalErrorCode.kInvalidParameter);
            return;
        }

        // The download needs the firmware model (see downloadPhotos), so the request first goes to
        // HZCameraConfigure with a forwarder holding this manager and the arguments.
        HZCameraConfigure.sharedConfigure().requestFirmwareInfo(new FirmwareInfoForwarder(
                this, photoRes, savePath, callback));
    }

    /**
     * @deprecated Not support
     */
    @Deprecated
    public void requestPhotoResFile(String fileName, int fileOpType, String fileSavePath,
                                    HZICommandCommonResultCallback callback) {

        // Throws on every call; none of the arguments are used.
        throw new RuntimeException("This method is not supported.");
    }

    public void requestPhotoResNameList(HZIPhotoNameListCallback callback) {

        // List type 0 answers with plain names, which PhotoNameListHandler passes on as strings.
        ControlCommand cmd = new GetFileNameListCommand(0);
        this.commandDispatcher.sendCommand(cmd, new PhotoNameListHandler(callback));
    }

    public void requestPhotoResNameObjList(HZIPhotoNameObjListCallback callback) {

        // Type 1 is sent unconditionally here; requestPhotoResNameWithThumbnailList picks the type
        // from firmware info instead.
        ControlCommand cmd = new GetFileNameListCommand(1);
        this.commandDispatcher.sendCommand(cmd, new PhotoNameObjListHandler(callback));
    }

    public void requestPhotoResNameWithThumbnailList(HZIPhotoNameObjListCallback callback) {

        // The list type depends on the firmware, so firmware info is fetched first and handed to
        // PhotoNameListFirmwareCallback together with this manager.
        HZCameraConfigure.sharedConfigure().requestFirmwareInfo(
                new PhotoNameListFirmwareCallback(this, callback));
    }

    public void resetCameraPosition(HZIResetCameraPositionDelegate callback) {

        // Moves the steering engine to kPosition1 (value 0) at a fixed speed of 2000;
        // ResetPositionHandler reports to the HZIResetCameraPositionDelegate.
        ControlCommand cmd = new SetSteeringPositionCommand(
                HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue(), 2000);
        this.commandDispatcher.sendCommand(cmd, new ResetPositionHandler(callback));
    }

    /**
     * @deprecated Not support
     */
    @Deprecated
    public void sendFirmware(String filePath, HZIFileTransferResultCallback callback) {

        throw new RuntimeException("This method is not supported.");
    }

    /**
     * @deprecated Not support
     */
    @Deprecated
    public void sendFirmware(InputStream is, final HZIFileTransferResultCallback callback) {

        throw new RuntimeException("This method is not supported.");
    }

    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval,
                          HZITakePhotoProgressDelegate callback) {
        // The shorter overloads all funnel into the four-argument takePhoto, passing null for
        // whichever of gps and photoName they omit.
        this.takePhoto(interval, null, null, callback);
    }

    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval,
                          HZITakePhotoProgressDelegate callback,
                          String photoName) {
        this.takePhoto(interval, null, photoName, callback);
    }

    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval,
                          HZGPSData gps,
                          HZITakePhotoProgressDelegate callback) {
        this.takePhoto(interval, gps, null, callback);
    }

    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval,
                          HZGPSData gps,
                          String photoName,
                          HZITakePhotoProgressDelegate callback) {

        TakePhotoCommand cmd;
        // Without GPS the command gets null latitude and longitude and altitude 0; with GPS the
        // stored strings and integer altitude are passed as they are.
        if (gps == null) {
            cmd = new TakePhotoCommand(interval.getValue(), null, null,
                    0, photoName);
        }
        else {
            cmd = new TakePhotoCommand(interval.getValue(), gps.mLatitudeStr, gps.mLongitudeStr,
                    gps.mAltitude, photoName);
        }
        this.commandDispatcher.sendCommand(cmd, new TakePhotoHandler(callback));
    }

    /**
     * Takes the firmware model already fetched and sends one GetFileNameListCommand with the
     * chosen type; PhotoNameObjListHandler turns the reply into HZPhotoName objects.
     */
    final void requestPhotoResNameObjListByFirmware(
            HZFirmwareInfoModel firmware, HZIPhotoNameObjListCallback callback) {

        // List type 1 for missing firmware info and older devices, 2 otherwise.
        int fileNameListType = 2;
        if (firmware == null || TextUtils.isEmpty(firmware.mDeviceModel)
                || TextUtils.isEmpty(firmware.mFirmwareVersion)) {
            fileNameListType = 1;
        }
        else {
            // The normalized model decides the type. "S8_1" always falls back to 1. "S8_2" falls
            // back only when isVersionNewerThan("2.6.0", version) holds. Any other or empty model
            // keeps 2. For example, a model that normalizes to "S8_1" gets type 1 whatever its
            // version.
            String model = FirmwareModelNormalizer.normalizeModel(
                    firmware.mDeviceModel, firmware.mFirmwareVersion);
            if (!TextUtils.isEmpty(model)) {
                if (model.equals("S8_2")) {
                    final String S8_2_THUMBNAIL_VERSION_LIMIT = "2.6.0";
                    if (CameraUtils.isVersionNewerThan(S8_2_THUMBNAIL_VERSION_LIMIT,
                            firmware.mFirmwareVersion)) {
                        fileNameListType = 1;
                    }
                }
                else if (model.equals("S8_1")) {
                    fileNameListType = 1;
                }
            }
        }

        ControlCommand cmd = new GetFileNameListCommand(fileNameListType);
        this.commandDispatcher.sendCommand(cmd, new PhotoNameObjListHandler(callback));
    }

    /**
     * A non-null firmware whose loading mode is not kMultiple gets SinglePanoramaPhotoResource; a
     * null firmware or kMultiple gets PanoramaPhotoResource. The downloader starts at once, and no
     * reference to it is kept here.
     */
    final void downloadPhotos(HZFirmwareInfoModel firmware, String photoRes, String savePath,
                              HZICommandWithTimeoutResultCallback callback) {

        PhotoResource.PhotoResourceBase photoResource;
        if (firmware != null
                && firmware.mPhotoLoadingMode != HZFirmwareInfoModel.HZPhotoLoadingMode.kMultiple) {
            photoResource = new SinglePanoramaPhotoResource(photoRes);
        }
        else {
            photoResource = new PanoramaPhotoResource(photoRes);
        }
        new BatchPhotoDownloader(
                this.commandDispatcher,
                photoResource, savePath, callback).startDownload();
    }

    /**
     * HZPhotoName data structure.
     */
    public static class HZPhotoName {

        public enum HZPhotoType {

            kNormal,
            kBLC;

            /**
             * Only the exact string "special" maps to kBLC and any other value maps to kNormal; a
             * null value throws NullPointerException, because equals is called on it.
             */
            private static HZPhotoType photoTypeForValue(String value) {

                if (value.equals("special")) { return kBLC; }
                return kNormal;
            }
        }

        /**
         * Stays kNormal until setType is called.
         */
        private HZPhotoType photoType = HZPhotoType.kNormal;
        public String mName;
        public String mExtText;
        public String mBase64Thumbnail;

        /**
         * Left null by the constructor, unlike the string fields, which start empty.
         */
        public ArrayList<String> mMultipleFileNameArr;
        public String mSingleFileName;

        public HZPhotoType getType() {
            return photoType;
        }

        public void setType(String strType) {
            this.photoType = HZPhotoType.photoTypeForValue(strType);
        }

        public HZPhotoName() {
            this.mName = "";
            this.mExtText = "";
            this.mBase64Thumbnail = "";
            this.mMultipleFileNameArr = null;
            this.mSingleFileName = "";
        }
    }

    /**
     * The coordinates stay strings and go straight into TakePhotoCommand. A new instance holds
     * empty strings and altitude 0, which differs from passing a null gps: that sends null strings
     * instead.
     */
    public static class HZGPSData {
        public String mLatitudeStr;
        public String mLongitudeStr;
        public int mAltitude;

        public HZGPSData() {
            this.mLatitudeStr = "";
            this.mLongitudeStr = "";
            this.mAltitude = 0;
        }
    }

    public interface HZIPhotoNameListCallback extends HZICommandCommonResultCallback {

        // callback
        void onPhotoNameListLoaded(ArrayList<String> photoNameList);
    }

    public interface HZIPhotoNameObjListCallback extends HZICommandCommonResultCallback {

        // callback
        void onPhotoNameObjListLoaded(ArrayList<HZPhotoName> photoNameList);
    }
    public interface HZITakePhotoProgressDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        // callback
        void onTakePhotoStart();

        void onCapture(String pictureAddress, int photoIndex, boolean success);

        void onValidateLight(HZCameraSettings.HZSteeringEnginePosition position);

        void onTakePhotoEnd();

    }

    public interface HZIResetCameraPositionDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        // callback
        void onRotateStart();

        void onRotateEnd();
    }

    /**
     * Builds download target paths and rejects any that resolve outside the base directory.
     */
    static class PhotoPathHelper {

        enum PhotoFileType {

            kImage,
            kCalibrationTable,
            kOthers
        }

        /**
         * Returns null when filePath is null, empty or only whitespace, or when baseDir, address
         * and filePath joined do not resolve inside baseDir. For example, if the joined path is
         * /sd/pics/cam/a.jpg with base /sd/pics, the ancestor walk reaches /sd/pics and the path
         * is returned; if filePath climbs out with .. to /sd/x, it is rejected.
         */
        static String buildPhotoPath(String baseDir, String address, String filePath) {

            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) { return null; }
            String path = HZFileTool.appendPath(HZFileTool.appendPath(baseDir, address), filePath);
            if (!isInsideDirectory(baseDir, path)) { return null; }
            return path;
        }

        /**
         * Canonicalizes both paths, resolving .. and symbolic links, then walks the target's
         * ancestors looking for the base. The target itself is never compared, so a path equal to
         * baseDir gives false. A null baseDir is treated as the empty path, which canonicalizes to
         * the working directory, and an IOException gives false.
         */
        private static boolean isInsideDirectory(String baseDir, String path) {

            if (path == null) { return false; }
            try {
                File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
                File target = new File(path).getCanonicalFile();
                for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                    if (parent.equals(base)) { return true; }
                }
                return false;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Adapts FileListHandler results to HZIPhotoNameObjListCallback; it serves every list type
     * sent with an object callback (1 and 2).
     */
    private static class PhotoNameObjListHandler extends FileListHandler {

        private HZIPhotoNameObjListCallback callback;

        PhotoNameObjListHandler(final HZIPhotoNameObjListCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        protected void onCommandFinished(HZCameraEvent event) {
            if (this.callback != null) {
                this.callback.onSucceed(event);
            }
        }

        @Override
        protected void onListUpdated() {
            if (this.callback == null) { return; }

            // Prefers the parsed photoNames. If only plain fileNames arrived, each becomes an
            // HZPhotoName with just mName set and the other fields at their defaults. When neither
            // list is present, nothing is reported.
            ArrayList<HZCameraManager.HZPhotoName> photoNameList = this.photoNames;
            if (photoNameList == null && this.fileNames != null) {
                photoNameList = new ArrayList<>();
                for (String name : this.fileNames) {
                    HZCameraManager.HZPhotoName photoName = new HZCameraManager.HZPhotoName();
                    photoName.mName = name;
                    photoNameList.add(photoName);
                }
            }
            if (photoNameList == null) { return; }
            this.callback.onPhotoNameObjListLoaded(photoNameList);
        }
    }

    /**
     * Passes fileNames through unconverted, so the callback receives null if no names were parsed.
     */
    private static class PhotoNameListHandler extends FileListHandler {

        private HZIPhotoNameListCallback callback;

        PhotoNameListHandler(final HZIPhotoNameListCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        protected void onCommandFinished(HZCameraEvent event) {
            if (this.callback != null) {
                this.callback.onSucceed(event);
            }
        }

        @Override
        protected void onListUpdated() {
            if (this.callback == null) { return; }
            if (this.callback != null) {
                this.callback.onPhotoNameListLoaded(this.fileNames);
            }
        }
    }

    /**
     * Downloads the photos of one resource strictly one at a time. The constructor builds one
     * GetOnePictureCommand per index and startDownload sends the first. Each file reply is saved
     * and triggers the next send. When the reply count equals the command count, the callback gets
     * a single success or kSaveFileFailed.
     */
    private static class BatchPhotoDownloader extends CommandResultHandler {

        /**
         * Weak, so once the connector is collected downloadPhotoAt stops the chain without
         * sending.
         */
        private WeakReference<DeviceConnector> connectorRef;
        private String targetDirectory;
        private HZICommandWithTimeoutResultCallback callback;

        private PhotoResource.PhotoResourceBase photoSource;
        private ArrayList<ControlCommand> requests;
        /**
         * Counts file replies handled and also serves as the index of the next command to send.
         */
        private int completedCount = 0;
        /**
         * Turns false on the first failed save and stays false, making the final report a failure.
         */
        private boolean allSucceeded = true;

        BatchPhotoDownloader(DeviceConnector connector,
                             PhotoResource.PhotoResourceBase photoSource,
                             String targetDirectory,
                             HZICommandWithTimeoutResultCallback callback) {
            super(callback);

            this.photoSource = photoSource;
            // With an empty resource directory, an empty target or a null connector, the
            // constructor stops before requests is built, so startDownload sends nothing and no
            // callback method is called.
            if (TextUtils.isEmpty(photoSource.getDirectory()) ||
                    TextUtils.isEmpty(targetDirectory)) {
                return;
            }

            if (connector == null) {
                return;
            }
            this.connectorRef = new WeakReference<>(connector);
            this.targetDirectory = targetDirectory;
            this.callback = callback;
            ArrayList<String> photoResNameList;
            // Names come from the resource in index order, so command i requests toPhotoName(i); a
            // count of 3 gives commands for indices 0, 1 and 2.
            final int count = this.photoSource.getPhotoCount();
            photoResNameList = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                photoResNameList.add(this.photoSource.toPhotoName(i));
            }
            int photoResCount = photoResNameList.size();
            this.requests = new ArrayList<>();
            for (int i = 0; i < photoResCount; ++i) {
                this.requests.add(new GetOnePictureCommand(
                        this.photoSource.getDirectory(), photoResNameList.get(i)));
            }
        }

        public void startDownload() {
            if (this.requests == null || this.requests.size() <= 0) {
                return;
            }

            // Resets the counter so the chain starts from command 0.
            this.completedCount = 0;
            this.downloadPhotoAt(this.completedCount);
        }

        @Override
        public void onTimeout(String key) {
            // Reports only when the constructor got far enough to store the callback; a timeout
            // does not send the next command.
            if (this.callback != null) {
                HZCameraEvent event = CameraUtils.toCameraEvent(key);
                this.callback.onTimeout(event);
                Log.e("BatchPhotoDownloader", "Download photo " + this.photoSource.getDirectory() +
                        " time out.");
            }
        }

        private void downloadPhotoAt(int index) {
            if (this.connectorRef == null) { return; }
            DeviceConnector connector = this.connectorRef.get();
            if (connector == null) { return; }
            connector.sendCommand(this.requests.get(index), this);
        }

        @Override
        public boolean handleResponse(Protocol.Incoming inmsg) {

            Response2 msg = (Response2) inmsg;
            HZCameraEvent event = CameraUtils.toCameraEvent(msg.getMessageName());
            // Type 6 carries file data.
            if (msg.getType() == 6) {
                FileResponse fileMsg = (FileResponse) msg;
                final String checksum = fileMsg.checksum;
                // parseIndex turns the reply's checksum into the photo index, which maps back to
                // the local file name; the file goes under targetDirectory, then the reply's
                // fileName, then that name.
                int index = this.photoSource.parseIndex(fileMsg.checksum);
                String photoFileName = this.photoSource.toFileName(index);
                String filePath = PhotoPathHelper.buildPhotoPath(
                        this.targetDirectory, fileMsg.fileName, photoFileName);
                // Counted before saving, so a failed save still moves the chain on rather than
                // retrying.
                ++this.completedCount;
                if (!HZFileTool.saveFileWithBytesD(fileMsg.fileData, filePath)) {
                    this.allSucceeded = false;
                    Log.w("BatchPhotoDownloader", "Save photo " + checksum + " failed.");
                }
                // With 3 commands, replies one and two bring completedCount to 1 and 2 and send
                // commands 1 and 2; the third makes it 3 and triggers the single final report.
                if (this.completedCount == this.requests.size()) {
                    if (this.callback != null) {
                        if (this.allSucceeded) {
                            this.callback.onSucceed(event);
                        }
                        else {
                            Log.e("BatchPhotoDownloader", "Download photo failed.");
                            this.callback.onFailed(event, HZILocalErrorCode.kSaveFileFailed);
                        }
                    }
                } else {
                    this.downloadPhotoAt(this.completedCount);
                }
            }
            // Every response is reported as handled, including non-file types, which leave the
            // count unchanged.
            return true;
        }
    }
}
