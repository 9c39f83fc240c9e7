/*
 * Adapts the processor to ProgressThread's callback. Polled progress comes from the stitcher, or
 * is 0 when there is none, and each reported value is sent as a kProgress event for the
 * processor's current stitch task.
 */
package com.velvilix.camera.photoprocessor;

import com.velvilix.camera.basic.helper.tools.ProgressThread.ProgressCallback;

class ProcessorProgressAdapter implements ProgressCallback {
    final HZPhotoProcessor processor;

    ProcessorProgressAdapter(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int getProgress() {
        if (null != processor.stitcher) {
            return processor.stitcher.getProgress();
        } else {
            return 0;
        }
    }

    @Override
    public void onProgress(int progress) {
        processor.notifyEvent(HZPhotoProcessor.EventType.kProgress,
                processor.currentStitchTask,
                0,
                null,
                progress);
    }
}
