/*
 * Reads and writes camera settings through a singleton. Most setters wrap one command and send it
 * through the shared DeviceConnector, with a CommonCommandHandler that reports to the caller's
 * callback. Camera state, firmware info and taking-photo modes are delegated to
 * CameraStateManager, HZFirmwareManager and HZCameraTakingPhotoModeManager instead.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.PromptToneCommand;
import com.bralelor.camera.library.command.SendInfoCommand;
import com.bralelor.camera.library.command.SetDelayTimeCommand;
import com.bralelor.camera.library.command.SetSteeringPositionCommand;
import com.bralelor.camera.library.command.SetSysTimeCommand;
import com.bralelor.camera.library.command.SetWhiteBalanceCommand;
import com.bralelor.camera.library.command.WifiChooseCommand;
import com.bralelor.camera.library.connection.ControlCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.handler.CommonCommandHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * HZCameraSettings is a class from which you can get and set settings of the camera.
 */

public class HZCameraSettings {

    /**
     * Each constant carries the integer sent to SetSteeringPositionCommand;
     * HZCameraManager.resetCameraPosition uses kPosition1's 0, and kUnknown carries 9.
     */
    public enum HZSteeringEnginePosition {

        kPosition1(0),
        kPosition2(1),
        kPosition3(2),
        kPosition4(3),
        kUnknown(9);

        private final int mValue;

        HZSteeringEnginePosition(final int newValue) {
            this.mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * getValue is sent unchanged in SetWhiteBalanceCommand; kAuto sends 0.
     */
    public enum HZWhiteBalanceValue {

        kAuto(0),
        kDaylight(5200),
        kOvercast(5500),
        kTungstenFilament(3400),
        Fluorescent(2800);

        private final int mValue;

        HZWhiteBalanceValue(final int newValue) {
            this.mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Created lazily by sharedSettings.
     */
    private static HZCameraSettings sharedInstance;

    private DeviceConnector commandDispatcher;

    private HZCameraSettings() {

        this.commandDispatcher = DeviceConnector.getInstance();
    }

    /**
     * Creation is locked on the class, so concurrent first calls share one instance; the return
     * reads the field after the lock, when it is already set.
     */
    public static HZCameraSettings sharedSettings() {

        synchronized (HZCameraSettings.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraSettings();
            }
        }
        return sharedInstance;
    }

    /**
     * The answer is asynchronous: the mode manager's supported-modes request gets a checker
     * holding this settings object, the mode asked about and the callback.
     */
    public void asyncIsTakingPhotoModeSupport(HZCameraStateModel.HZTakingPhotoMode takingPhotoMode,
                                              final HZIIsTakingPhotoModeSupported callback) {

        HZCameraTakingPhotoModeManager.sharedManager().requestSupportedModes(
                new TakingPhotoModeSupportChecker(this, takingPhotoMode, callback));
    }

    public void getCameraState(HZIReadCameraStateCallback callback) {

        // Reading the state is delegated, passing this object's connector.
        CameraStateManager.getInstance().readCameraState(callback, this.commandDispatcher);
    }

    public void getFirmwareInfo(HZIReadFirmwareInfoCallback callback) {

        HZFirmwareManager.sharedManager().getFirmwareInfo(callback);
    }

    public void getSystemInfo(HZIReadSystemInfoCallback callback) {

        ControlCommand cmd = new SendInfoCommand();
        this.commandDispatcher.sendCommand(cmd, new SystemInfoReadHandler(this, callback, callback));
    }

    /**
     * @deprecated Not support
     */
    @Deprecated
    public boolean isTakingPhotoModeSupport(HZCameraStateModel.HZTakingPhotoMode takingPhotoMode) {

        // Throws on every call; asyncIsTakingPhotoModeSupport answers through a callback instead.
        throw new RuntimeException("This method is not supported.");
    }

    public void optimizeSignalChannel(HZICommandCommonResultCallback callback) {

        // Sends WifiChooseCommand with argument 0; the outcome goes to callback through
        // CommonCommandHandler.
        ControlCommand cmd = new WifiChooseCommand(0);
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));

    }

    public void setSteeringEnginePosition(HZSteeringEnginePosition position,
                                          int speed,
                                          HZICommandCommonResultCallback callback) {

        // The position's integer and speed go to the camera without range checks.
        ControlCommand cmd = new SetSteeringPositionCommand(position.getValue(), speed);
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    public void setSystemTime(HZICommandCommonResultCallback callback) {

        // Formats the phone's current time in the default time zone as 14 digits, year down to
        // second; a time of 15:04:05 ends in 150405.
        DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");

        String time = fmt.format(new Date());

        ControlCommand cmd = new SetSysTimeCommand(time);
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    public void setTakePhotoDelayInterval(HZCameraStateModel.HZTakePhotoDelayInterval interval,
                                          HZICommandCommonResultCallback callback) {

        // interval.getValue() is sent unchanged, the same value takePhoto puts into
        // TakePhotoCommand.
        ControlCommand cmd = new SetDelayTimeCommand(interval.getValue());
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    public void setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode takingPhotoMode,
                                   HZICommandCommonResultCallback callback) {

        HZCameraTakingPhotoModeManager photoModeManager =
                HZCameraTakingPhotoModeManager.sharedManager();
        // Mode changes go through the mode manager with this object's connector rather than as a
        // direct command.
        photoModeManager.setTakingPhotoMode(takingPhotoMode, callback, this.commandDispatcher);
    }

    public void setWhiteBalance(HZWhiteBalanceValue wb, HZICommandCommonResultCallback callback) {

        ControlCommand cmd = new SetWhiteBalanceCommand(wb.getValue());
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    public void turnOnPromptToneVolume(boolean turnOn, HZICommandCommonResultCallback callback) {
        // Volume 0 turns the tone off, 2 turns it on.
        int value = 0;
        if (turnOn) {
            value = 2;
        }

        ControlCommand cmd = new PromptToneCommand(value);
        this.commandDispatcher.sendCommand(cmd, new CommonCommandHandler(callback));
    }

    /************************************************/
    /**                  CALLBACKS                   */
    /************************************************/
    public interface HZIIsTakingPhotoModeSupported {

        void isModeSupported(boolean isSupported);
    }

    public interface HZIReadCameraStateCallback extends HZICommandCommonResultCallback {

        void onCameraStateReceived(HZCameraStateModel state);
    }

    public interface HZIReadFirmwareInfoCallback extends HZFirmwareManager.HZIReadFirmwareInfoCallback {}

    public interface HZIReadSystemInfoCallback extends HZICommandCommonResultCallback {

        void onSystemInfoReceived(HZSystemInfoModel systemInfo);
    }
}
