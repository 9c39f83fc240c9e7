/*
 * Drives the openAlbum screen end to end through HostExample under Robolectric, on the local
 * panorama tab and on the camera tab for the theta and xhw camera sources. Each test fakes the
 * phone's Wi-Fi SSID with givePhone, opens the album through host.call, finds the visible tab with
 * page, and acts through the toolbar menu, long-press popups and confirm dialogs. Rows are read
 * back by binding fresh view holders from the adapter, and storage is checked through
 * CameraModuleInstaller.dataRepository, with io blocking on each Single off the main thread.
 * await, waitFor, idle and the looper idling between steps let queued main-thread work and
 * background loads finish before the next check.
 */
package com.drarenia.library.kkcamera.ui.management;

import static com.drarenia.library.kkcamera.CameraModuleInstaller.dataRepository;
import static com.drarenia.library.kkcamera.example.HostExample.await;
import static com.drarenia.library.kkcamera.example.HostExample.idle;
import static com.drarenia.library.kkcamera.ui.management.CameraAlbumManagementRecyclerAdapter.PANORAMA;
import static com.drarenia.library.kkcamera.ui.management.CameraAlbumManagementRecyclerAdapter.THETA_PATCH;
import static com.drarenia.library.kkcamera.ui.management.CameraAlbumManagementRecyclerAdapter.XHW_PATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.data.source.PhotoLocalDataSource;
import com.drarenia.library.kkcamera.data.source.ThetaCameraDataSource;
import com.drarenia.library.kkcamera.data.source.XhwCameraDataSource;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** openAlbum: the panorama album (local tab) and the camera's photos (camera tab). */
@RunWith(RobolectricTestRunner.class)
public class AlbumManagementTest {
    /**
     * One host per test instance; its result method later reads what the album handed back to the
     * caller.
     */
    final HostExample host = new HostExample();

    @Test
    public void localTabListsByDayEditsSavesDeletesClearsAndPublishes() throws Exception {
        HostExample.givePhone("THETA12345678.OSC");
        Activity main = host.call("openAlbum", new JSONObject());
        Fragment album = page(main, PanoramaAlbumManagementFragment.class);
        await(() -> empty(album));
        // The three shots fall on two days. The list therefore gets two day headers, with the
        // newest day first and the newest shot first within a day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH");
        PanoramaEntity bedroom = shoot("卧室", day.parse("2023-05-01 10").getTime());
        PanoramaEntity living = shoot("客厅", day.parse("2023-05-02 09").getTime());
        PanoramaEntity kitchen = shoot("厨房", day.parse("2023-05-02 10").getTime());
        // A record whose file is gone is not listed.
        new File(shoot("丢失", day.parse("2023-05-03 10").getTime()).path).delete();
        // Refresh reloads the list. Five rows means two day headers plus three scenes, because the
        // record whose file was deleted is left out.
        refresh(album);
        await(() -> rows(album).size() == 5);
        assertEquals(Arrays.asList("2023年05月02日", "厨房", "客厅", "2023年05月01日", "卧室"), rows(album));

        // Tapping a row's name opens a text dialog. Confirming it renames the scene both on screen
        // and in the stored record, which is looked up by type and name.
        row(album, "客厅").findViewById(R.id.name_textView).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("餐厅");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(album).contains("餐厅"));
        assertEquals("餐厅", io(local().getPanorama("theta", living.name)).scene);

