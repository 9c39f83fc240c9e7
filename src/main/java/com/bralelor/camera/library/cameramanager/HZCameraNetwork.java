/*
 * Binds the whole app process to the camera's Wi-Fi network. CameraNetworkBinder is a singleton
 * holding the application context, a lazily fetched ConnectivityManager and at most one pending
 * Wi-Fi NetworkRequest callback. bindNetwork registers a BindNetworkCallback. Its onAvailable
 * checks the current SSID with ServerAddress, binds the process to the offered network and calls
 * notifyResult, which unregisters that request before reporting. unbindNetwork drops any pending
 * request and clears the process binding. The pending request field is changed only while the
 * binder's monitor is held.
 */
package com.bralelor.camera.library.cameramanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.connection.ServerAddress;

import java.lang.ref.WeakReference;

/**
 * Binds the app process to the camera's Wi-Fi network using the network API of Android 5.0+.
 */
public class HZCameraNetwork {

    /**
     * Error code when api not support in device.
     */
    public static final int ERROR_CODE_APINOTSUPPORT = 4005;

    /**
     * Error code when android context error.
     */
    public static final int ERROR_CODE_CONTEXTERR = 4001;

    /**
     * Error code when invalid wifi(none camera dome wifi) of phone was set to connected wifi.
     */
    public static final int ERROR_CODE_INVALIDHOTSOPT = 4003;

    /**
     * Error code when android system error.
     */
    public static final int ERROR_CODE_SYSTEMERR = 4002;

    /**
     * Error code when unknown wifi of phone was set to connected wifi.
     */
    public static final int ERROR_CODE_UNKNOWNHOTSPOT = 4004;

    /**
     * Optimize hook process to camera hotsopt network in Android API 5.0 or newer.
     */
    static class CameraNetworkBinder {

        /**
         * The application context, so the singleton does not keep an Activity; it stays null when
         * the first getInstance call passed null.
         */
        private Context appContext;

        private ConnectivityManager connectivityManager;

        /**
         * Created once; the context given on later getInstance calls is ignored.
         */
        private static CameraNetworkBinder sharedInstance;

        /**
         * The pending request, if any; set by bindNetwork and cleared by releaseNetworkCallback.
         */
        private BindNetworkCallback bindRequestCallback;

        private CameraNetworkBinder(Context context) {

            if (context == null) { return; }
            this.appContext = context.getApplicationContext();
            this.ensureConnectivityManager();
        }

        /**
         * If the first caller passes null, appContext stays null and every later bind or unbind
         * fails with ERROR_CODE_CONTEXTERR.
         */
        static CameraNetworkBinder getInstance(Context context) {
            synchronized (CameraNetworkBinder.class) {
                if (sharedInstance == null) {
                    sharedInstance = new CameraNetworkBinder(context);
                }
            }
            return sharedInstance;
        }

        /**
         * Unregisters the pending request and forgets it; with no manager the field is left
         * unchanged.
         */
        private void releaseNetworkCallback() {

            if (this.connectivityManager != null) {
                if (this.bindRequestCallback != null) {
                    this.connectivityManager.unregisterNetworkCallback(this.bindRequestCallback);
                }
                this.bindRequestCallback = null;
            }
        }

        synchronized void bindNetwork(HZICameraBindNetworkCallback callback) {

            // A missing manager reports ERROR_CODE_CONTEXTERR synchronously and registers nothing.
            if (!this.ensureConnectivityManager()) {
                if (callback != null) {
                    callback.onBindNetworkFailed(ERROR_CODE_CONTEXTERR);
                }
                return;
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            // A second bind with the same non-null callback while one is pending is ignored. A
            // different callback, or a pending request with a null callback, replaces the old
            // request, which is unregistered first so only one stays registered.
            if (this.bindRequestCallback != null) {
                if (this.bindRequestCallback.callback == null ||
                        this.bindRequestCallback.callback != callback) {
                    this.releaseNetworkCallback();
                }
                else {
                    Log.w("NetworkManager", "Network callback already registered.");
                    return;
                }
            }

            this.bindRequestCallback = new BindNetworkCallback(this.appContext, callback, this);
            // The outcome arrives later through onAvailable, not from this call.
            this.connectivityManager.requestNetwork(builder.build(), this.bindRequestCallback);
        }

        synchronized void unbindNetwork(HZICameraUnbindNetworkCallback callback) {

            // Dropping the pending request first keeps a late onAvailable from binding the process
            // again after this unbind.
            this.releaseNetworkCallback();

            if (!this.ensureConnectivityManager()) {
                if (callback != null) {
                    callback.onUnbindNetworkFailed(ERROR_CODE_CONTEXTERR);
                }
                return;
            }

            boolean result = false;
            // Passing null clears the process binding; Android 6.0 (M) and later use
            // bindProcessToNetwork, older versions the static setProcessDefaultNetwork.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = this.connectivityManager.bindProcessToNetwork(null);
            }
            else {
                result = ConnectivityManager.setProcessDefaultNetwork(null);
            }
            if (callback != null) {
                if (result) {
                    callback.onUnbindNetworkSucceed();
                }
                else {
                    callback.onUnbindNetworkFailed(ERROR_CODE_SYSTEMERR);
                }
            }
            Log.w("NetworkManager", "Unbind camera network.");
        }

