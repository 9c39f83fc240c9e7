/*
 * Manages one TCP socket to a device. connect opens it and starts an input observer thread that
 * passes every chunk it reads to the listener. With retry set, a keep-alive thread also writes a
 * fixed packet whenever nothing has been sent for over a second. send, sendStream and the
 * keep-alive thread share one output stream and write through writeBytes. closeConnection closes
 * the streams, the socket and both threads, then tells the listener the CloseReason through a
 * DeviceConnector notification. Each close or failed connect leaves a fresh unconnected socket, so
 * the same object can connect again.
 */
package com.velvilix.camera.basic.helper.tools;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.handler.FileTransferHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class Connection {
    String logTag = "HZConnector";
    /**
     * Wall-clock milliseconds of the last successful write by send or sendStream, 0 when none. The
     * keep-alive thread reads it to decide whether to skip its packet, and keep-alive writes never
     * update it.
     */
    long lastSendTime;
    /**
     * Wall-clock milliseconds of the last chunk read by the input observer. It is set to now on
     * connect and zeroed on close.
     */
    long lastReceiveTime;
    /**
     * Replaced with a new unconnected socket after every failed connect and every close, because a
     * closed Socket cannot be connected again.
     */
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private InStreamObserver inputObserver;
    /**
     * Makes connectWithRetry refuse a second connect and closeConnection ignore a second close, so
     * each connection is set up and torn down once.
     */
    private boolean connected = false;
    /**
     * Used only as the monitor for send and sendStream; reassigning it would split their locking.
     * Each connection has its own, so a long sendStream blocks no other connection.
     */
    private final Object writable = new Object();
    /**
     * The observer and keep-alive threads hold these owners only through weak references, so these
     * fields are what keep the owners reachable while the connection exists.
     */
    private InStreamObserver.InputObserverOwner inputCallback = new ConnectionAdapter(this);
    private KeepAliveThread keepAliveThread;
    private KeepAliveThread.KeepAliveOwner keepAliveOwner = new KeepAliveChecker(this);
    /**
     * Must be a DeviceConnector, since every notification casts the listener to that type.
     */
    private ConnectionListener connectionListener;

    public interface ConnectionListener {

    }

    public interface ProgressCallback {

    }

    /**
     * closeConnection maps each value to exactly one listener notification.
     */
    enum CloseReason {
        kNormal,
        kExceptionOccurs,
        kCloseByRemoteServer,
        kCloseByNoKeepAlivePacketReceived
    }

    public Connection(ConnectionListener listener) {
        socket = createSocket();
        resetTimestamps();
        connectionListener = listener;
    }

    /**
     * Reads the live socket, not the connected flag. Once closed it reports false, because
     * closeConnection swaps in a new unconnected socket.
     */
    public synchronized boolean isConnected() {
        return socket.isConnected();
    }

    private Socket createSocket() {
        return new Socket();
    }

    private void resetTimestamps() {
        lastReceiveTime = 0;
        lastSendTime = 0;
    }

    /**
     * Called under this object's lock after connected is set. The stream it fetches goes into the
     * shared field, so send and sendStream reuse it instead of fetching their own. It does nothing
     * while a keep-alive thread exists.
     */
    private synchronized void startKeepAlive() {
        if (keepAliveThread != null) {
            return;
        }

        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            // connected is already true when this runs, so the close takes effect and the listener
            // hears notifyDisconnectedUnexpected.
            closeWithReason(CloseReason.kExceptionOccurs);
            return;
        }

        keepAliveThread = new KeepAliveThread(outputStream, keepAliveOwner);
        keepAliveThread.start();
    }

    /**
     * Same pattern as startKeepAlive, for the input side. A failure to get the stream closes the
     * connection as kExceptionOccurs.
     */
    private synchronized void startInputObserver() {
        if (inputObserver != null) {
            return;
        }

        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            closeWithReason(CloseReason.kExceptionOccurs);
            return;
        }

        inputObserver = new InStreamObserver(inputStream, inputCallback);
        inputObserver.start();
    }

    /**
     * With retry false, no policy is kept and no keep-alive thread starts. With retry true, a
     * first attempt creates a policy with count 0, and a retry with an existing policy records one
     * failure before connecting. Example with maxRetries 1: the first attempt fails and the
     * listener gets notifyConnectFailed. The retry raises the count to 1; if it also fails,
     * canRetry (1 < 1) is false and the listener is told. If it succeeds, the count returns to 0.
     */
    final synchronized void connectWithRetry(SocketAddress address, int timeout, boolean retry, boolean isRetry) {

        if (connected) {
            Log.w(logTag, "Already connected.");
            return;
        }

        if (retry) {
            if (retryPolicy != null && isRetry) {
                retryPolicy.recordFailure();
            } else {
                retryPolicy = new ConnectRetryPolicy(address, timeout);
            }
        }

        try {
            socket.connect(address, timeout);
        } catch (IOException e) {
            Log.w(logTag, "Exception occurs when connecting.");

            // The failed socket is closed only if it reached a connected state, then dropped.
            // Either way a fresh socket replaces it, so the next attempt starts clean.
            if (socket != null) {
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException closeEx) {
                        Log.e(logTag, "Error occurs when close socket.");
                    }
                }

                socket = null; // dispose socket
            }

            socket = createSocket();
            resetTimestamps();

            if (connectionListener != null) {
                // A first attempt reports the failure; a retry reports it only once retries are exhausted
                if (!isRetry) {
                    ((DeviceConnector) connectionListener).notifyConnectFailed();
                } else if (retry && !retryPolicy.canRetry()) {
                    ((DeviceConnector) connectionListener).notifyDisconnectedByNoKeepAlive();
                }
            }
            return;
        }

        // The observer starts for every connection, the keep-alive thread only when retry is set.
        // Only a first attempt reports notifyConnected, so a successful retry reconnects without
        // telling the listener.
        if (socket.isConnected()) {
            connected = true;
            lastReceiveTime = System.currentTimeMillis();

            startInputObserver();
            if (retry) {
                retryPolicy.reset();
                startKeepAlive();
            }
            if (connectionListener != null && !isRetry) {
                ((DeviceConnector) connectionListener).notifyConnected();
            }
        }
    }

    /**
     * Always a first attempt, so a failure here reaches notifyConnectFailed whenever a listener is
     * set.
     */
    public void connect(SocketAddress address, int timeout, boolean retry) {
        connectWithRetry(address, timeout, retry, false);
    }

    /**
     * Does nothing if not connected. Otherwise the listener gets notifyDisconnected.
     */
    public void disconnect() {
        closeWithReason(CloseReason.kNormal);
    }

    private void closeWithReason(CloseReason reason) {
        closeConnection(reason, false);
    }

    /**
     * Streams are closed first, then the socket is shut down and closed. The finally block swaps
     * in a new socket and clears connected even when closing throws. Passing exit true does the
     * whole teardown but sends no listener notification.
     */
    final synchronized void closeConnection(CloseReason reason, boolean exit) {
        if (!connected) {
            return;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ignore) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ignore) {
            }
        }

        try {
            if (socket != null && !socket.isClosed()) {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
                if (!socket.isClosed()) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            Log.e(logTag, "Close connector failed.");
        } finally {
            socket = createSocket();
            connected = false;
        }

        // The observer's stream is the one closed above, which ends its blocking read. release
        // also sets stopped and clears its owner reference, so its end-of-read handling does not
        // close the connection again.
        if (inputObserver != null) {
            inputObserver.release();
            inputObserver = null;
        }

        resetTimestamps();

        if (keepAliveThread != null) {
            keepAliveThread.release();
            keepAliveThread = null;
        }

        if (connectionListener != null && !exit) {
            switch (reason) {
                case kNormal:
                    ((DeviceConnector) connectionListener).notifyDisconnected();
                    break;

                case kExceptionOccurs:
                    ((DeviceConnector) connectionListener).notifyDisconnectedUnexpected();
                    break;

                case kCloseByRemoteServer:
                    ((DeviceConnector) connectionListener).notifyDisconnectedByRemote();
                    break;

                case kCloseByNoKeepAlivePacketReceived:
                    ((DeviceConnector) connectionListener).notifyDisconnectedByNoKeepAlive();
                    break;
            }
        }
    }

    /**
     * Held under the writable lock, so it never runs alongside sendStream. If no keep-alive thread
     * fetched the output stream (connect without retry), it is fetched on first use here. A write
     * failure closes the connection as kExceptionOccurs. lastSendTime moves only after a
     * successful write and flush.
     */
    public void send(byte[] data) {
        synchronized (writable) {
            if (outputStream == null) {

                try {
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    closeWithReason(CloseReason.kExceptionOccurs);
                    return;
                }
            }

            if (outputStream != null) {

                try {
                    writeBytes(outputStream, data);
                    lastSendTime = System.currentTimeMillis();
                } catch (IOException e) {
                    Log.e(logTag, "Send data failed.");
                    closeWithReason(CloseReason.kExceptionOccurs);
                }
            }
        }
    }

    /**
     * Locked on Connection.class, so one write plus flush never interleaves with another write on
     * any connection, keep-alive packets included. The lock is released between calls, so a
     * keep-alive packet can fall between two chunks of sendStream but never inside one.
     */
    private static void writeBytes(final OutputStream outputStream, final byte[] packet) throws IOException {
        if (outputStream == null) return;

        synchronized (Connection.class) {
            outputStream.write(packet);
            outputStream.flush();
        }
    }

    /**
     * Copies the stream in chunks of up to 2048 bytes. Any short read is trimmed with subBytes so
     * no stale buffer bytes go out, and the buffer is zeroed after each chunk. The callback must
     * be a FileTransferHandler. It fires only while fileLength is positive: with fileLength 0 or
     * less, the first chunk already exceeds it and the loop stops.
     */
    public void sendStream(final InputStream inputStream, long fileLength, final ProgressCallback callback) {
        synchronized (writable) {
            if (outputStream == null) {

                try {
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    closeWithReason(CloseReason.kExceptionOccurs);
                    return;
                }
            }

            if (inputStream == null) {
                Log.w(logTag, "Try to send data from empty stream.");
                return;
            }

            if (outputStream != null) {
                try {
                    byte[] b = new byte[2048];
                    int len;
                    int progress = 0;

                    while (true) {
                        len = inputStream.read(b, 0, 2048);
                        if (len != -1) {
                            byte[] sendBytes;
                            progress += len;
                            if (len < 2048) {
                                sendBytes = CameraUtils.subBytes(b, 0, len);
                                writeBytes(outputStream, sendBytes);
                            } else {
                                writeBytes(outputStream, b);
                            }
                            Arrays.fill(b, (byte) 0);

                            lastSendTime = System.currentTimeMillis();

                            // The chunk that pushes progress past fileLength has already been
                            // written when this check stops the loop.
                            if (progress > fileLength) {
                                Log.e(logTag, "The file stream is invalid.");
                                break;
                            }

                            // The percentage is truncated: with fileLength 5000 it reports 40
                            // after 2048 bytes, 81 after 4096 and 100 after 5000.
                            if (callback != null) {
                                ((FileTransferHandler) callback).notifyProgress((int) (progress / (float) fileLength * 100f));
                            }
                        } else {
                            break;
                        }
                    }

                } catch (IOException e) {
                    Log.e(logTag, "Send stream failed.");
                    closeWithReason(CloseReason.kExceptionOccurs);
                }
            }
        }
    }

    /**
     * Reads the socket input on its own thread and passes each chunk to the listener. Once release
     * clears the weak references, get returns null and the thread skips those steps.
     */
    static class InStreamObserver extends Thread {
        private WeakReference<InputStream> streamRef;
        private WeakReference<InputObserverOwner> ownerRef;
        private boolean stopped = false;
        private String logTag = "InStreamObserverThread";

        public interface InputObserverOwner {

        }

        public InStreamObserver(InputStream stream, InputObserverOwner owner) {
            streamRef = new WeakReference<>(stream);
            ownerRef = new WeakReference<>(owner);

            setName("HZObserver");
        }

        public void release() {
            stopped = true;

            if (streamRef != null) {
                InputStream stream = streamRef.get();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignore) {
                        Log.e(logTag, "Close input stream failed.");
                    }
                    streamRef.clear();
                }
            }
            // Cleared, not nulled, so the reader's check and get see one reference.
            ownerRef.clear();
        }

        @Override
        public void run() {
            super.run();

            // A release that comes before the thread starts skips reading altogether.
            if (stopped) {
                return;
            }

            if (streamRef != null) {
                try {
                    InputStream stream = streamRef.get();
                    if (stream != null) {
                        readStream(stream);
                    }
                } catch (IOException ignore) {
                    Log.e(logTag, "Read data from input stream failed.");
                }

                // The stream has ended, so the remote side closed the connection
                if (ownerRef != null) {
                    // A read failure also reaches this point, so it too is reported as
                    // kCloseByRemoteServer.
                    InputObserverOwner owner = ownerRef.get();
                    if (owner != null) {
                        // A reader released meanwhile (under this lock) saw its own connection
                        // closed; the one open now is a newer connection.
                        synchronized (((ConnectionAdapter) owner).owner) {
                            if (!stopped) {
                                ((ConnectionAdapter) owner).owner.closeConnection(CloseReason.kCloseByRemoteServer, false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Blocks until end of stream or until closeConnection closes the stream. Each chunk is
         * copied into an array of its exact length, because the 2048-byte buffer is reused by the
         * next read. lastReceiveTime is stamped before the copy is passed to the listener's
         * sendBytes.
         */
        private int readStream(InputStream stream) throws IOException {
            byte[] b = new byte[2048];
            int len;
            int total = 0;

            while ((len = stream.read(b, 0, 2048)) != -1) {
                byte[] payload = new byte[len];
                System.arraycopy(b, 0, payload, 0, len);
                if (ownerRef != null) {
                    InputObserverOwner owner = ownerRef.get();
                    if (owner != null) {

                        ((ConnectionAdapter) owner).owner.lastReceiveTime = System.currentTimeMillis();

                        if (((ConnectionAdapter) owner).owner.connectionListener != null) {
                            ((DeviceConnector) ((ConnectionAdapter) owner).owner.connectionListener).sendBytes(payload);
                        }
                    }
                }
                total += len;
            }

            return total;
        }
    }

    /**
     * maxRetries 1 allows one retry. The second argument is the connect timeout.
     */
    static class ConnectRetryPolicy {
        private int maxRetries = 1;
        private int retryCount = 0;

        SocketAddress address;
        int timeout;

        ConnectRetryPolicy(SocketAddress address, int timeout) {
            this.address = address;
            this.timeout = timeout;
        }

        /**
         * Only the count is consulted: with maxRetries 1, a count of 0 gives true and 1 gives
         * false.
         */
        boolean canRetry() {
            return retryCount < maxRetries;
        }

        void reset() {
            retryCount = 0;
        }

        /**
         * Called before a retry attempt, not after it fails, so a retry counts toward the limit
         * whether or not it succeeds. A success then resets the count.
         */
        void recordFailure() {
            ++retryCount;
        }
    }

    /**
     * Null until the first connect with retry set. It is kept across attempts, so all retries
     * share one count.
     */
    ConnectRetryPolicy retryPolicy;

    /**
     * Writes a fixed packet whenever the connection has sent nothing for more than one interval,
     * then calls its owner's checkTimeout. It stops on release, on an interrupt or on a write
     * failure.
     */
    static class KeepAliveThread extends Thread {
        private WeakReference<OutputStream> streamRef;
        private WeakReference<KeepAliveOwner> ownerRef;
        private volatile boolean stopped = false;

        /**
         * Serves both as the sleep between checks and as the idle time after which a packet is
         * sent.
         */
        static long checkIntervalMillis = 1000;
        static long idleTimeoutMillis = 5 * 1000;

        private static String keepAliveName = "HZKeepAlive";
        /**
         * Sent as is through writeBytes. Since keep-alive writes leave lastSendTime untouched, an
         * idle connection gets one packet about every interval.
         */
        private static byte[] keepAlivePacket = new byte[]{
                0x02, 0x02, 0x02, 0x02, 0x07, 0x03, 0x01, 0x0f, 0x0f, 0x0f, 0x0f, 0x07, 0x07
        };

        public interface KeepAliveOwner {
            void checkTimeout();
        }

        KeepAliveThread(OutputStream stream, KeepAliveOwner owner) {
            streamRef = new WeakReference<>(stream);
            ownerRef = new WeakReference<>(owner);
            setName(keepAliveName);
        }

        void release() {
            // Takes effect at the next loop check, up to one interval later. The references are
            // cleared, not nulled, so the loop's checks and gets see one reference.
            stopped = true;
            streamRef.clear();
            ownerRef.clear();
        }

        @Override
        public void run() {
            super.run();

            try {
                while (!stopped && streamRef != null) {
                    // Skip the keep-alive packet while data was sent recently
                    if (ownerRef != null) {
                        // Example: a send at t=0 and a check at t=800 skips the packet. The next
                        // check, near t=1800, sees 1800 > 1000 and sends it.
                        KeepAliveOwner owner = ownerRef.get();
                        if (owner != null && System.currentTimeMillis() - ((KeepAliveChecker) owner).owner
                                .lastSendTime <= checkIntervalMillis) {
                            Thread.sleep(checkIntervalMillis);
                            continue;
                        }
                    }

                    if (streamRef != null) {
                        OutputStream outputStream = streamRef.get();
                        if (outputStream != null) {
                            writeBytes(outputStream, keepAlivePacket);

                            // checkTimeout runs only after a packet goes out, not on passes
                            // skipped because of a recent send.
                            if (ownerRef != null) {
                                KeepAliveOwner owner = ownerRef.get();
                                if (owner != null) {
                                    ((KeepAliveChecker) owner).checkTimeout();
                                }
                            }
                        }
                    }
                    Thread.sleep(checkIntervalMillis);
                }
            } catch (InterruptedException ie) {
                if (ownerRef != null) {
                    KeepAliveOwner owner = ownerRef.get();
                    if (owner != null) {
                        Log.e(((KeepAliveChecker) owner).owner.logTag, "Keep alive thread stopped with exception.");
                    }
                }
            } catch (IOException e) {
                // A write failure, such as writing to a stream that closeConnection closed, ends
                // the thread.
                if (ownerRef != null) {
                    KeepAliveOwner owner = ownerRef.get();
                    if (owner != null) {
                        Log.e(((KeepAliveChecker) owner).owner.logTag, "Output stream closed.");
                    }
                }
            }
        }
    }
}
