/*
 * Runnable that reads the current RTSP URL from ServerAddress when it runs, not when it is
 * created, and hands it to the renderer's native stream reader.
 */
package com.bralelor.camera.library.previewer;

import com.bralelor.camera.library.connection.ServerAddress;

class ReadStreamTask implements Runnable {

    final HZGLFrameRenderer renderer;

    ReadStreamTask(HZGLFrameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        String url = ServerAddress.getInstance().toRtspUrl();
        this.renderer.nativeStartReadStream(url);
    }
}
