/*
 * Shows a waiting screen while the Theta camera connects, and reports the outcome to the previous
 * navigation entry under "DEVICE_CONNECT_SUCCESSFUL". If the activity-scoped CameraViewModel
 * already holds a device, it returns at once with success. Otherwise it locks portrait, blocks the
 * back button and starts a ThetaConnectorViewModel connection. Each result updates the message
 * text. Code 1 stores the device from the "wifiConnection" argument in the shared view model and
 * returns success. Code 0 shows a toast and returns failure.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.entity.ConnectResult;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;

public class ThetaConnectorFragment extends ButterFragment {

    private TextView msgTextView;

    private CameraViewModel cameraViewModel;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_theta_connector;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        msgTextView = view.findViewById(R.id.msg_textView);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.hideFullScreen(ImmersionBar.with(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writing false first means the previous screen reads a failure unless one of the
        // popBackStack calls overwrites it.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", false);

        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // The shared, activity-scoped connection decides the path: null means no camera is
        // connected yet, so the connecting UI is set up; a device means the screen can return
        // success at once.
        cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), device -> {
            if (device == null) {
                setView();
            } else {
                popBackStack(true);
            }
        });
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The callback is tied to the view lifecycle, so it is removed with the view. While it is
        // active, every back press is swallowed and a toast asks the user to wait while the camera
        // initializes.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ToastUtils.show("相机正在初始化, 请稍后返回");
            }
        });

        ThetaConnectorViewModel thetaConnectorViewModel = new ViewModelProvider(this).get(ThetaConnectorViewModel.class);
        thetaConnectorViewModel.connect().observe(getViewLifecycleOwner(), (ConnectResult result) -> {
            msgTextView.setText(result.getMsg());
            // Codes other than 1 and 0, such as the connecting state, only refresh the message
            // text.
            if (1 == result.getCode()) {
                // The device is read from the fragment arguments, so this screen must be opened
                // with a serializable CameraDevice under "wifiConnection".
                CameraDevice cameraDevice = (CameraDevice) getArguments().getSerializable("wifiConnection");
                cameraViewModel.setDeviceConnection(cameraDevice);
                popBackStack(true);
            } else if (result.getCode() == 0) {
                ToastUtils.show(result.getMsg());
                popBackStack(false);
            }
        });
    }

    /**
     * The outcome is written to the previous entry's SavedStateHandle before popping, so that
     * destination can read it when it resumes.
     */
    private void popBackStack(boolean successful) {
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", successful);
        getNavController().popBackStack();
    }

}
