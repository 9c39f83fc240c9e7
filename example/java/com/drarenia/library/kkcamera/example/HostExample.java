package com.drarenia.library.kkcamera.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.MultiInstanceInvalidationService;

import com.alibaba.fastjson.JSONObject;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.standin.HzCameraStandIn;
import com.drarenia.library.kkcamera.standin.ThetaCameraStandIn;
import com.drarenia.library.kkcamera.standin.UploadServerStandIn;
import com.drarenia.library.kkcamera.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import uni.dcloud.io.kk100bbzcamera.CameraAppProxy;
import uni.dcloud.io.kk100bbzcamera.CameraModule;

/**
 * The start example: plays the uni-app host's part, and no more, under Robolectric (the host for
 * Android code here). It starts the stand-in cameras and upload server and points the code at
 * them, gives the phone what a user's phone gives, calls CameraAppProxy.onCreate, then the JS
 * method of CameraModule, starts the activity that the module asked for, prints the screen that
 * opened, presses Back until that activity finishes, and prints what the JS callback received.
 * Run it with (see README.md):
 * mvn -B test -Dtest=HostExample -Dmethod=shoot -Dcamera=THETA12345678.OSC -Djson='{}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static ThetaCameraStandIn theta;
    public static HzCameraStandIn hz;
    public static UploadServerStandIn upload;
    public static String uploadBase;

    public CameraModule module;
    public Activity host;
    public final List<JSONObject> callbacks = new ArrayList<>();
    private int requestCode;

    @Test
    public void run() throws Exception {
        String method = System.getProperty("method", "shoot");
        JSONObject param = JSONObject.parseObject(System.getProperty("json", "{}"));
        givePhone(System.getProperty("camera", "THETA12345678.OSC"));
        Activity main = call(method, param);
        System.out.println("screen: " + screen(main));
        for (int i = 0; i < 20 && !main.isFinishing(); i++) {
            ((FragmentActivity) main).getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        System.out.println("callback: " + result(main));
    }

    /** Starts the stand-ins once for the JVM and sets the settings that point the code at them. */
    public static synchronized void startStandIns() throws Exception {
        if (theta == null) {
            theta = new ThetaCameraStandIn();
            System.setProperty("kkcamera.theta.url", theta.start());
            hz = new HzCameraStandIn();
            hz.start();
            System.setProperty("kkcamera.xhw.host", "127.0.0.1");
            upload = new UploadServerStandIn();
            uploadBase = upload.start();
        }
    }

    /** What a user's phone gives: the permissions granted, GPS on, and the Wi-Fi of the camera. */
    public static void givePhone(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // The camera's hotspot gives the phone its address as the gateway (192.168.0.100).
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x6400A8C0;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        // Free storage (4 GB: the HZ camera's first init needs more than 1 GB) and OpenGL ES 2 (the HZ live preview).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // A fresh install has set up no HZ camera yet (the HZ library keeps its version store for the JVM).
        HZCameraEnv.deleteCamera(ssid);
        // Android binds the services the module asks for: Room's invalidation service.
        Service service = Robolectric.buildService(MultiInstanceInvalidationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MultiInstanceInvalidationService.class), service.onBind(new Intent()));
    }

    /**
     * The host's start and JS call: CameraAppProxy.onCreate, a host page holding CameraModule, the
     * method called with its JSON; returns the activity that the module asked for, started.
     */
    public Activity call(String method, JSONObject param) throws Exception {
        startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        // The host starts once per process; later JS calls reuse the services (one DataStore per file).
        if (CameraModuleInstaller.application != app) {
            // A new process: the view-model factory Android keeps once per process holds this application.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            new CameraAppProxy().onCreate(app);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new CameraModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        if ("createPano".equals(method)) {
            param.putIfAbsent("uploadUrl", uploadBase + "upload");
            param.putIfAbsent("createPanoUrl", uploadBase + "createPano");
        }
        CameraModule.class.getMethod(method, JSONObject.class, io.dcloud.feature.uniapp.bridge.UniJSCallback.class)
                .invoke(module, param, (io.dcloud.feature.uniapp.bridge.UniJSCallback) data -> callbacks.add((JSONObject) data));
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        // Taken from the list of all started activities too, so that startNext finds only later ones.
        shadowOf(host).getNextStartedActivity();
        requestCode = asked.requestCode;
        Activity main = Robolectric.buildActivity(MainActivity.class, asked.intent).setup().get();
        startNext(main);
        // The first screen opens once the permission check and, for uploading, the cache read are done,
        // unless the user is asked first: a dialog, or a screen of Android's (permission request, settings).
        waitFor(() -> main.isFinishing() || !screen(main).equals(main.getClass().getSimpleName())
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    /** Android's part: starts the activity that the given one asked for, if any. */
    public static Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** The screen shown: the fragment on top of MainActivity's navigation host, or the activity. */
    public static String screen(Activity activity) {
        if (activity instanceof FragmentActivity) {
            Fragment hostFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.host_fragment);
            Fragment shown = hostFragment == null ? null : hostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
            if (shown != null) {
                return shown.getClass().getSimpleName();
            }
        }
        return activity.getClass().getSimpleName();
    }

    /** Hands the finished activity's result to the module, as the host page does; returns what the JS callback got. */
    public JSONObject result(Activity main) {
        ShadowActivity shadow = shadowOf(main);
        module.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on RxJava's threads ends on its own), 15 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return condition.getAsBoolean();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition)) {
            throw new AssertionError("timed out");
        }
    }
}
