package com.bralelor.camera.library.connection;

import java.net.InetSocketAddress;

class ConnectTask implements Runnable {

    final DeviceConnector parent;
    final InetSocketAddress address;

    ConnectTask(DeviceConnector parent, InetSocketAddress address) {
        this.parent = parent;
        this.address = address;
    }

    @Override
    public void run() {
        // With retry the connection runs its keep-alive thread and reconnects once on idle.
        parent.connection.connect(address, 5000, true);
    }
}
