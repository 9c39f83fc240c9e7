/*
 * Checks a Connection for keep-alive silence; on timeout it closes the connection and reconnects
 * with its retry policy's address and timeout.
 */
package com.velvilix.camera.basic.helper.tools;

import android.util.Log;

class KeepAliveChecker implements Connection.KeepAliveThread.KeepAliveOwner {

    final Connection owner;

    KeepAliveChecker(Connection conn) {
        owner = conn;
    }

    /**
     * Stamps the send time on every call. A connection whose lastReceiveTime is still 0 never
     * times out here, and the close always happens before the reconnect.
     */
    @Override
    public void checkTimeout() {
        owner.lastSendTime = System.currentTimeMillis();
        long sinceLastReceive = System.currentTimeMillis() - owner.lastReceiveTime;
        if (owner.lastReceiveTime > 0 && sinceLastReceive >= Connection.KeepAliveThread.idleTimeoutMillis) {
            Log.w(owner.logTag, "Connection timeout.");
            owner.closeConnection(Connection.CloseReason.kCloseByNoKeepAlivePacketReceived, true);
            owner.connectWithRetry(owner.retryPolicy.address, owner.retryPolicy.timeout, true, true);
        }
    }

}
