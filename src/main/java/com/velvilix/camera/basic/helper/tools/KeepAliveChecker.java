package com.velvilix.camera.basic.helper.tools;

import android.util.Log;

class KeepAliveChecker implements Connection.KeepAliveThread.KeepAliveOwner {

    final Connection owner;

    KeepAliveChecker(Connection conn) {
        owner = conn;
    }

    @Override
    public void checkTimeout() {
        String valueString;
        owner.lastSendTime = System.currentTimeMillis();
        valueString = owner.logTag;
        long sinceLastReceive = System.currentTimeMillis() - owner.lastReceiveTime;
        long timeoutValue = Connection.KeepAliveThread.idleTimeoutMillis;
        if (owner.lastReceiveTime > 0 && sinceLastReceive >= timeoutValue) {
            Log.w(owner.logTag, "Connection timeout.");
            owner.closeConnection(Connection.CloseReason.kCloseByNoKeepAlivePacketReceived, true);
            owner.connectWithRetry(owner.retryPolicy.address, owner.retryPolicy.timeout, true, true);
        }
    }

}
