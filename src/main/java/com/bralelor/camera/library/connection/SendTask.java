/*
 * Sends one control command on the command executor. If the connection is down, it reports failure
 * to the callback. Otherwise it registers the callback with the router before writing the framed
 * bytes, then sleeps 80 ms before returning.
 */
package com.bralelor.camera.library.connection;

class SendTask implements Runnable {

    final DeviceConnector parent;
    final ControlCommand request;
    final DeviceConnector.RequestCallback callback;

    SendTask(DeviceConnector parent, ControlCommand request, DeviceConnector.RequestCallback callback) {
        this.parent = parent;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!this.parent.connection.isConnected()) {
            this.callback.onSendRequestFailed(request);
            return;
        }
        parent.router.addPending(this.request, this.callback);
        this.parent.connection.send(this.request.getData());
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
        }
    }
}
