/*
 * Stitches the source photos in one folder into a panorama, on the processor's worker, using the
 * StitchManager and aux table path shared through HZPhotoProcessor. After validating the folder
 * and initialising the stitch, the task publishes itself as currentStitchTask and runs a
 * ProgressThread next to the blocking stitchPicture call. It then stops and joins that thread,
 * releases the native stitch and reports the outcome through notifyEvent. Native resources are
 * released on every path after initStitch.
 */
package com.velvilix.camera.photoprocessor;

import com.velvilix.camera.basic.helper.tools.ProgressThread;

import java.io.File;

/**
 * Stitches the source photos of one folder with the current camera's tables into
 * "panorama.jpg" in that folder. Progress comes from the progress thread while the stitch runs;
 * then the result goes to the callback.
 */
class PhotoStitchTask implements Runnable {
    final HZPhotoProcessor processor;
    final String sourceDirectory;
    final HZPhotoProcessor.IProcessorStitchPhotoResult callback;

    PhotoStitchTask(HZPhotoProcessor processor,
                    String sourceDirectory,
                    HZPhotoProcessor.IProcessorStitchPhotoResult callback) {
        this.processor = processor;
        this.sourceDirectory = sourceDirectory;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null or missing folder fails before any native call, so nothing needs releasing.
        if (sourceDirectory == null || !new File(sourceDirectory).isDirectory()) {
            processor.notifyEvent(HZPhotoProcessor.EventType.kFailed, this,
                    HZIPhotoProcessorErrorCode.kErrorStitchSourceDirectoryInvalid, null, 0);
            return;
        }
        // auxTablePath is read when the task runs, not when it is queued, so a switchToDevice in
        // between changes which table is used. A nonzero init still releases the stitch before the
        // failure is reported.
        if (0 != processor.stitcher.initStitch(sourceDirectory, processor.auxTablePath)) {
            processor.stitcher.releaseStitch();
            processor.notifyEvent(HZPhotoProcessor.EventType.kFailed, this,
                    HZIPhotoProcessorErrorCode.kErrorPrepareStitchFailed, null, 0);
            return;
        }

        String panoramaPath = new File(sourceDirectory, "panorama.jpg").getAbsolutePath();
        processor.currentStitchTask = this;
        // The stitcher's progress is set to 0 before the progress thread starts; the stitcher is
        // also passed to stitchPicture as its progress receiver.
        processor.stitcher.onProgress(0);
        ProgressThread progressThread = new ProgressThread(processor.progressAdapter);
        progressThread.start();
        int result = processor.stitcher.stitchPicture(panoramaPath, true, processor.stitcher);
        // The thread reports 100 as it ends, before the result below.
        progressThread.stopProgress();
        // The interrupt wakes the thread if it is waiting, and join makes sure it has finished
        // before the stitch is released and the result is reported.
        progressThread.interrupt();
        try {
            progressThread.join();
        } catch (InterruptedException e) {
        }
        processor.stitcher.releaseStitch();
        processor.currentStitchTask = null;

        // Any nonzero native result becomes kErrorStitchFailed. On success the absolute path of
        // panorama.jpg is delivered.
        if (0 != result) {
            processor.notifyEvent(HZPhotoProcessor.EventType.kFailed, this,
                    HZIPhotoProcessorErrorCode.kErrorStitchFailed, null, 0);
        } else {
            processor.notifyEvent(HZPhotoProcessor.EventType.kSucceed, this, 0, panoramaPath, 100);
        }
    }
}
