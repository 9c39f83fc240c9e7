/*
 * Drives the HZ camera flow from the host's shoot call and checks it screen by screen, in the
 * local database, in the app's files and in the camera's photo groups. openPreview joins the
 * camera's Wi-Fi, starts the call and waits for the preview, recording each message the connector
 * screen shows on the way. The static helpers read the fragment on screen through the navigation
 * host and act on its views. Shots are watched one main-looper task at a time, so a row's
 * stitching state can be seen before it turns stitched. The @After pause stops the preview's state
 * requests between tests, and previewStarts counts how often the live stream was started.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.previewer.HZCameraPreviewer;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.data.source.PhotoLocalDataSource;
import com.drarenia.library.kkcamera.data.source.XhwCameraDataSource;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.ui.shooting.PhotoResultRecyclerAdapter;
import com.velvilix.camera.basic.helper.tools.HZFileTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Jobs 7 and 9 (HZ part): the HZ camera from the host's `shoot`, screen by screen, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class XhwShootingTest {
    /**
     * The Wi-Fi name given to the phone; it is also the folder name under which the camera's
     * calibration tables are stored and which deleteCamera removes.
     */
    static final String SSID = "XHW_12345678";
    final HostExample host = new HostExample();
    /**
     * Set by openPreview, or by the call in a test, so that leave can pause it.
     */
    Activity main;

    /** Android pauses the screen the user leaves: the preview stops asking the camera for its state. */
    @After
    public void leave() {
        // Tests that never opened an activity through the field skip the pause.
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        }
    }

    /** `shoot` with the HZ camera's Wi-Fi, up to its preview; collects the connector screen's messages. */
    Activity openPreview(List<String> messages) throws Exception {
        HostExample.givePhone(SSID);
        // Registered before the call, so the connector screen's listener is in place from its
        // first message.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
            public void onActivityCreated(Activity activity, Bundle state) {
                // Passing true makes the callbacks recursive, so fragments inside the navigation
                // host are seen too.
                if (activity instanceof FragmentActivity) ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        if (f instanceof XhwConnectorFragment) {
                            ((TextView) v.findViewById(R.id.msg_textView)).addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                                // Every final text is recorded in order, so the last entry is the
                                // message the screen ended on.
                                public void afterTextChanged(Editable s) { messages.add(s.toString()); }
                            });
                        }
                    }
                }, true);
            }
        });
        main = host.call("shoot", new JSONObject());
        HostExample.await(() -> "XhwPreviewFragment".equals(HostExample.screen(main)));
        return main;
    }

    static Fragment shown(Activity main) {
        Fragment host = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.host_fragment);
        // The nav host's primary navigation fragment is the screen currently shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static <T extends View> T view(Activity main, int id) {
        // Views are looked up in the shown fragment only, so a view with the same id on a screen
        // behind it is not found.
        return shown(main).requireView().findViewById(id);
    }

    static PhotoResultRecyclerAdapter shots(Activity main) {
        return (PhotoResultRecyclerAdapter) ((RecyclerView) view(main, R.id.photo_recyclerView)).getAdapter();
    }

    /** Shoots and waits until the shot is listed with the given row type (0 stitching, 1 stitched). */
    static PanoramaEntity shoot(Activity main, int type) throws Exception {
        int count = shots(main).getItemCount();
        view(main, R.id.shoot_imageView).performClick();
        // One main-looper task at a time, so that a row is seen before its stitch ends.
        for (long end = System.currentTimeMillis() + 15000; shots(main).getItemCount() <= count || shots(main).getData().get(count).type != type; ) {
            // The limit is 15 seconds from the click.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // An idle looper means the work is on background threads, so a short sleep lets
                // them post their results.
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Reads the row at count, because the new shot is appended after the existing ones.
        return shots(main).getData().get(count).panorama;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostExample.idle();
    }

    static View row(Activity main, int position, int id) {
        RecyclerView list = view(main, R.id.photo_recyclerView);
        // Without a measured layout the list creates no view holders, so a fixed 1080 by 400 size
        // lays out the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Stream reads the live preview has started so far: one each time it is resumed. */
    static long previewStarts(Activity main) throws Exception {
        Object object = view(main, R.id.preview_view);
        Class<?> type = HZCameraPreviewer.class;
        // Follows the previewer's private fields renderer, then processor, then executor; each
        // lookup uses the class of the value just read.
        for (String name : new String[]{"renderer", "processor", "executor"}) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            object = field.get(object);
            type = object.getClass();
        }
        // getTaskCount is the number of tasks ever scheduled on that executor, so a rise of one
        // means the stream was started once more.
        return ((ThreadPoolExecutor) object).getTaskCount();
    }

    @Test
    public void aRefusedShotGivesItsErrorAndThePreviewGoesOn() throws Exception {
        Activity main = openPreview(new ArrayList<>());
        long starts = previewStarts(main);
        // Any status other than 200 makes the camera refuse the shot; the finally puts 200 back
        // for later tests.
        HostExample.hz.shotStatus = 1043; // charging
        try {
            view(main, R.id.shoot_imageView).performClick();
            HostExample.await(() -> "相机充电中, 暂时无法拍照".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            HostExample.hz.shotStatus = 200;
        }
        // The refusal restarts the preview exactly once and lists no shot.
        assertEquals(starts + 1, previewStarts(main));
        assertEquals(0, shots(main).getItemCount());
    }

    @Test
    public void aOneShotFromTheUploadScreenWhoseStitchFailsGivesItsErrorAndStays() throws Exception {
        HostExample.givePhone(SSID);
        // createPano opens the upload screen, whose last tile starts a single shot.
        main = host.call("createPano", JSONObject.parseObject("{\"quality\":80,\"picLimit\":{\"num\":9},\"panoInfo\":{\"name\":\"demo\"}}"));
        HostExample.await(() -> "UploadingFragment".equals(HostExample.screen(main)));
        RecyclerView tiles = view(main, R.id.recyclerView);
        // The tile list is built after the screen appears, so the last holder is awaited.
        HostExample.await(() -> tiles.findViewHolderForAdapterPosition(tiles.getAdapter().getItemCount() - 1) != null);
        tiles.findViewHolderForAdapterPosition(tiles.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.container_View).performClick();
        HostExample.idle();
        HostExample.startNext(main); // the location permission check, then the shooting flow
        HostExample.await(() -> "XhwPreviewFragment".equals(HostExample.screen(main)));
        long starts = previewStarts(main);

        HZCameraEnv.deleteCamera(SSID); // the calibration tables are gone
        view(main, R.id.shoot_imageView).performClick();
        // The shot is taken, but stitching cannot begin without the tables, so the error toast
        // shows.
        HostExample.await(() -> "拼接初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("XhwPreviewFragment", HostExample.screen(main));
        // The flow stays on the preview rather than returning to the upload screen, and the stream
        // is restarted once.
        assertEquals(starts + 1, previewStarts(main));
    }

    @Test
    public void shootInitsTheCameraStitchesInTheQueueListsViewsDeletesAndClears() throws Exception {
        List<String> messages = new ArrayList<>();
        Activity main = openPreview(messages);
        // The message list is passed as the assertion text, so a failure shows what the screen
        // said.
        assertTrue(messages.toString(), messages.contains("初始化相机中(100%)..."));
        assertEquals("相机已连接成功", messages.get(messages.size() - 1));
        File tables = new File(HZFileTool.getAppDataDirectory(RuntimeEnvironment.getApplication()), SSID);
        // Connecting stores the calibration tables in the app's data folder under the SSID.
        assertTrue(new File(tables, "chart_2000").isFile());
        Menu menu = ((Toolbar) view(main, R.id.toolbar)).getMenu();
        HostExample.await(() -> "电量: 80%".equals(String.valueOf(menu.findItem(R.id.action_battery).getTitle())));
        assertTrue(String.valueOf(menu.findItem(R.id.action_memory).getTitle()).matches("内存: \\d+\\.\\d\\dG"));

        // Type 1 makes the wait last until the row is stitched.
        PanoramaEntity shot = shoot(main, 1);
        XhwCameraDataSource camera = CameraModuleInstaller.dataRepository.xhwCameraDataSource();
        PhotoLocalDataSource local = CameraModuleInstaller.dataRepository.photoLocalDataSource();
        // The shot's folder holds only the stitched panorama; the source photos are not kept.
        assertEquals(Arrays.asList("panorama.jpg"), Arrays.asList(new File(shot.path).getParentFile().list()));
        assertEquals(shot.path, local.getPanorama(shot.id).subscribeOn(Schedulers.io()).blockingGet().path);
        // The row's name is the camera's photo group.
        assertTrue(camera.getPhotoGroups().blockingGet().contains(shot.name));

        row(main, 0, R.id.photo_imageView).performClick();
        HostExample.idle();
        assertEquals(shot.path, HostExample.startNext(main).getIntent().getStringExtra("photoPath"));

        row(main, 0, R.id.delete_imageView).performClick();
        confirm();
        HostExample.await(() -> shots(main).getItemCount() == 0);
        // Deleting removes the whole folder, the database row and the camera's group.
        assertFalse(new File(shot.path).getParentFile().exists());
        assertTrue(local.getPanoramas("xhw").subscribeOn(Schedulers.io()).blockingGet().stream().noneMatch(p -> p.id == shot.id));
        assertFalse(camera.getPhotoGroups().blockingGet().contains(shot.name));

        shoot(main, 1);
        // The clear item is sent to the shown fragment's handler, which owns the toolbar menu.
        shown(main).onOptionsItemSelected(menu.findItem(R.id.action_memory));
        confirm();
        HostExample.await(() -> "清空照片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.getPhotoGroups().blockingGet().isEmpty());

        // Back with a stitched shot in the list: the host hears that the shooting succeeded.
        ((FragmentActivity) main).getOnBackPressedDispatcher().onBackPressed();
        HostExample.idle();
        assertEquals("1", host.result(main).getString("result"));
    }

    @Test
    public void fromThePreviewTheAlbumOpensAndUploadCachesTheStitchedShotsForTheHost() throws Exception {
        Activity main = openPreview(new ArrayList<>());
        view(main, R.id.album_linearLayout).performClick();
        HostExample.await(() -> "ManagementFragment".equals(HostExample.screen(main)));
        ((FragmentActivity) main).getOnBackPressedDispatcher().onBackPressed();
        HostExample.await(() -> "XhwPreviewFragment".equals(HostExample.screen(main)));

        // Type 0 returns as soon as the row appears while it is still stitching, so the upload can
        // be tried too early.
        shoot(main, 0);
        view(main, R.id.upload_linearLayout).performClick();
        // Upload is refused while the shot is still stitching.
        assertEquals("请等待照片合成结束后再上传!", ShadowToast.getTextOfLatestToast());
        HostExample.await(() -> shots(main).getData().get(0).type == 1);
        String path = shots(main).getData().get(0).panorama.path;
        Thread.sleep(500); // the upload button takes one tap in 500 ms
        view(main, R.id.upload_linearLayout).performClick();
        HostExample.await(main::isFinishing);
        // Upload ends the call with -100 and caches the stitched path for the host.
        assertEquals("-100", host.result(main).getString("result"));
        assertEquals(path, CameraModuleInstaller.dataRepository.photoLocalDataSource().getUploadingCache().subscribeOn(Schedulers.io()).blockingGet().get(0).path);
    }

    @Test
    public void anUnreachableCameraGivesItsErrorAndTheHostZero() throws Exception {
        HZCameraConnector connector = HZCameraConnector.sharedConnector();
        // Disconnecting first makes shoot connect again, so it uses the changed address.
        connector.disconnectCamera();
        HostExample.await(() -> !connector.isConnected());
        // Nothing answers at this address, so connecting fails with a client error.
        System.setProperty("kkcamera.xhw.host", "127.0.0.2");
        try {
            HostExample.givePhone(SSID);
            Activity main = host.call("shoot", new JSONObject());
            HostExample.await(main::isFinishing);
            assertEquals("连接相机时出现客户端异常", ShadowToast.getTextOfLatestToast());
            assertEquals("0", host.result(main).getString("result"));
        } finally {
            // Restores the address the other tests use.
            System.setProperty("kkcamera.xhw.host", "127.0.0.1");
        }
    }

    @Test
    public void shotStepsThenDownloadStitchesTheSourcePhotosAndAFailedStitchGivesItsError() throws Exception {
        openPreview(new ArrayList<>());
        XhwCameraDataSource camera = CameraModuleInstaller.dataRepository.xhwCameraDataSource();
        // takePhoto emits one XhwShooting per step, and toList gathers them all once the sequence
        // completes.
        List<XhwShooting> steps = camera.takePhoto().toList().blockingGet();
        assertEquals("prepare validated validated validated validated captured captured captured captured",
                steps.stream().map(XhwShooting::getStatus).collect(Collectors.joining(" ")));
        // The last step names the photo group on the camera.
        String group = steps.get(steps.size() - 1).getName();
        // Saving under the scene hall stores that scene on the database row, which is then found
        // by type and group.
        PanoramaEntity saved = camera.downloadAndSaveCameraPhoto(group, "hall", 0).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(Arrays.asList("panorama.jpg"), Arrays.asList(new File(saved.path).getParentFile().list()));
        assertEquals("hall", CameraModuleInstaller.dataRepository.photoLocalDataSource().getPanorama("xhw", group).subscribeOn(Schedulers.io()).blockingGet().scene);

        HZCameraEnv.deleteCamera(SSID); // the calibration tables are gone
        // Waits up to 20 seconds for genPanorama to end with the stitch-initialization error.
        camera.genPanorama(group).test().awaitDone(20, TimeUnit.SECONDS).assertError(e -> "拼接初始化失败".equals(e.getMessage()));
    }
}
