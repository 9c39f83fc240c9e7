/*
 * A single shared entry point that owns the device connection and the command router. Every
 * connect, disconnect and send runs as a task on one of two named ThreadExecutors, one for the
 * connection and one for commands. The notify methods report connection events to the listener.
 * Each disconnect variant first queues a reset of pending commands. Command sends register their
 * callback with the router, whose responses reach those callbacks or the default callback.
 */
package com.bralelor.camera.library.connection;

import com.velvilix.camera.basic.helper.tools.Connection;
import com.velvilix.camera.basic.helper.tools.ThreadExecutor;

import java.net.InetSocketAddress;

public class DeviceConnector implements Connection.ConnectionListener {

    private ConnectionListener listener;
    /**
     * Package-visible so the task classes can reach the connection and the router.
     */
    Connection connection;
    CommandRouter router;
    private ThreadExecutor commandExecutor;
    private ThreadExecutor connectionExecutor;

    private static DeviceConnector instance;

    /**
     * Creates the instance on the first call, and later calls return it, so every caller shares
     * one connection and one pending map.
     */
    public static DeviceConnector getInstance() {
        synchronized (DeviceConnector.class) {
            if (instance == null) {
                instance = new DeviceConnector();
            }
        }
        return instance;
    }

    // Queues a task on the command executor that resets the pending commands.
    private void resetPendingCommands() {
        if (commandExecutor != null) {
            ResetCommandTask task = new ResetCommandTask(this);
            commandExecutor.execute(task);
        }
    }

    /**
     * Replaces the executor when it is missing or no longer active, so work submitted after a
     * previous executor stopped still gets a running thread.
     */
    private synchronized void ensureConnectionExecutor() {
        if (connectionExecutor != null) {
            if (!connectionExecutor.isActive()) {
                connectionExecutor = null;
            }
        }
        if (connectionExecutor == null) {
            connectionExecutor = new ThreadExecutor("HZConnection");
        }
    }

    private synchronized void ensureCommandExecutor() {
        if (commandExecutor != null) {
            if (!commandExecutor.isActive()) {
                commandExecutor = null;
            }
        }
        if (commandExecutor == null) {
            commandExecutor = new ThreadExecutor("HZCommand");
        }
    }

    /**
     * Private, so getInstance is the only way to create it.
     */
    private DeviceConnector() {
        this.connection = new Connection(this);
        this.router = new CommandRouter();
        this.ensureConnectionExecutor();
        this.ensureCommandExecutor();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * The reset runs later on the command executor, while the listener is told right away.
     */
    public void notifyDisconnected() {
        resetPendingCommands();
        if (listener != null) {
            listener.onDeviceDisconnected();
        }
    }

    public void notifyDisconnectedByNoKeepAlive() {
        resetPendingCommands();
        if (listener != null) {
            listener.onDeviceDisconnectedByNoKeepAlivePacketReceived();
        }
    }

    public void notifyDisconnectedByRemote() {
        resetPendingCommands();
        if (this.listener != null) {
            listener.onDeviceDisconnectedByRemoteDevice();
        }
    }

    public void notifyDisconnectedUnexpected() {
        resetPendingCommands();
        if (this.listener != null) {
            listener.onDeviceDisconnectedUnexpected();
        }
    }

    public void setDefaultCallback(RequestCallback defaultCallback) {
        router.setDefaultCallback(defaultCallback);
    }

    public void notifyConnectFailed() {
        if (listener != null) {
            listener.onDeviceConnectFailed();
        }
    }

    /**
     * The executors are rebuilt first, since they may have stopped after a disconnect. The
     * listener is told only when the connection reports itself connected.
     */
    public void notifyConnected() {
        this.ensureConnectionExecutor();
        this.ensureCommandExecutor();

        if (this.listener != null) {
            boolean isConnected;
            if (this.connection != null) {
                isConnected = this.connection.isConnected();
            } else {
                isConnected = false;
            }
            if (isConnected) {
                listener.onDeviceConnected();
            }
        }
    }

    /**
     * Runs on the connection executor instead of the caller's thread.
     */
    public void connect(InetSocketAddress address) {
        Runnable run = new ConnectTask(this, address);
        connectionExecutor.execute(run);
    }

    public void disconnect() {
        Runnable run = new DisconnectTask(this);
        connectionExecutor.execute(run);
    }

    /**
     * A null command is ignored without any callback; otherwise the send happens on the command
     * executor.
     */
    public void sendCommand(ControlCommand command, RequestCallback callback) {
        if (command == null) {
            return;
        }
        SendTask task = new SendTask(this, command, callback);
        commandExecutor.execute(task);
    }

    /**
     * Stream commands share the command executor with control commands.
     */
    public void sendStreamCommand(StreamCommand command, final ConnectionCallback callback) {
        if (command == null) {
            return;
        }
        final StreamSendTask task = new StreamSendTask(this, command, callback);
        commandExecutor.execute(task);
    }

    /**
     * The bytes are handed to a task without framing and without a callback.
     */
    public void sendBytes(byte[] bytes) {
        Runnable task = new RawSendTask(this, bytes);
        commandExecutor.execute(task);
    }

    public interface ConnectionListener {
        void onDeviceConnected();

        void onDeviceDisconnected();

        void onDeviceDisconnectedUnexpected();

        void onDeviceDisconnectedByRemoteDevice();

        void onDeviceDisconnectedByNoKeepAlivePacketReceived();

        void onDeviceConnectFailed();
    }

    /**
     * Returning true from onRespond ends the request. The router times a request out when the
     * current time minus getTimestamp exceeds getTimeoutInterval, both in milliseconds.
     */
    public interface RequestCallback {

        boolean onRespond(Protocol.Incoming data);

        void onSendRequestFailed(Protocol.Outgoing request);

        void onTimeout(String key);

        long getTimestamp();

        void updateTimestamp();

        int getTimeoutInterval();
    }

    public interface ConnectionCallback extends RequestCallback, Connection.ProgressCallback {
    }

    /**
     * Gives a 30-second timeout, measured from creation or from the last response, and ignores
     * timeouts unless a subclass overrides onTimeout.
     */
    public static abstract class TimedCallback implements RequestCallback {
        private long timestamp = System.currentTimeMillis();

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public void updateTimestamp() {
            timestamp = System.currentTimeMillis();
        }

        @Override
        public int getTimeoutInterval() {
            return 30000;
        }

        @Override
        public void onTimeout(String key) {

        }
    }
}
