/*
 * Callback for an integer progress value; StitchManager implements it to record stitching
 * progress.
 */
package com.bralelor.camera.library.jni;

public interface ProgressListener {
	void onProgress(int progress);
}
