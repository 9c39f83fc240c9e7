/*
 * Tests the createPano flow: the upload screen, its album and camera tiles, the picture pickers,
 * and the upload that creates a project on the server. PhoneMedia, registered as the "media"
 * provider, lets JPEGs written by takePhoto show in the system album as MediaStore rows. Helpers
 * read the screen shown through the navigation host, tap rows of its list by position, and open
 * the picker on a chosen tab. On the upload screen the picks come first, then the album tile at
 * the position equal to the pick count, then the camera tile right after it; openPicker and
 * shootOneMore rely on that order. Each visit uses its own HostExample.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.fenmenex.library.appkit.adapter.FragmentViewPager2Adapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Jobs 4 and 12: createPano, the upload screen, its pickers and the upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadingJobTest {
    private final HostExample host = new HostExample();

    /** The phone's media store: rows in a table, queried as MediaStore's provider answers. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * An in-memory database, since SQLiteDatabase.create(null) keeps nothing on disk; it lives
         * as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns are named as MediaStore's image columns, so the album's projections and
            // selections run unchanged.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _size INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the one images table, with the caller's
            // selection and order.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the uri as the result.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) { return null; }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A w×h JPEG in a folder of the phone, with its MediaStore row. */
    private static void takePhoto(String folder, String name, int w, int h, long time) throws Exception {
        // The file lies in the app's external files DCIM folder, and the row's DATA column points
        // at it.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        // A blank image is enough, because only its size matters to the picker's limits.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.MIME_TYPE, "image/jpeg");
        // The bucket id is derived from the folder name, so photos in one folder share it.
        values.put(Media.BUCKET_ID, folder.hashCode());
        values.put(Media.BUCKET_DISPLAY_NAME, folder);
        values.put(Media.SIZE, file.length());
        // The modified time sets the album order, and the tests give each photo its own time.
        values.put(Media.DATE_MODIFIED, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    private static Fragment shown(Activity main) {
        Fragment navHost = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.host_fragment);
        return navHost.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the view of the given id in the row at position of the list (R.id.recyclerView) in root. */
    private static void tap(View root, int position, int id) throws Exception {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Rows appear after layout, so the holder is awaited before the click.
        HostExample.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        HostExample.idle();
    }

    /** The photos the upload screen shows; null while another screen is on top. */
    private static List<Panorama> shownPicks(Activity main) {
        Fragment fragment = shown(main);
        // Returning null signals another screen, so picked can wait for the upload screen to come
        // back.
        if (!(fragment instanceof UploadingFragment) || fragment.getView() == null) {
            return null;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        List<Panorama> panoramas = ((UploadingRecyclerAdapter) list.getAdapter()).getPanoramas();
        // A list not yet filled counts as no picks.
        return panoramas == null ? new ArrayList<>() : panoramas;
    }

    private static int picked(Activity main) throws Exception {
        HostExample.await(() -> shownPicks(main) != null);
        return shownPicks(main).size();
    }

    /** Upload screen → album tile → the picker's page (0 system album, 1 panorama album). */
    private static View openPicker(Activity main, int page) throws Exception {
        // The album tile comes right after the picks, so its position equals the pick count.
        tap(shown(main).requireView(), picked(main), R.id.container_View);
        HostExample.await(() -> HostExample.screen(main).equals("PanoramaPickingFragment"));
        Fragment picking = shown(main);
        TabLayout tabs = picking.requireView().findViewById(R.id.tabLayout);
        // Both tabs must exist before one is selected.
        HostExample.await(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(page).select();
        ViewPager2 pager = picking.requireView().findViewById(R.id.viewPager);
        // The page fragment is taken from the adapter and awaited until its view exists.
        Fragment pageFragment = ((FragmentViewPager2Adapter) pager.getAdapter()).getItem(page);
        HostExample.await(() -> pageFragment.getView() != null);
        return pageFragment.requireView();
    }

    /** Taps a button (android.R.id.button1 positive, button2 negative) of the dialog shown. */
    private static void confirm(int button) {
        // Clicks the dialog's own button view, found by the framework button id.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        HostExample.idle();
    }

    /** Upload screen → camera tile → Theta preview (one-shot) → shutter; back on the upload screen. */
    private static void shootOneMore(Activity main) throws Exception {
        int before = picked(main);
        // The camera tile follows the album tile, at the pick count + 1.
        tap(shown(main).requireView(), before + 1, R.id.container_View);
        // The location permission check (granted on this phone), then the shooting flow.
        HostExample.startNext(main);
        HostExample.await(() -> HostExample.screen(main).equals("ThetaPreviewFragment"));
        shown(main).requireView().findViewById(R.id.shoot_imageView).performClick();
        // Waits until the upload screen is back with more picks than before.
        HostExample.await(() -> shownPicks(main) != null && shownPicks(main).size() > before);
    }

    private static void back(Activity main) {
        ((FragmentActivity) main).getOnBackPressedDispatcher().onBackPressed();
        HostExample.idle();
    }

    /**
     * Allows nine pictures at quality 80 for a project named demo.
     */
    private static final String ARGS = "{\"quality\":80,\"picLimit\":{\"num\":9},\"panoInfo\":{\"name\":\"demo\"}}";

    @Test
    public void createPanoPicksFromTheSystemAlbumUploadsAndCreatesTheProject() throws Exception {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        takePhoto("Camera", "a.jpg", 400, 200, 1);
        takePhoto("Camera", "b.jpg", 400, 200, 2);
        HostExample.givePhone("HomeWiFi");
        Activity main = host.call("createPano", JSONObject.parseObject(ARGS));
        View system = openPicker(main, 0);
        tap(system, 0, R.id.photo_imageView);
        tap(system, 1, R.id.photo_imageView);
        // Confirm returns the picks to the upload screen.
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        assertEquals(2, picked(main));
        // View the first photo, then rename its scene.
        tap(shown(main).requireView(), 0, R.id.photo_imageView);
        // Viewing a pick starts an activity that receives the pick's path.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(shownPicks(main).get(0).getPath(), viewer.getStringExtra("photoPath"));
        tap(shown(main).requireView(), 0, R.id.name_textView);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("客厅");
        confirm(android.R.id.button1);

        shadowOf(main).clickMenuItem(R.id.action_upload);
        HostExample.await(main::isFinishing);
        // Success reports 1, and the server gets the project named demo with its two images in
        // pick order.
        assertEquals("1", host.result(main).getString("result"));
        JsonObject project = HostExample.upload.projects.get(HostExample.upload.projects.size() - 1);
        assertEquals("demo", project.get("name").getAsString());
        JsonArray imgs = project.getAsJsonArray("imgs");
        assertEquals(2, imgs.size());
        assertEquals("客厅", imgs.get(0).getAsJsonObject().get("imgname").getAsString());
        // The pick that was not renamed keeps the default scene name.
        assertEquals("未命名", imgs.get(1).getAsJsonObject().get("imgname").getAsString());
        for (int i = 0; i < 2; i++) {
            String pk = imgs.get(i).getAsJsonObject().get("pk_img_main").getAsString();
            // Each image id names its saved file in the server's folder.
            assertTrue(new File(HostExample.upload.dir, pk + ".jpg").isFile());
            // The Imgname part carries the scene as typed (issue 20 find 7).
            assertEquals(imgs.get(i).getAsJsonObject().get("imgname").getAsString(), HostExample.upload.imgnames.get(Integer.parseInt(pk) - 1));
        }
    }

    /** One more shot, the panorama album, remove, and back keeping or dropping the picks (issue 13 item 3). */
    @Test
    public void shotsAndPanoramaAlbumPicksAreKeptRestoredOrDropped() throws Exception {
        // Each visit joins the Theta's Wi-Fi, so the camera tile reaches its preview.
        HostExample.givePhone("THETA12345678.OSC");
        // First visit: one shot, then back without keeping it.
        Activity main = host.call("createPano", JSONObject.parseObject(ARGS));
        shootOneMore(main);
        assertEquals(1, picked(main));
        back(main);
        // Back asks whether to keep the picks; button2 drops them, and the call ends with 0.
        confirm(android.R.id.button2);
        assertTrue(main.isFinishing());
        assertEquals("0", host.result(main).getString("result"));

        // Second visit: nothing restored; the shot is in the panorama album (the picker opens there).
        HostExample second = new HostExample();
        main = second.call("createPano", JSONObject.parseObject(ARGS));
        // Dropped picks are not restored, but the shot stays in the panorama album.
        assertEquals(0, picked(main));
        View album = openPicker(main, 1);
        // Page 1 is the panorama album, opened on its own tab.
        tap(album, 1, R.id.photo_imageView);
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        assertEquals(1, picked(main));
        // After a confirm the next shot is added once.
        shootOneMore(main);
        assertEquals(2, picked(main));
        back(main);
        // button1 keeps the two picks for the next visit.
        confirm(android.R.id.button1);
        HostExample.await(main::isFinishing);

        // Third visit: the two kept picks are restored; a shot after the restore is added once too.
        HostExample third = new HostExample();
        main = third.call("createPano", JSONObject.parseObject(ARGS));
        // The kept picks are restored on a new call.
        assertEquals(2, picked(main));
        shootOneMore(main);
        // A shot after a restore adds exactly one pick, taking the count from 2 to 3.
        assertEquals(3, picked(main));
        // Remove one.
        tap(shown(main).requireView(), 0, R.id.delete_imageView);
        // Removal asks first; the positive button removes the first pick.
        confirm(android.R.id.button1);
        assertEquals(2, picked(main));
    }

    /** The system album lists all photos by pages of 60, and each folder apart. */
    @Test
    public void systemAlbumPagesAndFolders() throws Exception {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // 61 Camera photos plus one in Screenshots make 62 in all, one more than a page of 60 plus
        // the page it spills into.
        for (int i = 0; i < 61; i++) {
            takePhoto("Camera", i + ".jpg", 2, 1, i);
        }
        takePhoto("Screenshots", "shot.jpg", 2, 1, 100);
        HostExample.givePhone("HomeWiFi");
        Activity main = host.call("createPano", JSONObject.parseObject(ARGS));
        View system = openPicker(main, 0);
        RecyclerView photos = system.findViewById(R.id.recyclerView);
        // The first page stops at 60.
        HostExample.await(() -> photos.getAdapter().getItemCount() == 60);
        // Scroll to the end, then pull up.
        photos.scrollToPosition(59);
        HostExample.idle();
        View srl = system.findViewById(R.id.refreshLayout);
        // A drag from y 250 up to y 40 in steps of 10, then a release: a pull-up on the refresh
        // layout.
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 250, 0));
        for (int y = 240; y > 40; y -= 10) {
            srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 40, 0));
        // The next page brings the remaining 2, so 60 + 2 = 62.
        HostExample.await(() -> photos.getAdapter().getItemCount() == 62);
        // The loading footer closes after a moment; then the folder panel.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        system.findViewById(R.id.folder_linearLayout).performClick();
        // Row 1 of the folder list is Screenshots, as the label check below shows, and the list
        // then holds its one photo.
        tap(system.findViewById(R.id.folderPickerView), 1, R.id.row_linearLayout);
        HostExample.await(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals("Screenshots", ((TextView) system.findViewById(R.id.folder_textView)).getText().toString());
        // Slid away again; shown without the slide, the panel is in place (issue 20 find 17).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlbumFolderPickingView folders = system.findViewById(R.id.folderPickerView);
        // The panel hides once its slide ends.
        assertEquals(View.INVISIBLE, folders.getVisibility());
        folders.show(false);
        // show(false) places the panel at once, with no translation left over.
        assertEquals(0f, folders.findViewById(R.id.folder_frameLayout).getTranslationY(), 0f);
    }

    /** The picture limits (count, ratio, width) and an error reply from the server give their messages. */
    @Test
    public void limitsAndServerErrorsGiveTheirMessages() throws Exception {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // Photos are listed newest first, so positions 0 to 3 are ok 400x200, small 300x150, wide
        // 800x400 and square 300x300.
        takePhoto("Camera", "square.jpg", 300, 300, 1);
        takePhoto("Camera", "wide.jpg", 800, 400, 2);
        takePhoto("Camera", "small.jpg", 300, 150, 3);
        takePhoto("Camera", "ok.jpg", 400, 200, 4);
        HostExample.givePhone("HomeWiFi");
        HostExample.startStandIns();
        // An upload URL on an unknown path of the server makes the server answer with an error.
        Activity main = host.call("createPano", JSONObject.parseObject("{\"picLimit\":{\"num\":2,\"msg\":\"最多2张\","
                + "\"bili\":2,\"biliMsg\":\"须为2:1\",\"maxWidth\":400,\"maxWidthMsg\":\"宽度须不大于400\"},"
                + "\"createPanoUrl\":\"" + HostExample.uploadBase + "nowhere\"}"));
        View system = openPicker(main, 0);
        // Square fails the 2:1 ratio.
        tap(system, 3, R.id.photo_imageView);
        assertEquals("须为2:1", ShadowToast.getTextOfLatestToast());
        // Wide is 2:1 but 800 wide, over the 400 limit.
        tap(system, 2, R.id.photo_imageView);
        assertEquals("宽度须不大于400", ShadowToast.getTextOfLatestToast());
        tap(system, 0, R.id.photo_imageView);
        tap(system, 1, R.id.photo_imageView);
        // With two already picked, the count message shows even for the too-wide photo, so the
        // count is checked before the width.
        tap(system, 2, R.id.photo_imageView);
        assertEquals("最多2张", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        assertEquals(2, picked(main));
        // No shot past the count either (after the location permission check).
        int toasts = ShadowToast.shownToastCount();
        // Position 3 is the camera tile: two picks, then the album tile at 2.
        tap(shown(main).requireView(), 3, R.id.container_View);
        HostExample.startNext(main);
        // Exactly one new toast appears, the count message, and no shooting screen opens.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("最多2张", ShadowToast.getTextOfLatestToast());
        assertEquals("UploadingFragment", HostExample.screen(main));

        int projects = HostExample.upload.projects.size();
        shadowOf(main).clickMenuItem(R.id.action_upload);
        // The server's error text is shown; the call goes on and no project is created.
        HostExample.await(() -> "unknown request /nowhere".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        assertEquals(projects, HostExample.upload.projects.size());
    }
}
