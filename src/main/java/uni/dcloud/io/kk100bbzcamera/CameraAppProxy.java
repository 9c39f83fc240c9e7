/*
 * Hooks the uni-app application lifecycle: main-process creation passes the Application to
 * CameraModuleInstaller.onCreate, and sub-process creation does nothing.
 */
package uni.dcloud.io.kk100bbzcamera;

import android.app.Application;

import com.drarenia.library.kkcamera.CameraModuleInstaller;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class CameraAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        CameraModuleInstaller.onCreate(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {


    }
}
