package com.velvilix.camera.basic.helper.tools;

class ConnectionAdapter implements Connection.ReceiveHandler.ReceiveListener {

    final Connection owner;

    ConnectionAdapter(Connection conn) {
        owner = conn;
    }

}
