/*
 * Tests the camera module from the host's entry point. It covers the start-up that builds storage
 * folders, data sources and logging, the JS methods shoot and openAlbum, and MainActivity's gates
 * for GPS and location permission with their dialogs. Each test gets a phone set up in setUp and
 * calls a method through the host example. It then drives the dialogs, permission screen and
 * settings round trips with Robolectric shadows before checking which screen shows or which result
 * string the host's callback receives. After acting, the helpers wait or idle the main looper so
 * MainActivity has reacted before the next check.
 */
package uni.dcloud.io.kk100bbzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.brabetra.bbz.wxapi.WXEntryActivity;
import com.brabetra.bbz.wxapi.WXPayEntryActivity;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.ui.main.MainActivity;
import com.elvishew.xlog.XLog;
import com.fenmenex.library.appkit.log.SdkLogUtils;
import com.fenmenex.library.appkit.permission.SdkPermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The host's start and the JS methods shoot and openAlbum, with MainActivity's checks and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CameraModuleTest {
    /**
     * Fine and coarse location, requested and answered as a pair; the permission answer passes one
     * result for each.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final HostExample host = new HostExample();

    @Before
    public void setUp() {
        HostExample.givePhone("THETA12345678.OSC");
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Subscribes on the IO scheduler and blocks for the value, so the data source's work runs off
     * the test thread and any error surfaces as an exception.
     */
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Waits until a dialog is showing, then returns it as the AlertDialog that MainActivity uses.
     */
    private static AlertDialog dialog() throws Exception {
        HostExample.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        HostExample.idle();
    }

    /** The user answers Android's permission request, which the permission screen asked for. */
    private void answerPermissionRequest(Activity main, boolean grant) throws Exception {
        HostExample.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The permission screen is an activity started by MainActivity; starting it here lets its
        // request be read and answered.
        Activity request = HostExample.startNext(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        if (grant) {
            // Granting also updates the application's permissions, so later checks see the grant
            // as well as this callback.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        // 0 and -1 are the platform's granted and denied codes, sent once for each of the two
        // location permissions.
        int result = grant ? 0 : -1;
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
    }

    /** Back until MainActivity finishes; what the host's callback gets. */
    private String leave(Activity main) {
        // At most 20 presses, so a screen that never lets MainActivity finish ends the loop
        // instead of hanging. The result string is read even if MainActivity did not finish.
        for (int i = 0; i < 20 && !main.isFinishing(); i++) {
            ((FragmentActivity) main).getOnBackPressedDispatcher().onBackPressed();
            HostExample.idle();
        }
        return host.result(main).getString("result");
    }

    @Test
    public void hostStartBuildsTheServices() throws Exception {
        HostExample.startStandIns();
        new CameraAppProxy().onCreate(app);
        assertTrue(new File(CameraModuleInstaller.thetaPanoramaDir).isDirectory());
        assertTrue(new File(CameraModuleInstaller.xhwPanoramaDir).isDirectory());
        DataRepository repository = CameraModuleInstaller.dataRepository;
        // Retrofit reaches the camera, Room and DataStore answer.
        get(repository.thetaCameraDataSource().connectCamera());
        // Fresh storage has no panoramas, and the fast-shooting flag written next must read back
        // as true.
        assertTrue(get(repository.photoLocalDataSource().getPanoramas()).isEmpty());
        get(repository.shootingLocalDataSource().enableFastShooting(true));
        assertTrue(get(repository.shootingLocalDataSource().getFastShootingEnabled()));
        XLog.i("host started");
        File logDir = new File(SdkLogUtils.getLogDir());
        // The start sets up logging, so one line is enough to produce one file.
        HostExample.await(() -> logDir.list() != null && logDir.list().length == 1);
    }

    @Test
    public void shootOpensTheShootingScreen() throws Exception {
        Activity main = host.call("shoot", new JSONObject());
        HostExample.await(() -> HostExample.screen(main).equals("ThetaPreviewFragment"));
        // Backing out of the shooting screen gives the host "0".
        assertEquals("0", leave(main));
    }

    @Test
    public void openAlbumOpensTheAlbum() throws Exception {
        Activity main = host.call("openAlbum", new JSONObject());
        assertEquals("ManagementFragment", HostExample.screen(main));
        assertEquals("0", leave(main));
    }

    @Test
    public void hostGetsTheResultCodeMapped() throws Exception {
        Activity main = host.call("shoot", new JSONObject());
        // The mapping works like this: RESULT_OK, which is -1, becomes "1"; -100 passes through
        // unchanged; any other code, such as 7, becomes "0".
        main.setResult(Activity.RESULT_OK);
        assertEquals("1", host.result(main).getString("result"));
        main.setResult(-100);
        assertEquals("-100", host.result(main).getString("result"));
        main.setResult(7);
        assertEquals("0", host.result(main).getString("result"));
    }

    @Test
    public void gpsOffDialogFinishesOrGoesOnOnceGpsIsOn() throws Exception {
        gps(false);
        Activity main = host.call("shoot", new JSONObject());
        // With GPS off, a dialog appears first; its negative button finishes MainActivity with
        // "0".
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertEquals("0", host.result(main).getString("result"));

        main = host.call("openAlbum", new JSONObject());
        // The positive button opens the location settings instead.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        gps(true);
        // The settings screen returns cancelled, but GPS is now on, so MainActivity goes on.
        // startNext then starts the screen it asked for, and the album shows.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        HostExample.startNext(main);
        assertEquals("ManagementFragment", HostExample.screen(main));
    }

    @Test
    public void permissionScreenAsksAndGrantOpensShooting() throws Exception {
        // Denying location makes shoot go through the permission screen before the shooting screen
        // opens.
        shadowOf(app).denyPermissions(LOCATION);
        Activity main = host.call("shoot", new JSONObject());
        answerPermissionRequest(main, true);
        HostExample.await(() -> HostExample.screen(main).equals("ThetaPreviewFragment"));
    }

    @Test
    public void twoPermissionRequestsAtOnceEachGetTheirAnswer() throws Exception {
        // Location is held, so each permission screen answers as it starts.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> granted = new ArrayList<>();
        for (String asker : new String[]{"shoot", "album"}) {
            // Both requests are made before either permission screen starts, and each listener
            // must still be called.
            SdkPermissionUtils.requestRuntime(page, LOCATION, new SdkPermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted() {
                    granted.add(asker);
                }

                @Override
                public void onDenied(List<String> permissions) {
                }
            });
        }
        HostExample.startNext(page);
        HostExample.startNext(page);
        // Sets compare the askers, so the order of the two answers does not matter.
        assertEquals(new HashSet<>(Arrays.asList("shoot", "album")), new HashSet<>(granted));
    }

    @Test
    public void deniedDialogFinishesOrGoesToSettings() throws Exception {
        shadowOf(app).denyPermissions(LOCATION);
        Activity main = host.call("shoot", new JSONObject());
        // Denying at the system prompt brings up a dialog; its negative button finishes with "0".
        answerPermissionRequest(main, false);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", host.result(main).getString("result"));

        // Settings round trip: still denied finishes, granted opens the screen.
        for (boolean grant : new boolean[]{false, true}) {
            Activity album = host.call("openAlbum", new JSONObject());
            answerPermissionRequest(album, false);
            // The positive button opens this app's details page in the settings.
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            Intent settings = shadowOf(album).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            if (grant) {
                shadowOf(app).grantPermissions(LOCATION);
            }
            // A cancelled result is delivered in both passes, and the outcome follows the
            // permission alone. If it is still denied, MainActivity stays shown and finishing; if
            // granted, the album opens.
            shadowOf(album).receiveResult(settings, Activity.RESULT_CANCELED, null);
            HostExample.idle();
            assertEquals(grant ? "ManagementFragment" : "MainActivity", HostExample.screen(album));
            assertEquals(!grant, album.isFinishing());
        }
    }

    @Test
    public void unknownActionToastsAndFinishes() {
        new CameraAppProxy().onCreate(app);
        // The intent is built directly rather than through the host call, so it carries no action.
        // MainActivity then shows the toast and finishes.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals("未知类型", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void weChatCallbacksStartAndFinish() {
        // Each WeChat callback activity is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
