/*
 * Screen that guides the user to join the camera's WiFi in system settings and then detects the
 * device. On creation it writes false under "DEVICE_PICK_SUCCESSFUL" on the previous back stack
 * entry and checks the WiFi connection in the activity-scoped CameraViewModel. A non-null
 * connection pops back with true. A null one sets up the toolbar and a throttled button that opens
 * the system WiFi settings through a result launcher. On return it runs
 * DevicePickViewModel.scanWifi under a loading popup and pops with true on success, or shows the
 * error message in a toast.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.Result;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.ui.shooting.DevicePickViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.concurrent.TimeUnit;

/**
 * 当前页引导用户在系统设置中连接相机wifi, 返回后识别设备
 */
public class XhwDeviceFragment extends ButterFragment {
    private MaterialToolbar toolbar;
    private TextView connectTextView;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered while
     * the fragment initializes, before it starts.
     */
    private ActivityResultLauncher wifiSettingLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiSettingLauncher = registerForActivityResult(new ActivityResultContract<Void, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Void unused) {
                // Opens the system WiFi settings screen; the Void input is not used.
                return new Intent(Settings.ACTION_WIFI_SETTINGS);
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // The result code and Intent are ignored and true is always returned, so detection
                // runs every time the user comes back from settings.
                return true;
            }
        }, aBoolean -> {
            if (aBoolean) {
                // Scoped to this fragment, so each return from settings reuses the same
                // DevicePickViewModel and calls scanWifi again.
                DevicePickViewModel viewModel = new ViewModelProvider(this).get(DevicePickViewModel.class);
                LoadingPopupView loading = LoadingUtils.showLoading(getContext(), "识别中");
                viewModel.scanWifi().observe(getViewLifecycleOwner(), new Observer<Result>() {
                    @Override
                    public void onChanged(Result result) {
                        // The loading popup is closed on the first result, whether it succeeded or
                        // failed.
                        loading.dismiss();
                        if (result.isSuccess()) {
                            popBackStack(true);
                        } else {
                            // On failure the screen stays open, so the user can tap the button and
                            // try again.
                            ToastUtils.show(result.getMsg());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_xhw_device;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        toolbar = view.findViewById(R.id.toolbar);
        connectTextView = view.findViewById(R.id.connect_textView);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default of false is written first, so the previous screen reads failure unless
        // popBackStack(true) runs later.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", false);
        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o == null) {
                    setView();
                } else {
                    // A WiFi connection already stored in the shared view model means this step is
                    // done, so the screen reports success at once.
                    popBackStack(true);
                }
            }
        });
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);
        // throttleFirst ignores further taps for 600 ms after an accepted one, so a quick double
        // tap opens settings only once.
        RxView.clicks(connectTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    //需要启动系统设置界面
                    wifiSettingLauncher.launch(null);
                });
    }

    private void popBackStack(boolean successful) {
        // The flag must be set before the pop, because after popping getPreviousBackStackEntry
        // would point at a different entry.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", successful);
        getNavController().popBackStack();
    }
}