        /**
         * Fetches the manager once from the application context and caches it; returns false only
         * while no context is known or the service lookup gives null.
         */
        private boolean ensureConnectivityManager() {

            if (this.appContext != null && this.connectivityManager == null) {
                this.connectivityManager =
                        (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            return this.connectivityManager != null;
        }

        /**
         * Android 5.0 + API callback of handling network status.
         */
        private static class BindNetworkCallback extends ConnectivityManager.NetworkCallback {

            /**
             * Weak references keep the registered callback from holding the context, binder or
             * manager alive.
             */
            private WeakReference<Context> appContextRef = null;
            private HZICameraBindNetworkCallback callback = null;
            private WeakReference<CameraNetworkBinder> binderRef = null;
            private WeakReference<ConnectivityManager> connectivityRef = null;

            BindNetworkCallback(Context appContext, HZICameraBindNetworkCallback callback,
                                CameraNetworkBinder binder) {

                this.appContextRef = new WeakReference<>(appContext.getApplicationContext());
                this.callback = callback;

                ConnectivityManager manager;
                if (binder != null) {
                    this.binderRef = new WeakReference<>(binder);
                    // Reuses the binder's manager, falling back to a service lookup. With a null
                    // binder neither binderRef nor connectivityRef is set, so notifyResult cannot
                    // unregister and onAvailable looks the manager up itself.
                    manager = binder.connectivityManager;
                    if (manager == null) {
                        manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                    if (manager != null) {
                        this.connectivityRef = new WeakReference<>(manager);
                    }
                }
            }

            @Override
            public void onAvailable(Network network) {

                if (this.appContextRef == null) { notifyResult(false, ERROR_CODE_CONTEXTERR); return; }
                Context context = this.appContextRef .get();
                if (context == null) { notifyResult(false, ERROR_CODE_CONTEXTERR); return; }

                WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                ConnectivityManager connManager = null;
                if (this.connectivityRef != null) {
                    connManager = this.connectivityRef.get();
                }
                if (connManager == null) {
                    connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connManager != null) {
                        this.connectivityRef = new WeakReference<>(connManager);
                    }
                }

                boolean result = false;
                ServerAddress serverAddress = ServerAddress.getInstance();
                // The phone's current Wi-Fi SSID decides the outcome. An empty or missing SSID
                // gives ERROR_CODE_UNKNOWNHOTSPOT. One that ServerAddress does not accept gives
                // ERROR_CODE_INVALIDHOTSOPT. An accepted one binds the process to the offered
                // network.
                final WifiInfo wInfo = wifiManager.getConnectionInfo();
                final String ssid = wInfo == null ? "" : wInfo.getSSID();
                if (TextUtils.isEmpty(ssid)) {
                    notifyResult(false, ERROR_CODE_UNKNOWNHOTSPOT);
                }
                else if (serverAddress.isSupportedDevice(ssid)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Clears the old binding before setting the new one; only the second
                        // call's result is reported, and false becomes ERROR_CODE_SYSTEMERR.
                        connManager.bindProcessToNetwork(null);
                        result = connManager.bindProcessToNetwork(network);
                    }
                    else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        result = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Log.w("NetworkManager", "Bind camera network: " + result);
                    notifyResult(result, ERROR_CODE_SYSTEMERR);
                }
                else { // Return error that not supported device.
                    notifyResult(false, ERROR_CODE_INVALIDHOTSOPT);
                }
            }

            /**
             * Each outcome cancels the request before notifying, so one bind request reports at
             * most once. Only this request is cancelled; a newer one made meanwhile stays.
             */
            private void notifyResult(boolean result, int errorCode) {
                if (this.binderRef != null) {
                    CameraNetworkBinder binder = this.binderRef.get();
                    if (binder != null) {
                        synchronized (binder) {
                            if (binder.bindRequestCallback == this) {
                                binder.releaseNetworkCallback();
                            }
                        }
                    }
                }
                if (this.callback != null) {
                    if (result) {
                        this.callback.onBindNetworkSucceed();
                    }
                    else {
                        this.callback.onBindNetworkFailed(errorCode);
                    }
                }
            }
        }
    }

    /**
     * Callback of binding network operation to camera.
     */
    public interface HZICameraBindNetworkCallback {

        void onBindNetworkFailed(int errorCode);

        void onBindNetworkSucceed();
    }

    /**
     * Callback of unbinding network operation to device.
     */
    public interface HZICameraUnbindNetworkCallback {

        void onUnbindNetworkFailed(int errorCode);

        void onUnbindNetworkSucceed();
    }
}
