/*
 * Screen shown while the app connects to a camera. It first writes false under
 * "DEVICE_CONNECT_SUCCESSFUL" on the previous back stack entry, then watches the device connection
 * in the activity-scoped CameraViewModel. A non-null connection pops straight back with true. A
 * null one locks the screen to portrait, blocks the back key, and runs
 * XhwConnectorViewModel.connect with the SSID of the CameraDevice passed in. Each ConnectResult
 * message is shown on screen, and codes 1 and 0 pop back with the matching flag.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.entity.ConnectResult;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;

/**
 * XHW相机连接界面
 */
public class XhwConnectorFragment extends ButterFragment {

    private TextView msgTextView;

    private CameraViewModel cameraViewModel;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_xhw_connector;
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default of false is written first, so the previous screen reads failure unless
        // popBackStack(true) runs later.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", false);
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o == null) {
                    setView();
                } else {
                    // A connection already stored in the shared view model means nothing needs
                    // doing, so the screen reports success at once.
                    popBackStack(true);
                }
            }
        });
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //初始化期间拦截返回键
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ToastUtils.show("相机正在初始化, 请稍后返回");
            }
        });
        // The "wifiConnection" argument must hold a CameraDevice; without arguments,
        // getArguments() returns null and this line throws.
        CameraDevice deviceConnection = (CameraDevice) getArguments().getSerializable("wifiConnection");
        XhwConnectorViewModel model = new ViewModelProvider(this).get(XhwConnectorViewModel.class);
        model.connect(deviceConnection.getSsid()).observe(getViewLifecycleOwner(), new Observer<ConnectResult>() {
            @Override
            public void onChanged(ConnectResult connectResult) {
                msgTextView.setText(connectResult.getMsg());
                // Codes other than 1 and 0 (the connecting updates) only change the text and keep
                // the screen open.
                if (1 == connectResult.getCode()) {
                    // The device is stored in the activity-scoped view model before popping, so
                    // other screens that share it see the connection.
                    cameraViewModel.setDeviceConnection(deviceConnection);
                    popBackStack(true);
                } else if (connectResult.getCode() == 0) {
                    ToastUtils.show(connectResult.getMsg());
                    popBackStack(false);
                }
            }
        });
    }

    private void popBackStack(boolean successful) {
        // The flag must be set before the pop, because after popping getPreviousBackStackEntry
        // would point at a different entry.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_CONNECT_SUCCESSFUL", successful);
        getNavController().popBackStack();
    }
}
