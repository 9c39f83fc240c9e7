/*
 * Drives the HZ settings, manager, firmware and network calls end to end against the camera side
 * that HostExample runs under Robolectric. Each test records callback results as strings in one
 * shared list and waits until the expected strings appear. The @Before method connects to camera
 * "XHW_12345678" first, so every test begins with "connected" already recorded.
 */
package com.bralelor.camera.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.bralelor.camera.library.cameramanager.*;
import com.drarenia.library.kkcamera.example.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 16: the HZ library calls that the app does not use, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class HZCameraCallsTest {
    /**
     * Callbacks arrive on library threads, so the list is synchronized.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * Produces entries such as "delay ok kSetTakePhotoDelayInterval" or "<tag> failed <event>
     * <code>".
     */
    private HZICommandCommonResultCallback result(String tag) {
        return new HZICommandCommonResultCallback() {
            public void onSucceed(HZCameraEvent e) { got.add(tag + " ok " + e); }
            public void onFailed(HZCameraEvent e, int code) { got.add(tag + " failed " + e + " " + code); }
        };
    }

    /**
     * Order is not checked, only presence. The assertion prints the whole list if waitFor gives up
     * before every item arrives.
     */
    private void expect(String... items) throws InterruptedException {
        HostExample.waitFor(() -> got.containsAll(Arrays.asList(items)));
        assertTrue(got.toString(), got.containsAll(Arrays.asList(items)));
    }

    @Before
    public void connect() throws Exception {
        // The phone's Wi-Fi must be set to the camera SSID before HZCameraEnv.setup and
        // connectCamera run.
        HostExample.startStandIns();
        HostExample.givePhone("XHW_12345678");
        HZCameraEnv.setup(RuntimeEnvironment.getApplication());
        HZCameraConnector.sharedConnector().setCallback(new HZCameraConnector.ICallback() {
            public void onCameraConnected() { got.add("connected"); }
            public void onCameraDisconnected(HZCameraConnector.ErrorType error) { got.add("disconnected " + error); }
            public void onCameraConnectFailed(HZCameraConnector.ErrorType error) { }
        });
        HZCameraConnector.sharedConnector().connectCamera("XHW_12345678");
        expect("connected");
    }

    @Test
    public void settingsAreSetAndReadBackAsCameraState() throws Exception {
        // Each setter's event name must come back as "ok"; a failure would add a "failed" entry
        // instead.
        HZCameraSettings settings = HZCameraSettings.sharedSettings();
        settings.setTakePhotoDelayInterval(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec10, result("delay"));
        settings.turnOnPromptToneVolume(false, result("tone"));
        settings.setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode.kBLC, result("mode"));
        settings.setWhiteBalance(HZCameraSettings.HZWhiteBalanceValue.kDaylight, result("wb"));
        settings.setSteeringEnginePosition(HZCameraSettings.HZSteeringEnginePosition.kPosition3, 1000, result("steer"));
        settings.asyncIsTakingPhotoModeSupport(HZCameraStateModel.HZTakingPhotoMode.kBLC, ok -> got.add("blc " + ok));
        expect("delay ok kSetTakePhotoDelayInterval", "tone ok kSetPromptToneVolume", "mode ok kSetTakingPhotoMode",
                "wb ok kSetWhiteBalance", "steer ok kSetSteeringMachinePoint", "blc true");
        // The read-back checks only delay, tone and mode; white balance and steering are verified
        // only by their "ok" replies above.
        settings.getCameraState(new HZCameraSettings.HZIReadCameraStateCallback() {
            public void onCameraStateReceived(HZCameraStateModel s) {
                got.add(s.mTakePhotoDelayInterval + " " + s.mPromptToneVolumeOn + " " + s.mTakingPhotoMode);
            }
            public void onSucceed(HZCameraEvent e) { }
            public void onFailed(HZCameraEvent e, int code) { got.add("state failed " + code); }
        });
        expect("kDelaySec10 false kBLC");
    }

    @Test
    public void photoInfoComesBackInTheListAndPositionResets() throws Exception {
        HZCameraManager manager = HZCameraManager.sharedManager();
        // The last argument is the extra text stored with the photo; the list request below must
        // return it unchanged as mExtText.
        manager.takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, new HZCameraManager.HZITakePhotoProgressDelegate() {
            public void onTakePhotoStart() { }
            public void onCapture(String photo, int index, boolean ok) { }
            public void onValidateLight(HZCameraSettings.HZSteeringEnginePosition p) { }
            public void onTakePhotoEnd() { got.add("taken"); }
            public void onFailed(HZCameraEvent e, int code) { got.add("take failed " + code); }
        }, "{\"place\":\"hall\"}");
        expect("taken");
        manager.requestPhotoResNameWithThumbnailList(new HZCameraManager.HZIPhotoNameObjListCallback() {
            public void onPhotoNameObjListLoaded(ArrayList<HZCameraManager.HZPhotoName> list) {
                // The test takes the newest entry as the photo just taken. It expects four file
                // names for it.
                HZCameraManager.HZPhotoName last = list.get(list.size() - 1);
                got.add(last.mExtText + " " + last.mMultipleFileNameArr);
            }
            public void onSucceed(HZCameraEvent e) { }
            public void onFailed(HZCameraEvent e, int code) { got.add("list failed " + code); }
        });
        // This is not waited on separately; the final expect requires both the start and the end
        // of the rotation.
        manager.resetCameraPosition(new HZCameraManager.HZIResetCameraPositionDelegate() {
            public void onRotateStart() { got.add("rotating"); }
            public void onRotateEnd() { got.add("rotated"); }
            public void onFailed(HZCameraEvent e, int code) { got.add("rotate failed " + code); }
        });
        expect("{\"place\":\"hall\"} [IMG_1, IMG_2, IMG_3, IMG_4]", "rotating", "rotated");
    }

    @Test
    public void firmwareUpgradeIsCheckedAndUploaded() throws Exception {
        HZFirmwareManager firmware = HZFirmwareManager.sharedManager();
        // The stand-in runs 2.3.4 (model S8, i.e. S8_2): the lowest newer compatible version wins.
        String list = "{\"xhw_firmware_version\":[{\"firmware_version\":\"%s\",\"camera_model\":\"S8\",\"is_compatible_version\":true,"
                + "\"firmware_file_name\":\"fw%1$s\"},{\"firmware_version\":\"2.5.0\",\"camera_model\":\"S8\",\"is_compatible_version\":true}]}";
        // The template fills both the version and the file name from one argument. With "2.4.0"
        // the candidates are 2.4.0 and 2.5.0, and the lowest newer one gives a link ending in
        // fw2.4.0.zip.
        firmware.checkFirmwareState(String.format(list, "2.4.0").getBytes(), p -> got.add("upgrade " + firmware.firmwareAddress(p.mFileName)));
        // Here the entries are 1.9.0 and 2.3.0, neither newer than the camera's 2.3.4, so the
        // callback receives null.
        firmware.checkFirmwareState(String.format(list.replace("2.5.0", "2.3.0"), "1.9.0").getBytes(), p -> got.add("upgrade " + p));
        expect("upgrade https://firmware.example/camera_firmware_2022/fw2.4.0.zip", "upgrade null");

        // An (empty) package decrypts and goes up whole; one that doesn't decrypt drops the link.
        File empty = File.createTempFile("firmware", ".bin");
        File garbled = File.createTempFile("firmware", ".bin");
        // The second file is 32 zero bytes; the empty one has no content at all.
        Files.write(garbled.toPath(), new byte[32]);
        // For the empty path, File.length() is 0. Each send waits for its own ok or failure, so
        // the three uploads never overlap on the link.
        for (String path : new String[]{"", empty.getPath(), garbled.getPath()}) {
            firmware.sendRawFirmware(path, new File(path).length(), new HZIFileTransferResultCallback() {
                public void onProgress(int progress) { if (progress == 100) got.add(path + " 100%"); }
                public void onSucceed(HZCameraEvent e) { got.add(path + " ok " + e); }
                public void onFailed(HZCameraEvent e, int code) { got.add(path + " failed " + code); }
            });
            HostExample.waitFor(() -> got.stream().anyMatch(s -> s.startsWith(path + " ok") || s.startsWith(path + " failed")));
        }
        // Because the first path is empty, its entry starts with " failed". After the garbled
        // file, the link must report kExceptionOccurs as well as code 2002.
        expect(" failed " + HZILocalErrorCode.kFirmwareFileCannotRead, empty.getPath() + " 100%",
                empty.getPath() + " ok kSendFirmwarePackage", "disconnected kExceptionOccurs", garbled.getPath() + " failed 2002");
    }

    @Test
    public void processIsBoundToTheCameraWifiOnly() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network 7 stands for the Wi-Fi network the library asks for in both rounds.
        Network network = ShadowNetwork.newInstance(7);
        HZCameraNetwork.HZICameraBindNetworkCallback bind = new HZCameraNetwork.HZICameraBindNetworkCallback() {
            public void onBindNetworkFailed(int code) { got.add("bind failed " + code); }
            public void onBindNetworkSucceed() { got.add("bound"); }
        };
        for (String ssid : new String[]{"XHW_12345678", "THETA12345678.OSC"}) {
            // The first SSID matches the connected camera; the second has a different form.
            HostExample.givePhone(ssid);
            HZCameraEnv.sharedEnv().bindCameraNetwork(bind);
            // Android finds the Wi-Fi network asked for.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(network);
            }
            assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
            // Removing "bound" keeps the final list exact; only a successful bind goes on to
            // unbind.
            if (got.remove("bound")) {
                assertEquals(network, cm.getBoundNetworkForProcess());
                HZCameraEnv.sharedEnv().unbindCameraNetwork(new HZCameraNetwork.HZICameraUnbindNetworkCallback() {
                    public void onUnbindNetworkFailed(int code) { got.add("unbind failed " + code); }
                    public void onUnbindNetworkSucceed() { got.add("unbound"); }
                });
                assertEquals(null, cm.getBoundNetworkForProcess());
            }
        }
        // The exact list shows the first SSID bound and unbound the process, and the second was
        // refused with ERROR_CODE_INVALIDHOTSOPT.
        assertEquals(Arrays.asList("connected", "unbound", "bind failed " + HZCameraNetwork.ERROR_CODE_INVALIDHOTSOPT), got);
    }
}
