/*
 * Runnable that color-corrects one preview frame through the processor's stitcher, reports it with
 * the processor's current logo coordinates, then decrements the processor's pending-calibration
 * count.
 */
package com.velvilix.camera.photoprocessor;

class CalibrationTask implements Runnable {
    final HZPhotoProcessor processor;
    final byte[] data;
    final HZPhotoProcessor.IProcessorCalibrationResult callback;

    CalibrationTask(HZPhotoProcessor processor,
                    byte[] data,
                    HZPhotoProcessor.IProcessorCalibrationResult callback) {
        this.processor = processor;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] colorCorrectedData = processor.stitcher.correctPreview(data);

        callback.onPreviewCalibrated(colorCorrectedData,
                processor.logoPosition.x,
                processor.logoPosition.y);
        // The count drops only after the callback returns, so the task still counts as pending
        // while the callback runs.
        --processor.pendingCalibrationCount;
    }
}
