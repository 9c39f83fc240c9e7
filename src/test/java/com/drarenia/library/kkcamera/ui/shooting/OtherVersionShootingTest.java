/*
 * Checks the shooting chains reached by navigating straight to a shooting destination from a
 * camera preview, with scene hall, through to the result screen. The xhw test confirms and expects
 * a stored xhw panorama with that scene, a file on disk, and a name among the camera's photo
 * groups. The theta test deletes and expects one fewer camera photo and one fewer local theta
 * record.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Job 16: the other version's shooting chain, which nothing navigates to, opened by id from the preview. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionShootingTest {

    /** The camera's preview, then the destination with scene "hall", up to the result screen. */
    private static Activity shootFromPreview(String ssid, String preview, int destination) throws Exception {
        HostExample.givePhone(ssid);
        Activity main = new HostExample().call("shoot", new JSONObject());
        HostExample.await(() -> HostExample.screen(main).equals(preview));
        Bundle args = new Bundle();
        args.putString("scene", "hall");
        // Navigates by destination id from the preview the shoot entry reached for this SSID,
        // passing the scene as an argument.
        Navigation.findNavController(main, R.id.host_fragment).navigate(destination, args);
        HostExample.await(() -> HostExample.screen(main).equals("ShootingResultFragment"));
        return main;
    }

    /**
     * Clicks the view with this id on the current screen, which is the nav host's primary
     * fragment.
     */
    private static void click(Activity main, int id) {
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(id).performClick();
    }

    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void xhwShootGenerateAndConfirm() throws Exception {
        Activity main = shootFromPreview("XHW_12345678", "XhwPreviewFragment", R.id.xhwShootingFragment);
        click(main, R.id.confirm_textView);
        HostExample.await(() -> HostExample.screen(main).equals("XhwPreviewFragment"));
        DataRepository data = CameraModuleInstaller.dataRepository;
        List<PanoramaEntity> shots = get(data.photoLocalDataSource().getPanoramas("xhw"));
        // The last xhw record returned is taken as the shot just confirmed.
        PanoramaEntity shot = shots.get(shots.size() - 1);
        assertEquals("hall", shot.scene);
        assertTrue(new File(shot.path).isFile());
        assertTrue(get(data.xhwCameraDataSource().getPhotoGroups()).contains(shot.name));
    }

    @Test
    public void thetaShootAndDelete() throws Exception {
        Activity main = shootFromPreview("THETA12345678.OSC", "ThetaPreviewFragment", R.id.thetaShootingFragment);
        DataRepository data = CameraModuleInstaller.dataRepository;
        // Counts are taken on the result screen, once the shot exists both on the camera and
        // locally, so delete must remove it from both.
        int photos = get(data.thetaCameraDataSource().getCameraPhotos()).size();
        int shots = get(data.photoLocalDataSource().getPanoramas("theta")).size();
        click(main, R.id.delete_textView);
        HostExample.await(() -> HostExample.screen(main).equals("ThetaPreviewFragment"));
        assertEquals(photos - 1, get(data.thetaCameraDataSource().getCameraPhotos()).size());
        assertEquals(shots - 1, get(data.photoLocalDataSource().getPanoramas("theta")).size());
    }
}
