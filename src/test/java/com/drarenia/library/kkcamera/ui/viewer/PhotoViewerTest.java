/*
 * Drives the album's photo viewer through three openings of one photo. It checks that the first
 * opening is in zoom mode and that switching the mode in each viewer decides the mode of the next.
 * The host opens the album, one photo is shot and the album is refreshed. Each pass then clicks
 * that photo's thumbnail, starts the viewer and reads the fragment held in its content frame.
 */
package com.drarenia.library.kkcamera.ui.viewer;

import static com.drarenia.library.kkcamera.example.HostExample.await;
import static com.drarenia.library.kkcamera.ui.management.AlbumManagementTest.page;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.example.HostExample;
import com.drarenia.library.kkcamera.ui.management.AlbumManagementTest;
import com.drarenia.library.kkcamera.ui.management.PanoramaAlbumManagementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo viewer, opened from the album: VR and zoom modes, the last choice kept for the next photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void modeSwitchesAndIsRememberedBothWays() throws Exception {
        HostExample.givePhone("THETA12345678.OSC");
        Activity main = new HostExample().call("openAlbum", new JSONObject());
        Fragment album = page(main, PanoramaAlbumManagementFragment.class);
        RecyclerView list = AlbumManagementTest.list(album);
        await(() -> list.getAdapter() != null);
        String path = AlbumManagementTest.shoot("客厅", 0).path;
        AlbumManagementTest.refresh(album);
        // Waits for two items; the loop then clicks the item at position 1, and the viewer's
        // photoPath extra must be the shot's path.
        await(() -> list.getAdapter().getItemCount() == 2);

        // No choice yet: zoom. Each viewer switches, and the next one opens in the mode chosen.
        Class<?>[] modes = {PhotoZoomFragment.class, PhotoVrFragment.class, PhotoZoomFragment.class};
        for (int i = 0; i < modes.length; i++) {
            AlbumManagementTest.rowAt(album, 1).findViewById(R.id.photo_imageView).performClick();
            FragmentActivity viewer = (FragmentActivity) HostExample.startNext(main);
            assertEquals(path, viewer.getIntent().getStringExtra("photoPath"));
            await(() -> content(viewer) != null);
            assertEquals(modes[i], content(viewer).getClass());
            viewer.findViewById(R.id.mode_imageView).performClick();
            // The mode after the switch alternates: i=0 gives modes[1] (VR), i=1 gives modes[0]
            // (zoom), i=2 gives VR again. Each of these equals modes[i+1], so every opening after
            // the first proves the previous choice was kept.
            Class<?> next = modes[(i + 1) % 2];
            await(() -> next.isInstance(content(viewer)));
            // Finishing each viewer makes the next pass start a new one, whose first fragment can
            // only come from the remembered choice.
            viewer.finish();
        }
    }

    /**
     * The viewer's current mode is whichever fragment occupies the content frame; it is null until
     * the first one is added.
     */
    private static Fragment content(FragmentActivity viewer) {
        return viewer.getSupportFragmentManager().findFragmentById(R.id.content_frameLayout);
    }
}
