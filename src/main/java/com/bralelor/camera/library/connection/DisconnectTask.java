/*
 * Closes the parent connector's connection when run, reading parent.connection at run time rather
 * than at construction.
 */
package com.bralelor.camera.library.connection;

class DisconnectTask implements Runnable {

    final DeviceConnector parent;

    DisconnectTask(DeviceConnector parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.connection.disconnect();
    }
}
