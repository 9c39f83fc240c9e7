/*
 * Runnable that stitches one preview frame at a given index on the processor's stitcher, then
 * reports either the stitched result or a prepare failure through the callback.
 */
package com.velvilix.camera.photoprocessor;

import android.util.Log;

class PreviewStitchTask implements Runnable {
    final HZPhotoProcessor processor;
    final int index;
    final HZPhotoProcessor.IProcessorStitchPreviewPhotoResult callback;
    final byte[] data;

    PreviewStitchTask(HZPhotoProcessor processor,
                      int index,
                      HZPhotoProcessor.IProcessorStitchPreviewPhotoResult callback,
                      byte[] data) {
        this.processor = processor;
        this.index = index;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        /// 拼接实时预览的照片
        if (0 == index) {
            // Only index 0 sets the preview black color, and it does so before the stitcher is
            // prepared.
            processor.stitcher.setPreviewBlackColor();
        }
        // 准备实时预览拼接器
        if (!processor.preparePreviewStitch()) {
            Log.e("HZPhotoProcessor", "Prepare preview stitch failed.");
            // A prepare failure reports 3002 and skips stitching.
            callback.onStitchPreviewPhotoFailed(HZIPhotoProcessorErrorCode.kErrorPreparePreviewStitchFailed);
            return;
        }

        byte[] dataStitched = processor.stitcher.previewStitch(data, index);
        // index must be valid for processor.previewInfos, which is read at the same position.
        callback.onPreviewPhotoStitched(dataStitched,
                index,
                processor.previewInfos[index]);
    }
}
