/*
 * Drives the camera connection through the shared DeviceConnector and reports outcomes to one
 * ICallback. connectCamera checks the hotspot name, moves state from kNotConnected to kConnecting
 * and starts the socket connect. The connector's listener methods then move state to kConnected or
 * back to kNotConnected. Leaving a connecting or connected state clears the cached firmware info
 * and the supported photo modes.
 */
package com.bralelor.camera.library.cameramanager;

import android.content.Context;
import android.util.Log;

import com.bralelor.camera.library.network.NetworkUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.ServerAddress;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

public class HZCameraConnector implements DeviceConnector.ConnectionListener {
    public static HZCameraConnector sharedConnector() {
        synchronized(HZCameraConnector.class) {
            if (sharedInstance == null)
                sharedInstance = new HZCameraConnector();
        }
        return sharedInstance;
    }

    /**
     * With no callback set, outcomes are dropped, but state still changes.
     */
    public interface ICallback {
        void onCameraConnected();
        void onCameraDisconnected(ErrorType error);
        void onCameraConnectFailed(ErrorType error);
    }

    /**
     * kNormal marks plain disconnects, kHotspotInvalid comes from connectCamera's checks,
     * kExceptionOccurs covers failed connects and unexpected drops, kRemoteError marks remote-side
     * disconnects, and kNoKeepAlivePacketReceived marks keep-alive loss.
     */
    public enum ErrorType {
        kNormal,
        kHotspotInvalid,
        kExceptionOccurs,
        kRemoteError,
        kNoKeepAlivePacketReceived,
        kUnknown;
    }

    /**
     * Only asks the connector to disconnect; state and callback updates come later through the
     * onDevice listener methods.
     */
    public synchronized void disconnectCamera() {
        this.deviceConnection.disconnect();
    }

    public boolean isConnected() { return this.state == ConnectionState.kConnected; }

    @Override
    public void onDeviceConnectFailed() {
        // State resets before the caches clear, so a later connectCamera call can start a fresh
        // connect.
        this.state = ConnectionState.kNotConnected;
        HZCameraConfigure.sharedConfigure().clearFirmwareInfo();
        HZCameraTakingPhotoModeManager.sharedManager().clearSupportedModes();

        if (this.callback != null) {
            this.callback.onCameraConnectFailed(ErrorType.kExceptionOccurs);
        }
    }

    @Override
    public void onDeviceConnected() {
        this.state = ConnectionState.kConnected;
        // The post-connect setup runs before the callback is told, so onCameraConnected follows
        // these calls.
        HZCameraSettings.sharedSettings().setSystemTime(null);
        CameraStateManager.getInstance().refreshTakingPhotoMode(deviceConnection);
        if (this.callback != null) {
            this.callback.onCameraConnected();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        this.notifyDisconnected(ErrorType.kNormal);
    }

    @Override
    public void onDeviceDisconnectedByNoKeepAlivePacketReceived() {
        this.notifyDisconnected(ErrorType.kNoKeepAlivePacketReceived);
    }

    @Override
    public void onDeviceDisconnectedByRemoteDevice() {
        this.notifyDisconnected(ErrorType.kRemoteError);
    }

    @Override
    public void onDeviceDisconnectedUnexpected() {
        this.notifyDisconnected(ErrorType.kExceptionOccurs);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * A null name is allowed: it becomes empty for the log message, but the original null is what
     * isSupportedDevice checks.
     */
    public synchronized void connectCamera(final String camHotspotName) {
        String hotspotName = camHotspotName;
        if (hotspotName == null)
            hotspotName = "";

        ServerAddress addrHelper = this.hotspotHelper;
        if (!addrHelper.isSupportedDevice(camHotspotName)) {
            // TODO: Handle error.
            if (this.callback != null) {
                Log.w("HZCameraConnector", "Try to connect to invalid device: "+hotspotName);
                this.callback.onCameraConnectFailed(ErrorType.kHotspotInvalid);
            }
            return;
        }

        // Only kNotConnected starts a connect; kConnected re-reports success, and kConnecting does
        // nothing, so repeated calls while connecting start no second connect.
        ConnectionState sts = this.state;
        if (sts == ConnectionState.kNotConnected) {
            this.state = ConnectionState.kConnecting;

            // The hotspot address is reported only when setup stored a context that is still
            // alive; otherwise the connect goes on without the report.
            final WeakReference<Context> contextWeakReference = HZCameraEnv.appContextRef;
            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    new NetworkUtils(context).reportHotspotAddress();
                }
            }

            InetSocketAddress serverAddr = addrHelper.toSocketAddress();
            // State returns to kNotConnected, so later calls are not stuck in kConnecting.
            if (serverAddr == null) {
                // TODO: Handle error.
                this.state = ConnectionState.kNotConnected;
                if (this.callback != null) {
                    Log.w("HZCameraConnector", "Try to connect to invalid device.");
                    this.callback.onCameraConnectFailed(ErrorType.kHotspotInvalid);
                }
                return;
            }
            this.deviceConnection.connect(serverAddr);
        } else if (sts == ConnectionState.kConnected) {
            // Already connected.
            // TODO: Check if need reset the device.
            if (this.callback != null) {
                this.callback.onCameraConnected();
            }
        }
    }

    // ------------------------------------------------------------------------------------

    private ICallback callback = null;

    private ServerAddress hotspotHelper = ServerAddress.getInstance();
    private DeviceConnector deviceConnection = DeviceConnector.getInstance();

    private static HZCameraConnector sharedInstance = null;
    /**
     * Registers as the shared connector's listener, so the onDevice methods here receive its
     * events.
     */
    private HZCameraConnector() {
        this.deviceConnection.setListener(this);
    }
    private enum ConnectionState {
        kNotConnected,
        kConnecting,
        kConnected;
    }

    private ConnectionState state = ConnectionState.kNotConnected;

    /**
     * Returns early when state is already kNotConnected, so a second disconnect event, or one
     * after a failed connect, neither clears the caches again nor notifies again; a drop while
     * kConnecting still notifies.
     */
    private void notifyDisconnected(ErrorType error) {
        if (state == ConnectionState.kNotConnected)
            return;

        state = ConnectionState.kNotConnected;
        HZCameraConfigure.sharedConfigure().clearFirmwareInfo();
        HZCameraTakingPhotoModeManager.sharedManager().clearSupportedModes();
        if (callback != null) {
            callback.onCameraDisconnected(error);
        }
    }
}
