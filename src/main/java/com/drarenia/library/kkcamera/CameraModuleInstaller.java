/*
 * Sets up the camera library's shared services once and exposes them through static fields.
 * onCreate must run first: it stores the Application, starts the tool, log and toast helpers,
 * creates both panorama folders, builds the HTTP services, database and preference store, and
 * wires them through the data sources into one DataRepository. onCreateDelay then performs the
 * deferred camera environment setup, and it does nothing before onCreate has run.
 */
package com.drarenia.library.kkcamera;

import android.app.Application;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;

import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.data.source.PhotoLocalDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.PhotoRemoteDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.ShootingLocalDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.ThetaCameraDataSourceImpl;
import com.drarenia.library.kkcamera.data.source.XhwCameraDataSourceImpl;
import com.drarenia.library.kkcamera.datastore.DataStoreModule;
import com.drarenia.library.kkcamera.retrofit.RetrofitModule;
import com.drarenia.library.kkcamera.retrofit.api.AppService;
import com.drarenia.library.kkcamera.retrofit.api.ThetaService;
import com.drarenia.library.kkcamera.room.RoomModule;
import com.drarenia.library.kkcamera.room.database.AppDatabase;
import com.drarenia.library.kkcamera.utils.DirUtils;
import com.lxj.xpopup.XPopup;
import com.fenmenex.library.appkit.log.SdkLogUtils;
import com.fenmenex.library.appkit.toast.SdkToastUtils;
import com.fenmenex.library.appkit.utilcode.SdkToolUtils;

import java.io.File;

public class CameraModuleInstaller {
    /**
     * Read from the build configuration on each onCreate and passed to both the log helper and
     * RetrofitModule.
     */
    public static boolean logEnabled;

    /**
     * Absolute folder paths filled by onCreate and handed to the matching camera data source.
     */
    public static String thetaPanoramaDir;
    public static String xhwPanoramaDir;
    /** Theta base URL, set by onCreate; also read by the live preview (view.theta.HttpConnector). */
    public static String thetaBaseUrl;

    public static final String DEFAULT_SCENE = "未命名";

    /**
     * Null until onCreate runs, which is how onCreateDelay tells that setup has not happened yet.
     */
    public static Application application;
    public static DataRepository dataRepository;

    public static void onCreate(Application applicationArg) {
        application = applicationArg;
        logEnabled = BuildConfig.LOG_ENABLE;
        // Reset so that a repeated onCreate lets onCreateDelay run the camera environment setup
        // again.
        initedDelay = false;

        // tools-util
        SdkToolUtils.init(applicationArg);

        // log
        final File logPathDir = DirUtils.getCacheDir(applicationArg, "logs");
        // Logs are written under a logs folder inside the app cache directory.
        SdkLogUtils.init(logEnabled, logPathDir.getAbsolutePath());

        SdkToastUtils.init(applicationArg);

        // data
        // Both panorama folders are created and their paths stored before the camera data sources
        // that take those paths are built.
        thetaPanoramaDir = getPanoramaDir(applicationArg, "theta").getAbsolutePath();
        xhwPanoramaDir = getPanoramaDir(applicationArg, "xhw").getAbsolutePath();

        RetrofitModule retrofitModule = new RetrofitModule(logEnabled);
        AppService appService = retrofitModule.createAppService("https://service.example/");
        // The Theta service uses a fixed local-network base URL over plain HTTP; the system property
        // kkcamera.theta.url points it at another camera (a stand-in).
        thetaBaseUrl = System.getProperty("kkcamera.theta.url", "http://192.168.1.1:80/");
        ThetaService thetaService = retrofitModule.createThetaService(thetaBaseUrl);
        // The database and preference store are built once and shared: the photo local source
        // takes both, and the shooting source takes the preferences.
        AppDatabase appDatabase = new RoomModule(applicationArg).createAppDatabase("kkcamera.db");
        RxDataStore<Preferences> preferences = new DataStoreModule().createPreferences(applicationArg.getApplicationContext());
        PhotoRemoteDataSourceImpl photoRemoteDataSource = new PhotoRemoteDataSourceImpl(appService);
        // Built before both camera sources because each of them takes the photo local source as a
        // dependency.
        PhotoLocalDataSourceImpl photoLocalDataSource = new PhotoLocalDataSourceImpl(applicationArg, appDatabase, preferences);
        ThetaCameraDataSourceImpl thetaCameraDataSource = new ThetaCameraDataSourceImpl(thetaService, thetaPanoramaDir, photoLocalDataSource);
        XhwCameraDataSourceImpl xhwCameraDataSource = new XhwCameraDataSourceImpl(xhwPanoramaDir, photoLocalDataSource);
        ShootingLocalDataSourceImpl shootingLocalDataSource = new ShootingLocalDataSourceImpl(applicationArg, preferences);
        dataRepository = new DataRepository(photoRemoteDataSource, thetaCameraDataSource, xhwCameraDataSource, photoLocalDataSource, shootingLocalDataSource);

        XPopup.setPrimaryColor(ContextCompat.getColor(applicationArg, R.color.kkcamera_blue));
    }

    /**
     * Returns the named subfolder of a panoramas folder in the app's pictures directory, creating
     * any missing folders. The mkdirs result is ignored, so the same File comes back whether the
     * folder existed, was made or could not be made.
     */
    private static File getPanoramaDir(Application applicationArg, String child) {
        File panoramaDir = DirUtils.getFileDir(applicationArg, Environment.DIRECTORY_PICTURES, "panoramas");
        File dir = new File(panoramaDir, child);
        dir.mkdirs();
        return dir;
    }

    /**
     * Guards onCreateDelay so the camera environment setup runs at most once per onCreate.
     */
    private static boolean initedDelay;

    /**
     * Calling it before onCreate, or a second time, does nothing.
     */
    public static void onCreateDelay() {
        if (null != application && !initedDelay) {
            HZCameraEnv.setup(application);
            initedDelay = true;
        }
    }
}
