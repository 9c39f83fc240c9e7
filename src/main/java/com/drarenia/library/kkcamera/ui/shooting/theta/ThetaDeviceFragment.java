/*
 * Guides the user to join the Theta camera's Wi-Fi and reports the result to the previous
 * navigation entry under "DEVICE_PICK_SUCCESSFUL", written as false on entry. If the
 * activity-scoped CameraViewModel already holds a Wi-Fi connection, the screen returns success at
 * once. Otherwise it locks portrait, sets up the toolbar and opens the system Wi-Fi settings when
 * the connect text is tapped. When the user comes back from settings, it shows a loading popup and
 * runs a Wi-Fi scan through DevicePickViewModel. A successful scan returns success, and a failed
 * scan shows its message and stays on the screen.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.ui.shooting.DevicePickViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.concurrent.TimeUnit;

public class ThetaDeviceFragment extends ButterFragment {

    private MaterialToolbar toolbar;

    private TextView connectTextView;

    /**
     * The launcher is registered in onCreate because AndroidX requires result launchers to be
     * registered before the fragment starts.
     */
    private ActivityResultLauncher wifiSettingLauncher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiSettingLauncher = registerForActivityResult(new ActivityResultContract<Void, Boolean>() {
            @Override
            public Intent createIntent(Context context, Void input) {
                return new Intent(Settings.ACTION_WIFI_SETTINGS);
            }

            @Override
            public Boolean parseResult(int resultCode, Intent intent) {
                // The result code and intent are ignored, so leaving settings by any route counts
                // as true and triggers a scan.
                return true;
            }
        }, (Boolean result) -> {
            if (result) {
                // The view model is scoped to this fragment, so repeated returns from settings
                // reuse the same instance.
                DevicePickViewModel devicePickViewModel = new ViewModelProvider(this).get(DevicePickViewModel.class);
                LoadingPopupView loadingPopup = LoadingUtils.showLoading(getContext(), "识别中");
                devicePickViewModel.scanWifi().observe(getViewLifecycleOwner(), wifiResult -> {
                    // The popup is dismissed on every scan result, whether it succeeded or failed.
                    loadingPopup.dismiss();
                    if (wifiResult.isSuccess()) {
                        popBackStack(true);
                    } else {
                        ToastUtils.show(wifiResult.getMsg());
                    }
                });
            }
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_theta_device;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", false);

        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // A null Wi-Fi connection means the user still has to pick the camera network, so the
        // setup UI is shown. A non-null value returns success straight away.
        cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(), device -> {
            if (device == null) {
                setView();
            } else {
                popBackStack(true);
            }
        });
    }


    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);

        // throttleFirst drops taps that come within 600 ms of an accepted one. For example, taps
        // at 0, 300 and 700 ms open settings at 0 and 700 ms only.
        RxView.clicks(connectTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> wifiSettingLauncher.launch(null));
    }

    /**
     * The outcome is stored on the previous entry's SavedStateHandle before popping, so the screen
     * that opened this one can read it.
     */
    private void popBackStack(boolean successful) {
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", successful);
        getNavController().popBackStack();
    }

}
