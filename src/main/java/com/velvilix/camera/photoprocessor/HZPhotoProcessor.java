/*
 * Runs image work for one camera at a time on a single shared instance. switchToDevice points it
 * at a camera's folders; setupProcessor fetches a calibration table through the injected loader
 * and queues its unpacking; calibratePreview and genPanoramaPhoto queue frame calibration and
 * panorama stitching on the same executor. Setup results go to one delegate, held until
 * notifyUnpackState ends the setup, while each stitch task reports through notifyEvent to its own
 * callback. All jobs share one StitchManager and the folder fields that switchToDevice sets, so
 * switchToDevice must run before any job, and setCameraInfoLoader must run before setupProcessor.
 */
package com.velvilix.camera.photoprocessor;

import android.graphics.Point;
import android.text.TextUtils;

import com.bralelor.camera.library.jni.ProgressListener;
import com.bralelor.camera.library.jni.StitchManager;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.basic.helper.tools.ThreadExecutor;
import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * Image processing of the current camera: unpacks its calibration table (setup), stitches the
 * source photos of a folder into a panorama and calibrates preview frames. Every job runs in turn on
 * one worker thread; results come back on it.
 */
public class HZPhotoProcessor {

    /**
     * Setup callbacks. AlreadyStart fires when a setup is running, Failed on an empty camera id,
     * an empty version or a loader error, Progress comes from the native unpack, and Start and
     * Succeed come through notifyUnpackState.
     */
    public interface IProcessorDelegate {
        void onProcessorSetupAlreadyStart(String deviceId);
        void onProcessorSetupFailed(String deviceId, int errorCode);
        void onProcessorSetupProgress(String deviceId, int progress);
        void onProcessorSetupStart(String deviceId);
        void onProcessorSetupSucceed(String deviceId, String version);
    }

    public interface IProcessorCalibrationResult {
        void onPreviewCalibrated(byte[] data, int logoX, int logoY);
    }

    /**
     * Called only through notifyEvent, on the task's own callback.
     */
    public interface IProcessorStitchPhotoResult {
        void onStitchSucceed(String pathAndNameOfPanoramaPhoto);
        void onStitchProgress(int progress);
        void onStitchFailed(int errorCode);
    }

    public interface IProcessorStitchPreviewPhotoResult {
        void onStitchPreviewPhotoFailed(int errorCode);
        void onPreviewPhotoStitched(byte[] data, int index, int width);
    }

    /**
     * kStart leaves the setup running; kSucceed and kFailed end it and release the delegate.
     */
    enum UnpackState {
        kStart, kSucceed, kFailed
    }

    /**
     * The value names the table file: k2000 gives appendPath(dir, "chart_2000").
     */
    enum ChartResolution {
        k8000(8000), k2000(2000);

        private final int value;

