/*
 * Unpacks calibration tables for a photo processor on whatever thread runs it. It reports a start
 * state and brackets the work with beginUnpack and endUnpack. It then writes the 8000 table from
 * the source folder, derives the 2000 table from that file, and reports success or failure.
 */
package com.velvilix.camera.photoprocessor;

import com.velvilix.camera.basic.helper.tools.HZFileTool;

class CalibrationUnpackTask implements Runnable {

    final HZPhotoProcessor processor;

    CalibrationUnpackTask(HZPhotoProcessor photoProcessor) {
        this.processor = photoProcessor;
    }

    @Override
    public void run() {
        this.processor.notifyUnpackState(HZPhotoProcessor.UnpackState.kStart, this.processor.calibrationId, 0, null, 0);
        this.processor.beginUnpack();
        String chart8000Path = processor.buildTablePath(this.processor.outputDir, HZPhotoProcessor.ChartResolution.k8000);
        String chart2000Path = processor.buildTablePath(this.processor.outputDir, HZPhotoProcessor.ChartResolution.k2000);
        // The second step runs only if the first returned 0, because it reads the 8000 table the
        // first step writes. A non-zero result from either step leads to the failure path.
        if (this.processor.chartUnpacker.generateChart8k2k(processor.sourceDir, chart8000Path, this.processor.auxTablePath, 500, 676, 2000) == 0
                && this.processor.chartUnpacker.generateChart2k3k(chart8000Path, chart2000Path, HZPhotoProcessor.ChartResolution.k2000.getValue()) == 0) {
            this.processor.endUnpack();
            this.processor.notifyUnpackState(HZPhotoProcessor.UnpackState.kSucceed, this.processor.calibrationId, 0, this.processor.calibrationInfo, 0);
            // Raw source files are deleted only after success has been reported; on failure they
            // are kept.
            HZFileTool.deleteFileWithExt(processor.sourceDir, ".raw");
            return;
        }
        this.processor.endUnpack();
        this.processor.notifyUnpackState(HZPhotoProcessor.UnpackState.kFailed, this.processor.calibrationId, HZIPhotoProcessorErrorCode.kErrorSaveFileFailed, null, 0);
    }
}
