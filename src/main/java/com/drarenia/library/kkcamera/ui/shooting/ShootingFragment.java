/*
 * Routing screen for one shooting session, driven by the device connection held in the
 * activity-scoped CameraViewModel. With no device connected it opens the device-connect screen.
 * With a device connected it opens the preview screen for that device type, passing along the
 * oneShot flag. Outcomes posted on its own back-stack entry end the session: the result goes to
 * the previous entry's handle, or, when there is no previous entry, to the activity result before
 * the activity finishes. The interrupt flag, set by those outcomes, keeps onViewCreated from
 * routing forward again.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.app.Activity;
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

public class ShootingFragment extends ButterFragment {

    /**
     * interrupt turns true once an outcome has ended the session; oneShot comes from the
     * navigation arguments.
     */
    private boolean interrupt = false, oneShot;

    public ShootingFragment() {
    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be present; a missing oneShot key defaults to false.
        oneShot = getArguments().getBoolean("oneShot", false);
        // Stored on the activity-scoped view model so other screens sharing it can read the flag.
        new ViewModelProvider(requireActivity()).get(CameraViewModel.class).setOneShot(oneShot);
        NavBackStackEntry entry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle handle = entry.getSavedStateHandle();
        //设备连接结果
        handle.getLiveData("DEVICE_CONNECT_SUCCESSFUL")
                .observe(entry, o -> {
                    if (!((Boolean) o)) {
                        interrupt = true;
                        popBackStack(false);
                    }
                });
        // Every delivered value ends the session with that value as the outcome.
        handle.getLiveData("SHOOT_SUCCESSFUL")
                .observe(entry, o -> {
                    interrupt = true;
                    popBackStack((Boolean) o);
                });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_shooting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once an outcome has arrived, skip routing so the screen does not navigate forward again
        // while it is leaving.
        if (interrupt) {
            return;
        }
        //拍摄结果设置为空
        if (getNavController().getPreviousBackStackEntry() != null) {
            getNavController().getPreviousBackStackEntry()
                    .getSavedStateHandle()
                    .set("SHOOT_SUCCESSFUL", null);
        }
        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // Runs on every connection change while the view exists, not only once.
        cameraViewModel.getDeviceConnection()
                .observe(getViewLifecycleOwner(), cameraDevice -> {
                    if (cameraDevice == null) {
                        //未连接,跳转设备连接界面
                        getNavController().navigate(R.id.action_shootingFragment_to_deviceConnectFragment);
                    } else {
                        //已连接,按设备类型跳转预览界面
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("oneShot", oneShot);
                        // Device types other than "theta" and "xhw" lead to no navigation.
                        if ("theta".equals(cameraDevice.getType())) {
                            getNavController().navigate(R.id.action_shootingFragment_to_thetaPreviewFragment, bundle);
                        } else if ("xhw".equals(cameraDevice.getType())) {
                            getNavController().navigate(R.id.action_shootingFragment_to_xhwPreviewFragment, bundle);
                        }
                    }
                });
    }

    private void popBackStack(boolean success) {
        // Being the first destination means nobody on the nav stack can read the result, so it
        // goes to the activity instead. Only success sets RESULT_OK; a failure leaves the
        // activity's default result.
        if (getNavController().getPreviousBackStackEntry() == null) {
            if (success) {
                requireActivity().setResult(Activity.RESULT_OK);
            }
            requireActivity().finish();
        } else {
            getNavController().getPreviousBackStackEntry()
                    .getSavedStateHandle()
                    .set("SHOOT_SUCCESSFUL", success);
            getNavController().popBackStack();
        }
    }
}
