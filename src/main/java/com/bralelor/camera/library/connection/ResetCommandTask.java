package com.bralelor.camera.library.connection;

/**
 * After the link drops, fails every pending request (type 0 reply) and forgets it.
 */
class ResetCommandTask implements Runnable {

    final DeviceConnector parent;

    ResetCommandTask(DeviceConnector parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.router.broadcastDisconnect();
    }
}
