/*
 * Prepares the camera SDK environment and tracks which camera's processing data is active. setup
 * must run first: it keeps the application context weakly, loads the native libraries and passes
 * total memory to the photo processor; most later methods return false or null, or do nothing,
 * once that context is gone. initCamera checks free space and starts processor setup, and progress
 * comes back through the IProcessorDelegate methods to one stored IInitProgressDelegate.
 * switchToCamera points the processor at a camera, stores its calibration version and lets
 * notifySwitchResult decide whether the camera needs initialising.
 */
package com.bralelor.camera.library.cameramanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.info.CameraInfoLoader;
import com.bralelor.camera.library.connection.ServerAddress;
import com.bralelor.camera.library.storage.VersionStore;
import com.bralelor.camera.library.jni.VersionInfo;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.photoprocessor.HZIPhotoProcessorErrorCode;
import com.velvilix.camera.photoprocessor.HZPhotoProcessor;

import java.io.File;
import java.lang.ref.WeakReference;

public class HZCameraEnv implements HZPhotoProcessor.IProcessorDelegate {
    /**
     * Reported by initCamera when free space is at or below CHECK_AVAILABLE_SPACE.
     */
    private static final int ERROR_SETUP_STORAGE_NOT_ENOUGH = 2003;

    /**
     * Null until setup runs; package-visible so the connector can reach the context too.
     */
    static WeakReference<Context> appContextRef = null;