        // Save: the copy in the album folder (MediaStore's insertImage can't decode under Robolectric).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Popup item 0 saves the photo; the file lands in the app's external Pictures folder under
        // the source file's name.
        pick(row(album, "餐厅"), 0);
        toast("保存成功");
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(living.path).getName()).isFile());

        // Popup item 1 deletes the photo, removing the row, its file and its record. 卧室 was the
        // only shot on its day, so that day's header goes too, leaving one header and two scenes.
        pick(row(album, "卧室"), 1);
        await(() -> rows(album).equals(Arrays.asList("2023年05月02日", "厨房", "餐厅")));
        assertFalse(new File(bedroom.path).exists());
        assertEquals(3, io(local().getPanoramas()).size());

        // Turns on delete mode, then deletes with nothing selected, which only shows a toast.
        // Tapping a photo selects it, and the second delete asks for confirmation.
        menu(main, R.id.action_delete_enable);
        menu(main, R.id.action_delete);
        toast("请选择需要删除的照片");
        tap(album, rows(album).indexOf("厨房"), R.id.photo_imageView);
        menu(main, R.id.action_delete);
        confirm();
        await(() -> rows(album).equals(Arrays.asList("2023年05月02日", "餐厅")));
        assertFalse(new File(kitchen.path).exists());

        // Clear removes every remaining row, file and record, after which the status text shows
        // the not-found message.
        menu(main, R.id.action_clear);
        confirm();
        await(() -> empty(album));
        assertFalse(new File(living.path).exists());
        assertTrue(io(local().getPanoramas()).isEmpty());

        // Tapping upload ends the openAlbum call. The JSON handed back to the host carries the
        // result string checked here.
        album.requireView().findViewById(R.id.upload_textView).performClick();
        assertEquals("-100", host.result(main).getString("result"));
    }

    @Test
    public void thetaCameraTabConnectsListsDownloadsDeletesAndClears() throws Exception {
        HostExample.givePhone("THETA12345678.OSC");
        Activity main = host.call("openAlbum", new JSONObject());
        // Starts from an empty camera. shoot leaves one photo that is also downloaded and recorded
        // locally (kept), and the two take calls add photos that stay only on the camera.
        ThetaCameraDataSource theta = dataRepository.thetaCameraDataSource();
        io(theta.clearCameraPhoto());
        PanoramaEntity kept = shoot("客厅", 0);
        io(take(theta));
        String second = io(take(theta));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Clearing before any connection only shows a toast saying the camera is not connected,
        // after the confirm dialog.
        menu(main, R.id.action_clear);
        confirm();
        toast("相机未连接");

        // Device connect → Theta connector → back to the camera tab, newest first.
        connect(main);
        // Four rows: a header plus three photos, newest first. The two photos not yet downloaded
        // show no scene and are THETA_PATCH, while the downloaded one shows its scene and is a
        // PANORAMA.
        Fragment camera = page(main, CameraAlbumManagementFragment.class);
        await(() -> rows(camera).size() == 4);
        assertEquals(Arrays.asList("未命名", "未命名", "客厅"), rows(camera).subList(1, 4));
        assertEquals(THETA_PATCH, typeAt(camera, 2));
        assertEquals(PANORAMA, typeAt(camera, 3));

        // Row 1 is the newest photo, second. Selecting it in download mode and downloading stores
        // it locally with a file, after which its row becomes a PANORAMA.
        menu(main, R.id.action_download_enable);
        tap(camera, 1, R.id.photo_imageView);
        menu(main, R.id.action_download);
        toast("已完成下载");
        assertTrue(new File(io(local().getPanorama("theta", second)).path).isFile());
        assertEquals(PANORAMA, typeAt(camera, 1));

        // Deleting row 2 removes the older photo that was never downloaded from the camera, so the
        // camera still lists second and kept's URL, in that order.
        menu(main, R.id.action_delete_enable);
        tap(camera, 2, R.id.photo_imageView);
        menu(main, R.id.action_delete);
        confirm();
        await(() -> rows(camera).size() == 3);
        List<String> left = new ArrayList<>();
        io(theta.getCameraPhotos()).forEach(photo -> left.add(photo.getFileUrl()));
        assertEquals(Arrays.asList(second, kept.name), left);

        menu(main, R.id.action_clear);
        confirm();
        await(() -> empty(camera));
        assertTrue(io(theta.getCameraPhotos()).isEmpty());
    }

    @Test
    public void hzCameraTabDownloadsThroughTheStitch() throws Exception {
        // An xhw SSID makes connect go through the xhw connector. connect waits through that
        // camera's long init.
        HostExample.givePhone("XHW_12345678");
        Activity main = host.call("openAlbum", new JSONObject());
        connect(main);
        Fragment camera = page(main, CameraAlbumManagementFragment.class);
        XhwCameraDataSource xhw = dataRepository.xhwCameraDataSource();
        io(xhw.clearCameraPhoto());
        // takePhoto emits several shooting states. The first CAPTURED state carries the group
        // name, which later keys the local xhw record.
        String group = xhw.takePhoto().subscribeOn(Schedulers.io())
                .filter(shot -> XhwShooting.CAPTURED.equals(shot.getStatus())).blockingFirst().getName();
        refresh(camera);
        // Two rows, a header and the group, shown as XHW_PATCH until downloaded. That row is
        // selected through its linear layout rather than a photo view.
        await(() -> rows(camera).size() == 2);
        assertEquals(XHW_PATCH, typeAt(camera, 1));

        menu(main, R.id.action_download_enable);
        tap(camera, 1, R.id.photo_linearLayout);
        menu(main, R.id.action_download);
        toast("已完成下载");
        assertTrue(new File(io(local().getPanorama("xhw", group)).path).isFile());
        assertEquals(PANORAMA, typeAt(camera, 1));
    }

    @Test
    public void menusBeforeAListIsLoadedDoNothing() throws Exception {
        HostExample.givePhone("THETA12345678.OSC");
        // Storage answers only when let go, so the local album's first load is still on its way.
        ExecutorService storage = Executors.newSingleThreadExecutor();
        CountDownLatch letGo = new CountDownLatch(1);
        storage.execute(() -> {
            try {
                letGo.await();
            } catch (InterruptedException ignored) {
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(storage));
        try {
            Activity main = host.call("openAlbum", new JSONObject());
            Fragment album = page(main, PanoramaAlbumManagementFragment.class);
            // Menu actions before the load, and on the camera tab with no camera connected, must
            // not throw.
            menu(main, R.id.action_delete_enable);
            // The camera tab's menu replaces the album's; no camera is connected.
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            idle();
            menu(main, R.id.action_download_enable);
            menu(main, R.id.action_delete_enable);
            // Restores the io handler before releasing the queue, so the held load finishes and
            // the adapter appears.
            RxJavaPlugins.setIoSchedulerHandler(null);
            letGo.countDown();
            await(() -> list(album).getAdapter() != null);
        } finally {
            // Runs again on failure so the blocked thread is released and the executor ends.
            RxJavaPlugins.setIoSchedulerHandler(null);
            letGo.countDown();
            storage.shutdown();
        }
    }

    @Test
    public void sceneTapAfterADeleteAboveGivesTheRowsPlace() throws Exception {
        HostExample.givePhone("THETA12345678.OSC");
        Activity main = host.call("openAlbum", new JSONObject());
        Fragment album = page(main, PanoramaAlbumManagementFragment.class);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH");
        // Both shots are on one day, so the header is at 0, 新 at 1 and 旧 at 2. Deleting 新 moves 旧
        // to 1, and the view captured before the delete must report its current position, 1,
        // rather than the position it was bound at.
        shoot("旧", day.parse("2099-01-01 09").getTime());
        shoot("新", day.parse("2099-01-01 10").getTime());
        refresh(album);
        await(() -> rows(album).indexOf("旧") == 2);
        View older = row(album, "旧");
        pick(row(album, "新"), 1);
        await(() -> rows(album).indexOf("旧") == 1);
        int[] tapped = {-1};
        ((PanoramaAlbumManagementRecyclerAdapter) list(album).getAdapter()).setOnItemClickListener(new PanoramaAlbumManagementRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPanoramaClick(AppCompatImageView photoImageView, Panorama2 panorama) {
            }

            @Override
            public void onPanoramaLongClick(AppCompatImageView photoImageView, Panorama2 panorama) {
            }

            @Override
            public void onSceneClick(Panorama2 panorama, int position) {
                tapped[0] = position;
            }
        });
        older.findViewById(R.id.name_textView).performClick();
        assertEquals(1, tapped[0]);

        // Deleting from a list that has no row left.
        new PanoramaAlbumManagementRecyclerAdapter(new ArrayList<>()).removeData(Arrays.asList(new Panorama2()));
    }

    /**
     * Runs the Single on an io thread and blocks the caller for its value or error, so Room work
     * never runs on the main thread.
     */
    public static <T> T io(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    static PhotoLocalDataSource local() {
        return dataRepository.photoLocalDataSource();
    }

    /** A panorama shot with the Theta camera and kept as its preview keeps it: downloaded, with its record. */
    public static PanoramaEntity shoot(String scene, long time) {
        ThetaCameraDataSource theta = dataRepository.thetaCameraDataSource();
        // take yields the new photo's URL, and downloadAndSaveCameraPhoto fetches it and stores a
        // record with the given scene and time.
        return io(take(theta).flatMap(url -> theta.downloadAndSaveCameraPhoto(url, scene, time)));
    }

    static Single<String> take(ThetaCameraDataSource theta) {
        // takePhoto gives a capture id. getCameraPhotoUrlById may emit several values; lastOrError
        // keeps the final one and fails if none arrives.
        return theta.takePhoto().flatMap(id -> theta.getCameraPhotoUrlById(id).lastOrError());
    }

    /** The camera tab's connect button, through the connector screens back to the loaded tab (the HZ init takes up to 30 s). */
    static void connect(Activity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        page(main, CameraAlbumManagementFragment.class).requireView().findViewById(R.id.connect_textView).performClick();
        // loaded holds once the camera tab is back on screen with an adapter set. waitFor and then
        // await poll for it.
        BooleanSupplier loaded = () -> page(main, CameraAlbumManagementFragment.class) != null
                && list(page(main, CameraAlbumManagementFragment.class)).getAdapter() != null;
        HostExample.waitFor(loaded);
        await(loaded);
    }

    /** The album screen's tab, if that screen is shown. */
    public static <T extends Fragment> T page(Activity main, Class<T> type) {
        // The nav host's primary fragment is the current screen. Its child tabs are searched only
        // when it is a ManagementFragment, and a tab counts only once its view exists, so null
        // means the album is not shown or the tab is not created yet.
        Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        for (Fragment fragment : shown instanceof ManagementFragment ? shown.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Pull to refresh. */
    public static void refresh(Fragment page) {
        ((SmartRefreshLayout) page.requireView().findViewById(R.id.refreshLayout)).autoRefresh();
    }

    static boolean empty(Fragment page) {
        TextView status = page.requireView().findViewById(R.id.status_textView);
        // Empty means the status text is both visible and showing the not-found message; a hidden
        // status with that text does not count.
        return status.getVisibility() == View.VISIBLE && "未找到照片".equals(status.getText().toString());
    }

    /** The texts of the list's rows as bound: day titles and scene names. */
    static List<String> rows(Fragment page) {
        RecyclerView list = list(page);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binds each position into a new holder off-screen, so every row is read, not only
            // those laid out. Header rows carry title_textView and photo rows carry name_textView.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.title_textView);
            texts.add((title != null ? title : (TextView) holder.itemView.findViewById(R.id.name_textView)).getText().toString());
        }
        return texts;
    }

    static View row(Fragment page, String scene) {
        return rowAt(page, rows(page).indexOf(scene));
    }

    /** The row on screen, scrolled to. */
    public static View rowAt(Fragment page, int index) {
        // Scrolls, then advances the main looper by one second so layout runs and the holder for
        // index exists.
        list(page).scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list(page).findViewHolderForAdapterPosition(index).itemView;
    }

    public static RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.recyclerView);
    }

    static void tap(Fragment page, int index, int id) {
        rowAt(page, index).findViewById(id).performClick();
    }

    static int typeAt(Fragment page, int index) {
        return list(page).getAdapter().getItemViewType(index);
    }

    static void toast(String text) throws InterruptedException {
        // waitFor polls until the latest toast matches. The assert then fails with a readable
        // message if it never did.
        HostExample.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Long press on the photo, then the popup's item. */
    static void pick(View row, int item) {
        row.findViewById(R.id.photo_imageView).performLongClick();
        // Clicks the item at that index in the popup list the long press opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void menu(Activity main, int id) {
        // Lets 100 ms of pending main-thread work run first, so a menu just swapped in by a tab
        // change is in place before the action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((MaterialToolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