        ChartResolution(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    enum EventType {
        kProgress, kSucceed, kFailed
    }

    private static HZPhotoProcessor sharedInstance = null;
    private static float totalAvailableMemSize = 0;

    /**
     * The instance is created at most once, under the class lock.
     */
    public static HZPhotoProcessor sharedProcessor() {
        synchronized (HZPhotoProcessor.class) {
            if (sharedInstance == null)
                sharedInstance = new HZPhotoProcessor();
        }
        return sharedInstance;
    }

    /**
     * Deletes the tables of one camera.
     */
    public static void removeProcessorEnv(String appDataPath, String cameraName) {
        // This is the same appDataPath/cameraName folder that switchToDevice uses as outputDir, so
        // it holds both the source folder and the tables.
        HZFileTool.deleteDirectory(HZFileTool.appendPath(appDataPath, cameraName));
    }

    public static void setTotalAvailableMemSize(float sizeGB) {
        totalAvailableMemSize = sizeGB;
    }

    /**
     * Makes cameraId the current camera: its tables live in appDataPath/cameraId.
     */
    public static HZPhotoProcessor switchToDevice(String appDataPath, String cameraId) {
        HZPhotoProcessor processor = sharedProcessor();
        processor.deviceId = cameraId;
        // With appDataPath "/data" and cameraId "C1", outputDir is appendPath("/data", "C1"),
        // sourceDir is that path plus "source", and auxTablePath is that path plus "chart_aux".
        processor.outputDir = HZFileTool.appendPath(appDataPath, cameraId);
        processor.sourceDir = HZFileTool.appendPath(processor.outputDir, "source");
        processor.auxTablePath = HZFileTool.appendPath(processor.outputDir, "chart_aux");
        // Clearing the cached preview state makes calibratePreview and preparePreviewStitch
        // initialise again from the new camera's chart_2000 table. settingUp is not reset here.
        processor.correctPreviewSize = null;
        processor.previewInfos = null;
        return processor;
    }

    public void needRemovePurpleEdge(boolean remove) {
        removePurpleEdge = remove;
    }

    public String deviceId() {
        return deviceId;
    }

    public void setCameraInfoLoader(HZICameraInfoLoader loader) {
        cameraInfoLoader = loader;
    }

    /**
     * Downloads the calibration table of the current camera in the given version and unpacks it.
     */
    public void setupProcessor(String version, IProcessorDelegate delegate) {
        // Only one setup runs at a time. A second call is refused and keeps the first call's
        // delegate.
        if (settingUp) {
            delegate.onProcessorSetupAlreadyStart(deviceId);
            return;
        }
        // deviceId is empty until switchToDevice has set it.
        if (TextUtils.isEmpty(deviceId)) {
            delegate.onProcessorSetupFailed(deviceId, HZIPhotoProcessorErrorCode.kErrorSetupCameraWithInvalidSequence);
            return;
        }
        if (TextUtils.isEmpty(version)) {
            delegate.onProcessorSetupFailed(deviceId, HZIPhotoProcessorErrorCode.kErrorSetupCameraWithInvalidVersion);
            return;
        }
        settingUp = true;
        setupDelegate = delegate;
        // The id is captured here, so every progress and result callback names the camera that
        // started this setup, even if switchToDevice changes deviceId meanwhile.
        calibrationId = deviceId;
        calibrationInfo = version;
        // The source folder must exist before the loader writes the table into it.
        HZFileTool.createDirectory(sourceDir);
        // The loader saves the table into the folder given as the camera type.
        cameraInfoLoader.loadCameraInfo(version, sourceDir, new HZICameraInfoLoader.LoadedCallback() {
            @Override
            public void onLoadCameraInfoSucceed(String fileName, String result) {
                // Queues the unpack on the executor, behind any job already waiting there.
                executor.execute(new CalibrationUnpackTask(HZPhotoProcessor.this));
            }

            @Override
            public void onLoadCameraInfoFailed(String fileName, int errorCode) {
                // A load failure ends the setup at once: the flag and the delegate are cleared and
                // the loader's error code is reported.
                notifyUnpackState(UnpackState.kFailed, calibrationId, errorCode, null, 0);
            }
        });
    }

    /**
     * Frames that arrive while one is being calibrated are dropped.
     */
    public void calibratePreview(byte[] data, IProcessorCalibrationResult callback) {
        // The counter is raised below before each frame is queued. While it is above zero, a new
        // frame returns with no callback.
        if (pendingCalibrationCount > 0)
            return;
        // The preview size is computed lazily from chart_2000 and cached. If initialisation yields
        // null, the frame is dropped and the next frame tries again.
        if (correctPreviewSize == null)
            correctPreviewSize = stitcher.initCorrectPreview(buildTablePath(outputDir, ChartResolution.k2000));
        if (correctPreviewSize == null)
            return;
        ++pendingCalibrationCount;
        executor.execute(new CalibrationTask(this, data, callback));
    }

    /**
     * Stitches the source photos of sourceDirectory into one panorama in that folder.
     */
    public void genPanoramaPhoto(String sourceDirectory, IProcessorStitchPhotoResult callback) {
        // No checks are made here; PhotoStitchTask validates the folder when it runs on the
        // worker.
        executor.execute(new PhotoStitchTask(this, sourceDirectory, callback));
    }

    // ------------------------------------------------------------
    final StitchManager stitcher = StitchManager.getInstance();
    /**
     * This is the same StitchManager as stitcher, under a second name; endUnpack clears the
     * progress callback through it.
     */
    final StitchManager chartUnpacker = stitcher;
    final Point logoPosition = new Point();
    /**
     * setupProcessor, calibratePreview and genPanoramaPhoto all queue their jobs on this one
     * executor.
     */
    final ThreadExecutor executor = new ThreadExecutor("HZPhotoProcessor");
    /**
     * PhotoStitchTask hands this adapter to its ProgressThread.
     */
    final ProcessorProgressAdapter progressAdapter = new ProcessorProgressAdapter(this);

    /**
     * These fields are package-private so the tasks in this package can read and write them.
     */
    int pendingCalibrationCount = 0;
    String calibrationId;
    String calibrationInfo;
    String outputDir;
    String sourceDir;
    String auxTablePath;
    int[] previewInfos;
    /**
     * PhotoStitchTask sets this to itself for the length of a stitch and back to null afterwards.
     */
    PhotoStitchTask currentStitchTask;

    private String deviceId;
    private boolean removePurpleEdge = false;
    private HZICameraInfoLoader cameraInfoLoader;
    private IProcessorDelegate setupDelegate;
    private boolean settingUp = false;
    private StitchManager.ImageSize correctPreviewSize;

    private HZPhotoProcessor() { }

    String buildTablePath(String dir, ChartResolution resolution) {
        return HZFileTool.appendPath(dir, "chart_" + resolution.getValue());
    }

    /**
     * The native preview-stitch init runs only until it has returned 0 once. After a nonzero
     * result previewInfos stays null, the next call tries again, and the return value says whether
     * the widths are available.
     */
    boolean preparePreviewStitch() {
        if (previewInfos == null && 0 == stitcher.initStitchPreview(buildTablePath(outputDir, ChartResolution.k2000)))
            previewInfos = stitcher.getPreviewStitchWidths();
        return previewInfos != null;
    }

    /**
     * The native unpack reports its progress while it runs.
     */
    void beginUnpack() {
        // The listener reads setupDelegate on every progress call. That field is set only between
        // an accepted setupProcessor and the final notifyUnpackState.
        CommonJNIInterface.setUnpackProgressCallback(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                setupDelegate.onProcessorSetupProgress(calibrationId, progress);
            }
        });
    }

    void endUnpack() {
        chartUnpacker.clearProgressCallback();
    }

    /**
     * The delegate is copied before the fields are cleared, so the final callback still reaches
     * it. Because settingUp is cleared before that callback, the delegate may start a new setup
     * from inside it.
     */
    void notifyUnpackState(UnpackState state, String id, int errorCode, String version, int progress) {
        IProcessorDelegate delegate = setupDelegate;
        if (state == UnpackState.kStart) {
            delegate.onProcessorSetupStart(id);
            return;
        }
        settingUp = false;
        setupDelegate = null;
        if (state == UnpackState.kSucceed) {
            delegate.onProcessorSetupSucceed(id, version);
        } else {
            delegate.onProcessorSetupFailed(id, errorCode);
        }
    }

    /**
     * A success result must be the panorama path String. The progress argument is used only for
     * kProgress.
     */
    void notifyEvent(EventType type, PhotoStitchTask task, int errorCode, Object result, int progress) {
        if (type == EventType.kProgress) {
            task.callback.onStitchProgress(progress);
        } else if (type == EventType.kSucceed) {
            task.callback.onStitchSucceed((String) result);
        } else {
            task.callback.onStitchFailed(errorCode);
        }
    }
}
