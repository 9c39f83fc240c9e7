package com.bralelor.camera.library.connection;

/**
 * Hands bytes the socket received to the router, on the command thread.
 */
class RawSendTask implements Runnable {

    final DeviceConnector parent;
    final byte[] bytes;

    RawSendTask(DeviceConnector parent, byte[] bytes) {
        this.parent = parent;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        parent.router.processIncoming(bytes);
    }
}
