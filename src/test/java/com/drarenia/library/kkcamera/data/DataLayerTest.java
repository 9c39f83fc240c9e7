/*
 * Exercises the camera library's local data layer under Robolectric. It covers Room storage of
 * panoramas and scenes, preference round trips, mapping createPano JSON onto UploadingArgs, saving
 * a panorama on an API 29 phone, and dropping a disposed camera connect. setUp builds a fresh
 * database, preferences store and both local data sources for each test. Every asynchronous call
 * goes through get, which blocks until the Single finishes, so each assertion sees the completed
 * write. Tests that change global state restore the SDK level, the Rx plugins and the system
 * property in finally blocks.
 */
package com.drarenia.library.kkcamera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;
import androidx.room.rxjava3.EmptyResultSetException;

import com.alibaba.fastjson.JSONObject;
import com.bralelor.camera.library.connection.ServerAddress;
import com.drarenia.library.kkcamera.data.source.PhotoLocalDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.ShootingLocalDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.XhwCameraDataSourceImpl;
import com.drarenia.library.kkcamera.datastore.DataStoreModule;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.drarenia.library.kkcamera.room.RoomModule;
import com.drarenia.library.kkcamera.room.database.AppDatabase;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data layer's rules: Room (from the shipped asset database), the DataStore keys, and the
 * createPano JSON mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Reassigned in setUp before each test; both the Room-backed methods and the preference-backed
     * methods of the album data are reached through it.
     */
    private PhotoLocalDataSourceImpl photos;
    private ShootingLocalDataSourceImpl shooting;

    @Before
    public void setUp() {
        // Built the way CameraModuleInstaller builds them.
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase appDatabase = new RoomModule(app).createAppDatabase("kkcamera.db");
        // One preferences store is handed to both data sources, so keys written through photos and
        // through shooting live in the same DataStore.
        RxDataStore<Preferences> preferences = new DataStoreModule().createPreferences(app);
        photos = new PhotoLocalDataSourceImpl(app, appDatabase, preferences);
        shooting = new ShootingLocalDataSourceImpl(app, preferences);
    }

    /** Room refuses queries on the main thread. */
    private static <T> T get(Single<T> single) {
        // subscribeOn moves the whole chain, Room's query included, onto an io thread. blockingGet
        // parks the test thread until the Single succeeds or rethrows its error, which is how the
        // EmptyResultSetException below reaches assertThrows.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Inserts a row with the given type and name and a fixed scene. The tests rely on the returned
     * entity carrying the generated id and createDate.
     */
    private PanoramaEntity addPanorama(String type, String name) {
        PanoramaEntity entity = new PanoramaEntity();
        entity.type = type;
        entity.name = name;
        entity.scene = "客厅";
        return get(photos.addPanorama(entity));
    }

    @Test
    public void panoramasAreStoredFoundUpdatedAndDeleted() {
        // Two rows of different types. Lookups are keyed by the (type, name) pair, so the theta
        // URL asked for under type xhw finds nothing.
        PanoramaEntity theta = addPanorama("theta", "http://camera/100.JPG");
        addPanorama("xhw", "G100");
        assertTrue(theta.id > 0);

        PanoramaEntity byId = get(photos.getPanorama(theta.id));
        assertEquals("http://camera/100.JPG", byId.name);
        assertEquals(theta.createDate, byId.createDate);
        assertEquals(theta.id, get(photos.getPanorama("theta", "http://camera/100.JPG")).id);
        // A missing row fails the Single; the album turns that into a placeholder.
        assertThrows(EmptyResultSetException.class, () -> get(photos.getPanorama("xhw", "http://camera/100.JPG")));

        // The first update changes path by id and the second changes scene by the (type, name)
        // key. Re-reading by id shows that both landed on the same row.
        assertTrue(get(photos.updatePanorama(theta.id, "/panoramas/100.jpg")));
        assertTrue(get(photos.updatePanoramaScene("theta", "http://camera/100.JPG", "卧室")));
        PanoramaEntity updated = get(photos.getPanorama(theta.id));
        assertEquals("/panoramas/100.jpg", updated.path);
        assertEquals("卧室", updated.scene);

        // After G100 is removed and G101 is added, the table holds the theta row and G101, hence
        // size 2.
        assertTrue(get(photos.removePanorama("xhw", "G100")));
        addPanorama("xhw", "G101");
        assertEquals(2, get(photos.getPanoramas()).size());
        assertTrue(get(photos.clearPanoramas()));
        assertTrue(get(photos.getPanoramas()).isEmpty());
        // Clearing a table that is already empty still emits true rather than failing.
        assertTrue(get(photos.clearPanoramas()));
    }

    @Test
    public void aSceneIsAddedOnceAndRemoved() {
        assertFalse(get(photos.getSceneExisted("玄关")));
        SceneEntity added = get(photos.addScene("玄关"));
        assertEquals("玄关", added.name);
        // Adding a name that already exists returns the existing row with the same id instead of a
        // duplicate, so getScenes still has one entry.
        assertEquals(added.id, get(photos.addScene("玄关")).id);
        assertEquals(1, get(photos.getScenes()).size());
        assertTrue(get(photos.getSceneExisted("玄关")));

        assertTrue(get(photos.removeScene("玄关")));
        assertFalse(get(photos.getSceneExisted("玄关")));
        assertTrue(get(photos.getScenes()).isEmpty());
    }

    @Test
    public void preferenceKeysRoundTrip() {
        // With nothing written, the cache reads as an empty list rather than null, and writing
        // null below resets it to that same empty state.
        assertTrue(get(photos.getUploadingCache()).isEmpty());
        Panorama panorama = new Panorama();
        panorama.path = "/panoramas/100.jpg";
        panorama.scene = "客厅";
        get(photos.setUploadingCache(Collections.singletonList(panorama)));
        List<Panorama> cache = get(photos.getUploadingCache());
        // The list read back must equal the one written under Panorama's equals. The scene field
        // is then checked on its own.
        assertEquals(Collections.singletonList(panorama), cache);
        assertEquals("客厅", cache.get(0).scene);
        get(photos.setUploadingCache(null));
        assertTrue(get(photos.getUploadingCache()).isEmpty());

        // An unset viewer mode reads back as a default value, and once set it reads back exactly.
        assertEquals("", get(photos.getPhotoViewerMode()));
        get(photos.setPhotoViewerMode("ZOOM"));
        assertEquals("ZOOM", get(photos.getPhotoViewerMode()));

        // The expand flag defaults to true. Each setter's Single is awaited through get, so the
        // next read sees the write.
        assertTrue(get(shooting.getFastShootingViewExpand()));
        get(shooting.expandFastShootingView(false));
        assertFalse(get(shooting.getFastShootingViewExpand()));
        get(shooting.enableFastShooting(false));
        assertFalse(get(shooting.getFastShootingEnabled()));
    }

    @Test
    public void createPanoJsonMapsOntoUploadingArgs() {
        // The arguments as JS hands them to createPano, including a nested panoInfo object and a
        // picLimit object.
        JSONObject param = JSONObject.parseObject("{\"uploadUrl\":\"http://127.0.0.1:8090/upload\","
                + "\"createPanoUrl\":\"http://127.0.0.1:8090/create\",\"quality\":80,\"panoInfo\":{\"title\":\"t\"},"
                + "\"picLimit\":{\"num\":9,\"msg\":\"最多9张\",\"bili\":2,\"biliMsg\":\"须为2:1\"}}");
        // The mapping CameraModule.createPano makes.
        UploadingArgs args = JSONObject.parseObject(param.toJSONString(), UploadingArgs.class);

        // Top-level keys map by name onto UploadingArgs' getters. quality becomes an int, and the
        // nested picLimit becomes a PicLimit whose num is a boxed Integer and whose bili is a
        // float.
        assertEquals("http://127.0.0.1:8090/upload", args.getUploadUrl());
        assertEquals("http://127.0.0.1:8090/create", args.getCreatePanoUrl());
        assertEquals(80, args.getQuality());
        UploadingArgs.PicLimit picLimit = args.getPicLimit();
        assertEquals(Integer.valueOf(9), picLimit.getNum());
        assertEquals("最多9张", picLimit.getMsg());
        assertEquals(2f, picLimit.getBili(), 0f);
        assertEquals("须为2:1", picLimit.getBiliMsg());
        // A limit JS leaves out stays null: no limit.
        assertNull(picLimit.getMaxWidth());
    }

    /**
     * On a phone below Android 11 (here 10) the media scanner lists the copy in the album folder,
     * so saving adds no second, re-encoded copy through the media store.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedPanoramaReachesTheGalleryOnce() throws Exception {
        // NATIVE graphics mode makes Bitmap.compress write real JPEG bytes, so the save path gets
        // an actual 8x4 image in the cache dir to copy.
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "100.jpg");
        try (OutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Panorama2 panorama = new Panorama2();
        panorama.setPath(source.getPath());
        // Saving needs mounted external storage. SDK_INT is forced to Q (API 29) through
        // reflection only for the save and is restored in finally, so later tests see the real
        // level.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            get(photos.savePanorama(panorama));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No content-resolver insert means nothing went through the media store. The first
        // broadcast is the scanner intent for the copy in the app's external Pictures folder,
        // which keeps the source file name.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir("Pictures"), "100.jpg")), scan.getData());
    }

    /** A connect the caller gave up on gets no later result: the refusal reaches only the one still waiting. */
    @Test
    public void aDisposedConnectIsNotAnsweredLater() {
        // Errors RxJava cannot deliver to any subscriber go into this list instead of the default
        // handler, so the test can see whether the disposed connect produced a late one.
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // The camera's address from its hotspot, pointed at a loopback address where nothing listens.
        System.setProperty("kkcamera.xhw.host", "127.0.0.2");
        ServerAddress.getInstance().selectHost("192.168.0.100");
        XhwCameraDataSourceImpl xhw = new XhwCameraDataSourceImpl(RuntimeEnvironment.getApplication().getCacheDir().getPath(), photos);
        try {
            // The first connect is disposed right after subscribing, while its attempt is still
            // running. The second is awaited and must fail; blockingGet throws the error as a
            // RuntimeException, wrapping it if it is checked. A failure still emitted for the
            // disposed one would show up in undelivered.
            xhw.connectCamera("XHW_12345678").subscribe(o -> { }, e -> { }).dispose();
            assertThrows(RuntimeException.class, () -> xhw.connectCamera("XHW_12345678").blockingGet());
            assertTrue(undelivered.isEmpty());
        } finally {
            // Resets the global error handler and drops the host override even when an assertion
            // fails, so other tests run with default behaviour.
            RxJavaPlugins.reset();
            System.clearProperty("kkcamera.xhw.host");
        }
    }
}
