/*
 * Acts as a routing step that gets a camera connected and hands a boolean result back to the
 * screen below through that entry's SavedStateHandle. On view creation it writes a default false.
 * It then watches the shared CameraViewModel: an existing camera pops with true, otherwise it
 * forwards to Wi-Fi selection or to the theta or xhw connector. Results those screens write into
 * this entry's own SavedStateHandle are watched from onCreate and end in the final pop.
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

public class DeviceConnectFragment extends ButterFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back stack entry is the lifecycle owner here, so results set by screens above are
        // received even while this fragment's view is gone.
        NavBackStackEntry navBackStackEntry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();
        savedStateHandle.getLiveData("WIFI_CONNECT_SUCCESSFUL").observe(navBackStackEntry, o -> {
            // Only a failed Wi-Fi step ends here; a true value is ignored and the flow waits for
            // the device connection result.
            if (!((boolean) o)) {
                /*wifi连接失败*/
                popBackStack(false);
            }
        });

        savedStateHandle.getLiveData("DEVICE_CONNECT_SUCCESSFUL").observe(navBackStackEntry, o -> {
            /*相机连接结果*/
            popBackStack((Boolean) o);
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_device_connect;
    }

    @Override
    protected void initStatusBar() {
        //没有状态栏
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The false default written below means the caller reads a failure if this screen is left
        // without an explicit result.
        super.onViewCreated(view, savedInstanceState);


        /*设备连接结果（默认false）*/
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", false);

        // Scoped to the activity, so the device and Wi-Fi connections are shared with the other
        // screens of the flow.
        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);

        cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), cameraDevice -> {
            if (cameraDevice == null) {

                // Reached only when no camera is connected. A chosen Wi-Fi whose type is neither
                // theta nor xhw leads to no navigation.
                cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(), wifiConnection -> {

                    if (wifiConnection == null) {
                        /*未选择wifi设备*/
                        getNavController().navigate(R.id.action_deviceConnectFragment_to_wifiConnectFragment);

                    } else {
                        /*已选择wifi设备*/
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("wifiConnection", wifiConnection);

                        if ("theta".equals(wifiConnection.getType())) {
                            getNavController().navigate(R.id.action_deviceConnectFragment_to_thetaConnectorFragment, bundle);
                        } else if ("xhw".equals(wifiConnection.getType())) {
                            getNavController().navigate(R.id.action_deviceConnectFragment_to_xhwConnectorFragment, bundle);
                        }
                    }
                });

            } else {
                /*已选择相机设备*/
                popBackStack(true);
            }

        });
    }

    /**
     * The result is set on the entry below before popping, so that screen's observer receives it
     * once it is current again.
     */
    private void popBackStack(boolean result) {
        /*设备连接结果*/
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", result);
        getNavController().popBackStack();
    }
}
