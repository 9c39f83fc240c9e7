/*
 * Walks the device-pick flow of the shoot entry. Tapping a card opens a device guide, back returns
 * to the pick list, and the theta guide's connect sends the user to Wi-Fi settings.
 * wifiSettingsRoundTrip switches the faked SSID before the settings result arrives, so the guide's
 * check on return sees the network the test chose. An unrecognised SSID keeps the guide and shows
 * a toast, while a camera SSID moves on to the preview.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: device pick, Wi-Fi guide and settings, the camera recognised by the SSID on return. */
@RunWith(RobolectricTestRunner.class)
public class DevicePickTest {
    private FragmentActivity main;

    private void awaitScreen(String name) throws Exception {
        HostExample.await(() -> name.equals(HostExample.screen(main)));
    }

    private void tapCard(int position) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits for the holder at that position, since the list binds after the screen appears.
        HostExample.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container_cardView).performClick();
    }

    /** The guide's connect: Wi-Fi settings open, the user joins ssid and comes back. */
    private void wifiSettingsRoundTrip(String ssid) throws Exception {
        main.findViewById(R.id.connect_textView).performClick();
        HostExample.idle();
        // The guide must have started the system Wi-Fi settings for a result.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // The SSID changes before the result is delivered, so the guide's check on return sees the
        // new network.
        HostExample.givePhone(ssid);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        HostExample.idle();
    }

    @Test
    public void thetaGuideRecognisesTheCameraByItsSsid() throws Exception {
        HostExample.givePhone("HomeWifi");
        main = (FragmentActivity) new HostExample().call("shoot", new JSONObject());
        awaitScreen("DevicePickFragment");

        // Card 1 opens the xhw guide and card 0 the theta guide; back from a guide returns to the
        // pick list.
        tapCard(1);
        awaitScreen("XhwDeviceFragment");
        main.getOnBackPressedDispatcher().onBackPressed();
        awaitScreen("DevicePickFragment");
        tapCard(0);
        awaitScreen("ThetaDeviceFragment");

        // Still on another network: the guide stays and says so.
        wifiSettingsRoundTrip("HomeWifi");
        HostExample.await(() -> "未识别到相机设备".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("ThetaDeviceFragment", HostExample.screen(main));

        wifiSettingsRoundTrip("THETA12345678.OSC");
        awaitScreen("ThetaPreviewFragment");
    }
}
