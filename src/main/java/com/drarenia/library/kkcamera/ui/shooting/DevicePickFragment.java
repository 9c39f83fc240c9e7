/*
 * Shows the supported camera models and returns a boolean result to the screen below through its
 * SavedStateHandle. If the shared CameraViewModel already has a Wi-Fi connection, it pops at once
 * with true. Otherwise it locks portrait orientation, sets up the toolbar and fills the list from
 * DevicePickViewModel. Tapping a card opens that model's screen, while the connect controls open
 * the system Wi-Fi settings and scan for a camera on return, popping with true on success. A true
 * result posted into this entry by a screen above also pops it.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.DeviceModel;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

public class DevicePickFragment extends ButterFragment {

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment is started.
     */
    private ActivityResultLauncher wifiSettingLauncher;

    /**
     * Assigned in setView. The launcher callback can rely on it because the launcher is only
     * launched from the adapter that setView creates.
     */
    private DevicePickViewModel devicePickViewModel;

    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiSettingLauncher = registerForActivityResult(new ActivityResultContract<Void, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Void input) {

                return new Intent(Settings.ACTION_WIFI_SETTINGS);
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {

                // Always true, whatever the settings screen returns, so every return from Wi-Fi
                // settings starts a scan.
                return true;
            }
        }, b -> {
            if (b) {
                // The loading popup stays up through the scan and its retries, and is dismissed on
                // either outcome.
                LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "识别中");

                /*开始扫描*/
                devicePickViewModel.scanWifi().observe(getViewLifecycleOwner(), cameraDeviceResult -> {
                    loadingPopupView.dismiss();

                    if (cameraDeviceResult.isSuccess()) {
                        popBackStack(true);
                    } else {
                        // On failure the screen stays open and shows the error message.
                        ToastUtils.show(cameraDeviceResult.getMsg());
                    }
                });
            }
        });

        NavBackStackEntry navBackStackEntry = getNavController().getCurrentBackStackEntry();
        // The back stack entry is the owner, so a true result from the model screens is still
        // received while the view is recreated. A false result is ignored.
        navBackStackEntry.getSavedStateHandle().getLiveData("DEVICE_PICK_SUCCESSFUL").observe(navBackStackEntry, o -> {
            if ((Boolean) o) {
                popBackStack(true);
            }
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_device_pick;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*设备拾取结果（默认false）*/
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", false);

        // Because of the false default above, leaving with the back button reports that no device
        // was picked.
        CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);

        // If a Wi-Fi connection already exists, the list is never built and the screen pops
        // straight back with true.
        cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(), wifiDevice -> {
            if (wifiDevice == null) {
                setView();
            } else {
                popBackStack(true);
            }
        });
    }

    private void setView() {

        // Portrait is locked only on the path that actually shows the list.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initSupportActionBar(toolbar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DeviceRecyclerAdapter deviceRecyclerAdapter = new DeviceRecyclerAdapter();
        deviceRecyclerAdapter.setOnItemClickListener(new DeviceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceModel deviceModel, int position) {
                // Tapping a model whose type is neither theta nor xhw does nothing.
                if ("theta".equals(deviceModel.getType())) {
                    getNavController().navigate(R.id.action_devicePickFragment_to_thetaDeviceFragment);
                } else if ("xhw".equals(deviceModel.getType())) {
                    getNavController().navigate(R.id.action_devicePickFragment_to_xhwDeviceFragment);
                }
            }

            @Override
            public void onItemConnectClick(DeviceModel deviceModel, int position) {
                // Both the status text and the status icon of a card lead here. The model is not
                // passed on, so the same settings screen opens for either type.
                wifiSettingLauncher.launch(null);
            }
        });
        recyclerView.setAdapter(deviceRecyclerAdapter);

        devicePickViewModel = new ViewModelProvider(this).get(DevicePickViewModel.class);
        devicePickViewModel.getDeviceModels().observe(getViewLifecycleOwner(), deviceModels -> {
            deviceRecyclerAdapter.setNewData(deviceModels);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.kkcamera_menu_device_pick, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.action_album) {

            getNavController().navigate(R.id.action_devicePickFragment_to_managementFragment);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same hand-off as the connect screen: the value is set on the entry below, then this entry is
     * popped.
     */
    private void popBackStack(boolean result) {
        /*设备拾取结果*/
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("DEVICE_PICK_SUCCESSFUL", result);
        getNavController().popBackStack();
    }
}
