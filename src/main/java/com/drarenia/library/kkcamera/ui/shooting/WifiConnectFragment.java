/*
 * Routing step that makes sure a Wi-Fi camera connection exists and reports the outcome on the
 * previous entry's SavedStateHandle under WIFI_CONNECT_SUCCESSFUL. When the view is created, it
 * first marks the outcome false. It then watches the activity-scoped CameraViewModel: no
 * connection opens the device-pick screen, and a connection returns with true. A
 * DEVICE_PICK_SUCCESSFUL value posted on its own entry also returns, carrying that value.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;

public class WifiConnectFragment extends ButterFragment {

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on this screen's own entry so the device-pick screen can post its result
        // here.
        NavBackStackEntry entry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle handle = entry.getSavedStateHandle();
        //设备选择结果
        handle.getLiveData("DEVICE_PICK_SUCCESSFUL")
                .observe(entry, o -> {
                    popBackStack((Boolean) o);
                });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_wifi_connect;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presets false, so leaving by any path that does not call popBackStack leaves a failure
        // result. This needs a previous entry, so this screen cannot be the start destination.
        getNavController().getPreviousBackStackEntry()
                .getSavedStateHandle()
                .set("WIFI_CONNECT_SUCCESSFUL", false);
        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(),
                cameraDevice -> {
            // A null connection means no device is connected yet.
            if(cameraDevice==null){
                //未连接,跳转选择设备界面
                getNavController().navigate(R.id.action_wifiConnectFragment_to_devicePickFragment);
            }else{
                //已连接,返回上一界面
                popBackStack(true);
            }
        });
    }

    /**
     * Writes the outcome to the screen beneath first, then pops, so that screen's observer sees
     * the value when it becomes current.
     */
    private void popBackStack(boolean success) {
        getNavController().getPreviousBackStackEntry()
                .getSavedStateHandle()
                .set("WIFI_CONNECT_SUCCESSFUL", success);
        getNavController().popBackStack();
    }
}
