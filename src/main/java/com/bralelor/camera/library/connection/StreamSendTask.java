/*
 * Streams a StreamCommand over the parent connector's connection. When the link is down, it
 * reports the failure to the callback and stops. Otherwise it registers the request with the
 * router and then sends the stream.
 */
package com.bralelor.camera.library.connection;

class StreamSendTask implements Runnable {

    final DeviceConnector parent;
    final StreamCommand request;
    final DeviceConnector.ConnectionCallback callback;

    StreamSendTask(DeviceConnector parent, StreamCommand request, DeviceConnector.ConnectionCallback callback) {
        this.parent = parent;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When not connected, the request never reaches the router, so onSendRequestFailed is its
        // only report.
        if (!parent.connection.isConnected()) {
            callback.onSendRequestFailed(request);
            return;
        }
        // This is registered before the send so that the router already holds the request when its
        // reply arrives.
        parent.router.addPending(request, callback);
        // The stream holds the framing too, so progress counts every byte on the wire.
        parent.connection.sendStream(request.getStream(), request.getTransferSize(), callback);
    }
}
