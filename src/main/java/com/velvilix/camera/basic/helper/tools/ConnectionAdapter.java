/*
 * Keeps a fixed reference to a Connection and acts as that connection's input-observer owner.
 */
package com.velvilix.camera.basic.helper.tools;

class ConnectionAdapter implements Connection.InStreamObserver.InputObserverOwner {

    final Connection owner;

    ConnectionAdapter(Connection conn) {
        owner = conn;
    }

}
