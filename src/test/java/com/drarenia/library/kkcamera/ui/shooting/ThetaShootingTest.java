/*
 * Drives the Theta camera flow end to end through HostExample. Each test starts the host's "shoot"
 * call on a phone joined to the camera's Wi-Fi, acts on the real views, and checks the outcome in
 * three places: the screen, the local database and the camera's own photo list. Small helpers find
 * views by id or by shown text, block on RxJava Singles on the io scheduler, and read the latest
 * toast or dialog. shoot must run first, because it sets main and every view lookup goes through
 * main. Waits use HostExample.await with a condition rather than fixed sleeps.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.data.source.ThetaCameraDataSource;
import com.drarenia.library.kkcamera.entity.OptionInfo;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.view.cascade.CascadeMenu;
import com.drarenia.library.kkcamera.view.theta.ThetaPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The Theta camera's jobs from the host's "shoot" call: connect, preview, settings, shoot, view,
 * delete, clear, scenes, album and upload; checked where the user and the host see them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaShootingTest {
    /**
     * A fresh host per test; its result(main) reads back what the flow reported to the host.
     */
    private final HostExample host = new HostExample();
    /**
     * The activity returned by the host's call; null until shoot runs.
     */
    private FragmentActivity main;

    /** The host's "shoot" on a phone on the Theta's Wi-Fi; with preview, up to the preview screen. */
    private void shoot(boolean preview) throws Exception {
        // Set before host.call so that the flow sees this network when it starts.
        HostExample.givePhone("THETA12345678.OSC");
        main = (FragmentActivity) host.call("shoot", new JSONObject());
        // With preview false the condition is true at once, so tests that expect the flow to fail
        // do not wait for a screen that never comes.
        HostExample.await(() -> !preview || "ThetaPreviewFragment".equals(HostExample.screen(main)));
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private static <T> T get(Single<T> single) {
        // Runs the source off the test thread and blocks until it gives its one value or error; an
        // error is rethrown and fails the test.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    private static ThetaCameraDataSource camera() {
        return CameraModuleInstaller.dataRepository.thetaCameraDataSource();
    }

    private static List<String> cameraPhotos() {
        // Collects file URLs only; the tests compare these against a saved row's name.
        List<String> urls = new ArrayList<>();
        get(camera().getCameraPhotos()).forEach(photo -> urls.add(photo.getFileUrl()));
        return urls;
    }

    /**
     * Searches depth-first from root in child order and returns the first TextView whose whole
     * text equals text. It returns null if there is none, so callers can keep waiting for it.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static OptionInfo options() {
        return get(camera().getCameraOptionInfo());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view showing this text (or its clickable parent), then waits for the result, if given. */
    private void tap(String text, BooleanSupplier result) throws Exception {
        HostExample.await(() -> withText(main.getWindow().getDecorView(), text) != null);
        View target = withText(main.getWindow().getDecorView(), text);
        // A label is often a plain TextView inside a clickable row, so the click goes to the
        // nearest ancestor that has a listener.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        // A null result means no wait; this is used when a tap only opens the next submenu.
        HostExample.await(result == null ? () -> true : result);
    }

    private static String toast() {
        // String.valueOf turns "no toast yet" into the text "null", so equality checks fail and
        // keep waiting instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private PhotoResultRecyclerAdapter photos() {
        return (PhotoResultRecyclerAdapter) ((RecyclerView) view(R.id.photo_recyclerView)).getAdapter();
    }

    private PanoramaEntity shot(int count) throws Exception {
        view(R.id.shoot_imageView).performClick();
        HostExample.await(() -> photos().getItemCount() == count);
        // count is the expected list size after this shot, and the newest shot is taken as the
        // last row; for example, count 1 returns row 0.
        return photos().getData().get(count - 1).panorama;
    }

    private String menuTitle(int id) {
        CharSequence title = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(id).getTitle();
        // A missing title is read as empty, so the equals in the battery wait keeps polling rather
        // than throwing.
        return title == null ? "" : title.toString();
    }

    @Test
    public void shotIsDownloadedSavedListedViewedAndDeleted() throws Exception {
        shoot(true);
        // The test waits for the live stream first, so the shot is taken from a running preview.
        HostExample.await(((ThetaPreviewView) view(R.id.preview_view))::isPreviewing);

        PanoramaEntity shot = shot(1);
        assertEquals("1", text(R.id.count_textView));
        // A non-empty local file shows the photo was downloaded, not just listed.
        assertTrue(new File(shot.path).length() > 0);
        PanoramaEntity row = get(CameraModuleInstaller.dataRepository.photoLocalDataSource().getPanorama(shot.id));
        assertEquals("theta", row.type);
        assertEquals(shot.path, row.path);
        // The saved row's name is the camera-side file URL, so it can be looked up in the camera's
        // list.
        assertTrue(cameraPhotos().contains(row.name));

        View item = ((RecyclerView) view(R.id.photo_recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        item.findViewById(R.id.photo_imageView).performClick();
        // Idling lets the click's activity start land before the next started activity is read.
        HostExample.idle();
        Activity viewer = HostExample.startNext(main);
        assertEquals(shot.path, viewer.getIntent().getStringExtra("photoPath"));

        item.findViewById(R.id.delete_imageView).performClick();
        HostExample.idle();
        // Delete asks first; nothing is removed until the positive button is clicked.
        confirmDialog();
        HostExample.await(() -> photos().getItemCount() == 0);
        // Deletion reaches all three places: the local file, the database row and the camera's
        // copy.
        assertFalse(new File(shot.path).exists());
        get(CameraModuleInstaller.dataRepository.photoLocalDataSource().getPanoramas()).forEach(left -> assertNotEquals(shot.id, left.id));
        assertFalse(cameraPhotos().contains(row.name));
    }

    @Test
    public void aFailedShotShowsItsErrorAndThePreviewGoesOn() throws Exception {
        shoot(true);
        ThetaPreviewView preview = view(R.id.preview_view);
        HostExample.await(preview::isPreviewing);
        // The flag is reset in finally, so a failing wait cannot leave later shots failing.
        HostExample.theta.failShots = true;
        try {
            view(R.id.shoot_imageView).performClick();
            HostExample.await(() -> "拍摄失败".equals(toast()));
        } finally {
            HostExample.theta.failShots = false;
        }
        // The preview must resume after the error, and no row may be added.
        HostExample.await(preview::isPreviewing);
        assertEquals(0, photos().getItemCount());
    }

    @Test
    public void settingsBatteryFreeSpaceAndClearReachTheCamera() throws Exception {
        shoot(true);
        // The battery title is filled in asynchronously, so it is awaited. The memory title must
        // show gigabytes with two decimals, such as 12.34G.
        HostExample.await(() -> menuTitle(R.id.action_battery).equals("电量: 80%"));
        assertTrue(menuTitle(R.id.action_memory).matches("内存: \\d+\\.\\d\\dG"));

        // Each tap waits until the camera's options report the new value, so the UI action is
        // checked at the camera and not just on screen.
        tap("手动模式", () -> options().getExposureProgram() == 1);
        assertEquals("模式: 手动模式", text(R.id.mode_textView));
        tap("200", () -> options().getIso() == 200);
        tap("快门时间", null);
        // The 1/125 entry reaches the camera as a shutter speed in seconds: 1 / 125 = 0.008.
        tap("1/125", () -> options().getShutterSpeed() == 0.008f);
        tap("曝光补偿", null);
        tap("0.3", () -> options().getExposureCompensation() == 0.3f);
        tap("白平衡", null);
        tap("daylight", () -> "daylight".equals(options().getWhiteBalance()));

        // A value the camera refuses: its message is shown and the setting stays.
        Field listener = CascadeMenu.class.getDeclaredField("mOnCascadeMenuListener");
        listener.setAccessible(true);
        ((CascadeMenu.OnCascadeMenuListener) listener.get(view(R.id.cascade_menu))).onISOClick("123");
        HostExample.await(() -> "iso 123".equals(toast()));
        // The refusal leaves the earlier ISO of 200 in place.
        assertEquals(200, options().getIso());

        // A camera in a mode the menu has no entry for (3, aperture priority): the mode label hides.
        OptionInfo aperturePriority = options();
        aperturePriority.setExposureProgram(3);
        ((CascadeMenu) view(R.id.cascade_menu)).setData(aperturePriority);
        assertEquals(View.GONE, view(R.id.mode_textView).getVisibility());

        get(camera().takePhoto());
        assertFalse(cameraPhotos().isEmpty());
        // The memory item opens the clear confirmation.
        shadowOf(main).clickMenuItem(R.id.action_memory);
        HostExample.idle();
        confirmDialog();
        HostExample.await(() -> "清空照片成功".equals(toast()));
        // Clearing empties the camera's own photo list.
        assertTrue(cameraPhotos().isEmpty());
    }

    @Test
    public void unreachableCameraShowsItsErrorAndEndsTheCall() throws Exception {
        HostExample.startStandIns();
        String url = System.getProperty("kkcamera.theta.url");
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket right away leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("kkcamera.theta.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            shoot(false);
            // Once the connection fails, the flow ends by finishing its activity.
            HostExample.await(main::isFinishing);
        } finally {
            // The saved URL is put back even if the waits fail, so later tests reach the camera.
            System.setProperty("kkcamera.theta.url", url);
        }
        // The error toast names the address tried, as the port number in it shows.
        assertTrue(toast().contains(String.valueOf(closedPort)));
        assertEquals("0", host.result(main).getString("result"));
    }

    private Fragment sceneDialog() {
        // The dialog is a child of the navigation host fragment, not of the activity's own
        // manager, so it is searched for there.
        Fragment navHost = main.getSupportFragmentManager().findFragmentById(R.id.host_fragment);
        for (Fragment fragment : navHost.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SceneEditDialogFragment) {
                return fragment;
            }
        }
        return null;
    }

    private void enterScene(String name, int button) throws Exception {
        // Waits for the dialog to be attached before its view is used.
        tap("+自定义", () -> sceneDialog() != null);
        View dialog = sceneDialog().requireView();
        ((TextView) dialog.findViewById(R.id.name_editText)).setText(name);
        dialog.findViewById(button).performClick();
        // Idling lets the button's work reach the screen before the caller checks it.
        HostExample.idle();
    }

    private List<String> scenes() {
        List<String> names = new ArrayList<>();
        get(CameraModuleInstaller.dataRepository.photoLocalDataSource().getScenes()).forEach(scene -> names.add(scene.name));
        return names;
    }

    private String sceneLabel() {
        return text(R.id.scene_textView);
    }

    @Test
    public void scenesAreListedAddedPickedAndDeleted() throws Exception {
        shoot(true);
        assertEquals("当前名称: 未命名", sceneLabel());

        enterScene("书房", R.id.add_textView);
        // Adding closes the dialog, sets the current scene, saves it and shows it as a tag.
        HostExample.await(() -> sceneDialog() == null && sceneLabel().equals("当前名称: 书房"));
        assertTrue(scenes().contains("书房"));
        HostExample.await(() -> withText(view(R.id.scene_tagView), "书房") != null);

        // The same name again is refused and the dialog stays; confirm takes a name without saving it.
        enterScene("书房", R.id.add_textView);
        HostExample.await(() -> "场景已存在".equals(toast()));
        assertTrue(sceneDialog() != null);
        View dialog = sceneDialog().requireView();
        ((TextView) dialog.findViewById(R.id.name_editText)).setText("阳台");
        dialog.findViewById(R.id.confirm_textView).performClick();
        HostExample.await(() -> sceneDialog() == null && sceneLabel().equals("当前名称: 阳台"));
        // A confirmed name is used only as the current label.
        assertFalse(scenes().contains("阳台"));

        tap("书房", () -> sceneLabel().equals("当前名称: 书房"));
        ((ViewGroup) withText(view(R.id.scene_tagView), "书房").getParent()).getChildAt(1).performClick();
        HostExample.await(() -> withText(view(R.id.scene_tagView), "书房") == null);
        assertFalse(scenes().contains("书房"));
    }

    @Test
    public void albumAndUploadLeaveWithTheShotsCached() throws Exception {
        shoot(true);
        // Upload with an empty list is refused with a toast, and nothing leaves.
        view(R.id.upload_linearLayout).performClick();
        HostExample.idle();
        assertEquals("请至少拍摄一个场景再上传!", toast());

        view(R.id.album_linearLayout).performClick();
        HostExample.await(() -> "ManagementFragment".equals(HostExample.screen(main)));
        // Back from the album returns to the preview, so the preview stays on the flow's stack.
        main.getOnBackPressedDispatcher().onBackPressed();
        HostExample.await(() -> "ThetaPreviewFragment".equals(HostExample.screen(main)));

        PanoramaEntity shot = shot(1);
        view(R.id.upload_linearLayout).performClick();
        HostExample.await(main::isFinishing);
        // Upload ends the call with "-100" and leaves the shots in the uploading cache for the
        // host.
        assertEquals("-100", host.result(main).getString("result"));
        List<Panorama> cached = get(CameraModuleInstaller.dataRepository.photoLocalDataSource().getUploadingCache());
        assertEquals(1, cached.size());
        assertEquals(shot.path, cached.get(0).path);
        // With no scene picked, the shot carries the default scene name, the same one the scene
        // label starts with.
        assertEquals("未命名", cached.get(0).scene);
    }
}