    /**
     * Resets the stored current version to empty, so notifySwitchResult will ask for init again,
     * then removes the processor data under the app data path; returns false when setup has not
     * run or the context is gone.
     */
    public static boolean deleteCamera(String cameraName) {
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {
                VersionStore store = VersionStore.getInstance(ctx);
                store.setCurrentVersion(cameraName, "");
                String appDataPath = getAppDataPath();
                HZPhotoProcessor.sharedProcessor();
                HZPhotoProcessor.removeProcessorEnv(appDataPath, cameraName);
                return true;
            }
        }
        return false;
    }

    public static void setup(final Context context) {
        // ------------------------------------------------
        String sdkVersion = HZCameraEnv.version();
        Log.w("HZCameraEnv", "============> HZCameraSDK version: "+sdkVersion);
        // ------------------------------------------------
        if (context == null)
            throw new RuntimeException("Setup camera needs a context, but receive null input.");

        // Keeps the application context rather than the caller's, since it lives as long as the
        // process.
        HZCameraEnv.appContextRef = new WeakReference<>(context.getApplicationContext());

        System.loadLibrary("HZCamera");
        System.loadLibrary("HZ_StitchVR_CORE");

        // Passes the SDK version with an "A_" prefix, e.g. "A_3.1.1_73".
        VersionInfo.getInstance().getSdkVersion(String.format("A_%s", version()));

        HZCameraStateObserver.sharedObserver();

        // ------------------------------------------------
        // Notify the total available memory size.
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Example: totalMem 3,758,096,384 bytes gives 3.758, ×100 = 375.8, truncated to 375, so
        // 3.75 is passed.
        HZPhotoProcessor.setTotalAvailableMemSize(bytesToGb(memoryInfo.totalMem));
        // ------------------------------------------------
    }

    public static HZCameraEnv sharedEnv() {
        synchronized(HZCameraEnv.class) {
            if (sharedInstance == null)
                sharedInstance = new HZCameraEnv();
        }
        return sharedInstance;
    }

    public interface ISwitchCameraDelegate {
        void onNeedInitCamera(String cameraName, boolean canUpdate);
        void onSwitchToCameraSucceed(String cameraName);
        void onSwitchToCameraFailed(String cameraName);
    }

    public interface IInitProgressDelegate {
        void onInitStart();
        void onInitFailed(int errorCode);
        void onInitSucceed();
        void onInitProgress(int progress);
    }

    public void setAppVersionStr(final String appVersion) {
        VersionInfo.getInstance().getAppVersion(appVersion);
    }

    public static String version() {
        // Yields "3.1.1_73".
        return String.format("%s_%s", "3.1.1", "73");
    }

    /**
     * Does nothing, and never calls the callback, when setup has not run or the context is gone.
     */
    public void bindCameraNetwork( HZCameraNetwork.HZICameraBindNetworkCallback callback){
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {

                HZCameraNetwork.CameraNetworkBinder.getInstance(ctx).bindNetwork( callback );
            }
        }
    }
    public void unbindCameraNetwork( HZCameraNetwork.HZICameraUnbindNetworkCallback callback ){
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {

                HZCameraNetwork.CameraNetworkBinder.getInstance(ctx).unbindNetwork( callback  );
            }
        }

    }

    /**
     * Free space on the data partition is taken in decimal gigabytes truncated to two decimals and
     * must exceed 1.0, so 1.004 GB truncates to 1.0 and fails with 2003; a missing context counts
     * as zero space.
     */
    public void initCamera(IInitProgressDelegate initProgressDelegate) {
        Context context = appContextRef.get();
        float availableSize;
        if (context == null) {
            availableSize = 0.0f;
        } else {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            availableSize = bytesToGb(blockSize * availableBlocks);
        }

        if (availableSize > CHECK_AVAILABLE_SPACE) {

            // The delegate is stored before setup starts, because the processor callbacks read
            // this field, not the argument.
            setInitProgressDelegate( initProgressDelegate );

            HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
            // The processor's device id selects the latest stored version, which setupProcessor
            // then uses.
            String latestVersion = VersionStore.getInstance(context).getLatestVersion(processor.deviceId());

            processor.setCameraInfoLoader(new CameraInfoLoader());
            processor.setupProcessor(latestVersion, this);

        } else if (initProgressDelegate != null){
            initProgressDelegate.onInitFailed( ERROR_SETUP_STORAGE_NOT_ENOUGH );
        }
    }

    public void setInitProgressDelegate(IInitProgressDelegate delegate) {
        initProgressDelegate = delegate;
    }

    /**
     * Defaults to no purple-edge removal.
     */
    public void switchToCamera(String cameraId, ISwitchCameraDelegate delegate) {
        switchToCamera(cameraId, delegate, false);
    }

    public void switchToCamera(String cameraId, ISwitchCameraDelegate delegate, boolean needEdgeProtect) {
        // A null or empty id fails at once, without touching the processor or the configure cache.
        if (TextUtils.isEmpty(cameraId)) {
            if (delegate != null)
                delegate.onSwitchToCameraFailed(cameraId);
            return;
        }

        // The processor switches device before the version lookup, whatever that lookup later
        // yields.
        HZPhotoProcessor.switchToDevice(getAppDataPath(), cameraId).needRemovePurpleEdge(needEdgeProtect);
        // Uses the cached calibration version if present. Otherwise the version is requested from
        // the firmware, and the result arrives later through EnvSwitchCallback.
        String availableConfigVersion = HZCameraConfigure.sharedConfigure().getCalibrationTableVersion();
        if (!TextUtils.isEmpty(availableConfigVersion)) {
            storeLatestVersion(cameraId, availableConfigVersion);
            notifySwitchResult(cameraId, delegate);
        } else {
            HZCameraConfigure.sharedConfigure().requestCalibrationTableVersion(new EnvSwitchCallback(this, cameraId, delegate));
        }
    }


    @Override
    public void onProcessorSetupAlreadyStart(String deviceId) {
        if (this.initProgressDelegate != null)
            this.initProgressDelegate.onInitFailed(HZIPhotoProcessorErrorCode.kErrorCameraSetupOnGoing);
        this.initProgressDelegate = null;

    }

    @Override
    public void onProcessorSetupFailed(String deviceId, int erroCode) {
        if (this.initProgressDelegate != null)
            this.initProgressDelegate.onInitFailed(erroCode);
        this.initProgressDelegate = null;

    }

    @Override
    public void onProcessorSetupProgress(String deviceId, int progress) {
        if (this.initProgressDelegate != null)
            this.initProgressDelegate.onInitProgress(progress);
    }

    @Override
    public void onProcessorSetupStart(String deviceId) {
        if (this.initProgressDelegate != null)
            this.initProgressDelegate.onInitStart();

    }

    @Override
    public void onProcessorSetupSucceed(String deviceId, String version) {

        if (appContextRef != null) {
            Context context = appContextRef.get();
            if (context != null) {
                VersionStore.getInstance(context).setCurrentVersion(deviceId, version);
            }
        }

        if (this.initProgressDelegate != null)
            this.initProgressDelegate.onInitSucceed();

        this.initProgressDelegate=null;
    }

    // ------------------------------------------------------------
    private static HZCameraEnv sharedInstance = null;

    /**
     * Holds the delegate for one init; success or failure sets it back to null.
     */
    private IInitProgressDelegate initProgressDelegate = null;

    /**
     * Empty versions are not stored, so an earlier latest version stays in place.
     */
    static void storeLatestVersion(String cameraId, String version) {
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {
                if (!TextUtils.isEmpty(version)) {
                    VersionStore.getInstance(ctx).setLatestVersion(cameraId, version);
                }
            }
        }
    }

    /**
     * Returns null when setup has not run or the context is gone.
     */
    private static String getAppDataPath() {
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {
                File dataDir = HZFileTool.getAppDataDirectory(ctx);
                return dataDir.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * A null or empty id fails before ServerAddress is asked.
     */
    private static boolean isValidCamera(final String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return false;

        return ServerAddress.getInstance().isSupportedDevice(deviceId);
    }

    /**
     * An empty current version means the camera was never set up, giving onNeedInitCamera(id,
     * false). Otherwise, a current version that differs from the latest gives onNeedInitCamera(id,
     * true), e.g. current "v1" and latest "v2". Equal versions, an unsupported id or a missing
     * context end in onSwitchToCameraSucceed.
     */
    static void notifySwitchResult(String cameraId, ISwitchCameraDelegate delegate) {

        boolean needInitCamera = false;
        // The current version field is missing. Need initCamera.
        if (appContextRef != null) {
            Context ctx = appContextRef.get();
            if (ctx != null) {
                if (isValidCamera(cameraId)) {
                    VersionStore store = VersionStore.getInstance(ctx);
                    needInitCamera = TextUtils.isEmpty(store.getCurrentVersion(cameraId));
                }
            }
        }

        if (needInitCamera) {
            // Notify : need init camera(current version info missing)
            if (delegate != null)
                delegate.onNeedInitCamera(cameraId, false);
        } else {
            needInitCamera = false;

            if (appContextRef != null) {
                Context ctx = appContextRef.get();
                if (ctx != null) {
                    if (isValidCamera(cameraId)) {
                        VersionStore store = VersionStore.getInstance(ctx);
                        // The first check ruled out an empty current version, so equals runs on a
                        // non-null string.
                        needInitCamera = !store.getCurrentVersion(cameraId).equals(store.getLatestVersion(cameraId));
                    }
                }
            }

            // Compare the available version info. Camera can be used  by the latest one
            if (needInitCamera) {
                if (delegate != null) {
                    delegate.onNeedInitCamera(cameraId, true);
                }
            } else {
                // Notify : succeed
                if (delegate != null)
                    delegate.onSwitchToCameraSucceed(cameraId);
            }
        }
    }

    private HZCameraEnv() { }

    /**
     * Decimal division keeps two truncated decimals: 2,345,678,901 bytes gives 2.3456…, ×100 =
     * 234.56…, cast to 234, giving 2.34.
     */
    private static float bytesToGb(long bytes) {
        return (int)((bytes / BYTES_1GB)*100)/100.0f;
    }

    /**
     * Decimal gigabyte (10^9 bytes), not 2^30.
     */
    private static final double BYTES_1GB = 1E9;
    /**
     * Threshold in the same truncated gigabytes that bytesToGb returns; initCamera needs strictly
     * more.
     */
    private static final float CHECK_AVAILABLE_SPACE = 1.0f;
}
