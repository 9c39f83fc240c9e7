/*
 * Turns raw byte chunks read from the device into framed responses and hands each one to the
 * callback of the request it answers. Incoming data first goes through BlockSeparator, which cuts
 * it at each end marker and keeps unfinished tails between calls. processIncoming then builds a
 * JsonResponse or FileResponse for each block from its type byte, parses it and routes it through
 * dispatchResponse. Requests are registered with addPending before sending. The pending map is
 * shared with a TimeoutMonitor thread that removes entries left idle past their interval.
 * Dispatch, broadcast and timeout removal all synchronize on the router's monitor.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.velvilix.camera.basic.helper.tools.SyncMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

class CommandRouter {
    /**
     * Requests awaiting an answer, keyed by request. Dispatch and the timeout thread both read it,
     * and each works on a snapshot.
     */
    private SyncMap<Request2, DeviceConnector.RequestCallback> pendingCallbacks;
    /**
     * Receives any response whose request id matches no pending request. It may be null, in which
     * case such responses are dropped.
     */
    private DeviceConnector.RequestCallback defaultCallback;
    /**
     * One separator per router, so bytes left over from one read carry over to the next.
     */
    private BlockSeparator blockSeparator;
    private TimeoutMonitor monitor;

    CommandRouter() {
        pendingCallbacks = new SyncMap<>();
        blockSeparator = new BlockSeparator();
        // The monitor is always null in a new object, so each new router starts its own monitor
        // thread.
        if (monitor == null) {
            monitor = new TimeoutMonitor(this);
            monitor.start();
        }
    }

    /**
     * Background thread that scans the pending requests once a second. It ends every request whose
     * callback timestamp is older than that callback's timeout interval.
     */
    private static class TimeoutMonitor extends Thread {

        /**
         * A weak reference, so the thread does not keep the router reachable; once the router is
         * collected, each pass is skipped.
         */
        private WeakReference<CommandRouter> routerRef;
        private boolean running = true;

        TimeoutMonitor(CommandRouter parent) {
            if (parent != null) {
                routerRef = new WeakReference<>(parent);
            }
            this.setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            String tag = "TimeoutMonitor";

            while (this.running) {
                try {
                    // An interrupt only cuts this wait short and is logged; the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w(tag, "Time out monitor error.");
                }
                if (routerRef == null) {
                    continue;
                }
                CommandRouter parent = routerRef.get();
                if (parent == null) {
                    continue;
                }
                if (parent.pendingCallbacks == null) {
                    continue;
                }

                // A snapshot lets callbacks be added or removed while this loop iterates.
                Map<Request2, DeviceConnector.RequestCallback> snapshot = parent.pendingCallbacks.snapshot();
                for (Map.Entry<Request2, DeviceConnector.RequestCallback> kv : snapshot.entrySet()) {
                    Request2 request = kv.getKey();
                    DeviceConnector.RequestCallback callback = kv.getValue();
                    long timestamp = callback.getTimestamp();
                    long interval = callback.getTimeoutInterval();
                    // Example: with TimedCallback's 30000 ms interval, a request last stamped at
                    // 10000 ms times out on the first pass after 40000 ms. Dispatch refreshes the
                    // stamp on every response, so a request that keeps receiving answers stays
                    // alive.
                    if (System.currentTimeMillis() - timestamp > interval) {
                        // Removed before onTimeout is called, so a late response goes to the
                        // default callback. Taken under the router's lock, so a response being
                        // dispatched and the timeout never both reach the callback.
                        synchronized (parent) {
                            // A null take means dispatch or broadcast has already removed the
                            // entry, so onTimeout is skipped for it.
                            if (parent.pendingCallbacks.take(request) == null) {
                                continue;
                            }
                        }
                        // Runs outside the lock, so a slow callback does not hold up dispatch.
                        callback.onTimeout(request.getKey());
                        Log.w(tag, "Request timeout.");
                    }
                }
            }
        }
    }

    /**
     * Splits a byte stream at each end marker into blocks that keep their trailing marker.
     * Incomplete data waits in buffer until a later call completes it.
     */
    private static class BlockSeparator {
        static private String TAG = "HZBlockSeparator";
        private ArrayList<byte[]> buffer;
        /**
         * Used only as the lock object that guards buffer.
         */
        final private Boolean lock = true;

        BlockSeparator() {
            this.buffer = new ArrayList<>();
        }

        /**
         * Returns the complete blocks found. Returns null when source holds no end marker, in
         * which case all of source is kept for the next call.
         */
        private ArrayList<byte[]> splitBlocks(byte[] source) {
            ArrayList<Integer> splitIndex = null;
            ArrayList<byte[]> results = null;

            byte[] pattern = Protocol.endMarker;
            int sourceLength = source.length;

            // Records every index where the end marker begins.
            if (pattern.length <= source.length) {
                for (int i = 0; i <= source.length - pattern.length; i++) {
                    boolean matched = true;
                    for (int j = 0; j < pattern.length; j++) {
                        if (pattern[j] != source[i + j]) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        if (splitIndex == null) {
                            splitIndex = new ArrayList<>();
                        }
                        splitIndex.add(i);
                    }
                }
            }

            byte[] slice;
            int markerLength = pattern.length;

            if (splitIndex != null && splitIndex.size() > 0) {
                // Starting at minus the marker length makes the first slice begin at 0. Each slice
                // runs from just after the previous marker through the end of the current one.
                // Example: with a 6-byte marker found at 10 and 30, the slices are bytes 0 to 15
                // and bytes 16 to 35.
                int start = -markerLength;
                int stop;
                results = new ArrayList<>();
                for (int i = 0; i < splitIndex.size(); i++) {
                    stop = splitIndex.get(i);
                    slice = CameraUtils.subBytes(
                            source,
                            start + markerLength,
                            stop + markerLength - (start + markerLength)
                    );
                    // Only the first slice can continue data buffered by earlier calls. If it does
                    // not begin with the start marker, it is appended to the buffer and the joined
                    // bytes are treated as the block.
                    if (i == 0) {
                        int startMarkerIndex = CameraUtils.indexOfBytes(Protocol.startMarker, slice);
                        if (startMarkerIndex != 0) {
                            this.appendBuffer(slice);
                            byte[] joined = CameraUtils.joinByteArrays(this.buffer);
                            startMarkerIndex = CameraUtils.indexOfBytes(Protocol.startMarker, joined);
                            // With no start marker anywhere in the joined data, the bytes are only
                            // logged, and the buffer clear below discards them.
                            if (startMarkerIndex < 0) {
                                Log.w(TAG, "Uncompleted block.");
                            } else {
                                // Bytes before the first start marker are dropped.
                                if (startMarkerIndex > 0) {
                                    joined = CameraUtils.subBytes(joined, startMarkerIndex, joined.length - startMarkerIndex);
                                    Log.w(TAG, "Invalid packet data.");
                                }
                                // A fresh separator re-splits the joined data without touching
                                // this instance's buffer.
                                ArrayList<byte[]> newBlocks = new BlockSeparator().splitBlocks(joined);
                                if (newBlocks != null && newBlocks.size() > 0) {
                                    results.addAll(newBlocks);
                                }
                            }
                        } else {
                            results.add(slice);
                        }
                        // Cleared after the first slice on every branch, so leftover bytes are
                        // discarded even when the first slice already begins with a start marker.
                        this.clearBuffer();
                    } else {
                        results.add(slice);
                    }
                    start = stop;
                }
                // Bytes after the last marker form an unfinished block and wait in the buffer.
                // Example: a 6-byte marker at 30 in a 50-byte source leaves bytes 36 to 49.
                int lastEnd = splitIndex.get(splitIndex.size() - 1);
                if (lastEnd < sourceLength - markerLength) {
                    slice = CameraUtils.subBytes(source, lastEnd + markerLength, sourceLength - (lastEnd + markerLength));
                    this.appendBuffer(slice);
                }
            } else {
                // With no marker at all, the whole chunk waits in the buffer.
                this.appendBuffer(source);
            }
            return results;
        }

        private void appendBuffer(byte[] data) {
            synchronized (this.lock) {
                this.buffer.add(data);
            }
        }

        private void clearBuffer() {
            synchronized (this.lock) {
                this.buffer.clear();
            }
        }
    }

    // process all of the incoming messages and dispatch responses.
    void processIncoming(byte[] data) {
        // Null means no block was completed by this chunk.
        ArrayList<byte[]> blocks = this.blockSeparator.splitBlocks(data);
        if (blocks == null) {
            return;
        }

        byte[] curBlock;
        int typeCode;
        Response2 response;

        for (int i = 0; i < blocks.size(); i++) {
            curBlock = blocks.get(i);
            // Reset on every pass, so an unparseable block gets type -1 and is skipped instead of
            // reusing the previous block's type.
            typeCode = -1;
            response = null;

            try {
                typeCode = Response2.parseType(curBlock);
            } catch (InvalidResponseException err) {
                Log.w("ResponseProcessor", "Invalid response packet.");
            }

            // Type 6 is a file block and type 5 a JSON block; any other type is ignored.
            if (typeCode == 6) {
                response = new FileResponse(curBlock);
            } else if (typeCode == 5) {
                response = new JsonResponse(curBlock);
            }

            if (response == null) {
                continue;
            }

            // A parse failure is only logged; the response is still dispatched with whatever
            // fields it managed to set.
            try {
                response.parse();
            } catch (InvalidResponseException err) {
                Log.e("ResponseProcessor", "Parse response failed.");
            }

            this.dispatchResponse(response);
        }
    }

    void setDefaultCallback(DeviceConnector.RequestCallback callback) {
        this.defaultCallback = callback;
    }

    /**
     * Every pending callback receives the disconnect notice. All pending entries are then dropped,
     * whatever onRespond returns.
     */
    void broadcastDisconnect() {
        JsonResponse notice = JsonResponse.createDisconnectNotice();
        this.broadcastResponse(notice);
    }

    /**
     * Must run before the request's bytes are sent, so that a fast reply finds its callback.
     */
    void addPending(Request2 key, DeviceConnector.RequestCallback callback) {
        this.pendingCallbacks.put(key, callback);
    }

    /**
     * Hands the same response to every callback in the snapshot, then empties the map regardless
     * of what onRespond returned.
     */
    private synchronized void broadcastResponse(Protocol.Incoming response) {
        Map<Request2, DeviceConnector.RequestCallback> snapshot = this.pendingCallbacks.snapshot();
        DeviceConnector.RequestCallback callback;
        for (Map.Entry<Request2, DeviceConnector.RequestCallback> entry : snapshot.entrySet()) {
            callback = entry.getValue();
            callback.onRespond(response);
        }
        this.pendingCallbacks.clear();
    }

    /**
     * Finds the pending request whose id equals the response's id by a linear scan of a snapshot.
     * An empty id leaves key null.
     */
    private synchronized void dispatchResponse(Protocol.Incoming incoming) {
        Response2 response = (Response2) incoming;
        String requestId = response.getRequestId();
        Request2 key = null;
        if (!TextUtils.isEmpty(requestId)) {
            Map<Request2, DeviceConnector.RequestCallback> snapshot = this.pendingCallbacks.snapshot();
            for (Request2 curKey : snapshot.keySet()) {
                if (curKey.getRequestId().equals(requestId)) {
                    key = curKey;
                    break;
                }
            }
        }

        // The callback is removed only when onRespond returns true, so one request can receive
        // several responses. Each response refreshes its timeout stamp first.
        DeviceConnector.RequestCallback callback = this.pendingCallbacks.get(key);
        if (callback != null) {
            callback.updateTimestamp();
            boolean shouldCallRemove = callback.onRespond(response);
            if (shouldCallRemove) {
                this.pendingCallbacks.take(key);
            }
        } else {
            // Responses that match no pending request go to the default callback, if one is set.
            if (this.defaultCallback != null) {
                this.defaultCallback.onRespond(response);
            }
        }
    }
}
