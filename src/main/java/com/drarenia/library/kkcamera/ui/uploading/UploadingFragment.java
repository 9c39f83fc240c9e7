/*
 * Shows the panoramas picked for upload as a two-column grid. From it the user can add more from
 * an album or by shooting, rename or remove them, and submit them to create a panorama project.
 * The picked list lives in the activity-scoped Uploading2ViewModel; the fragment observes it and
 * passes each emission to UploadingRecyclerAdapter, whose click callbacks lead back to that view
 * model or to navigation. Shooting first requires location services and location permission. Its
 * result comes back through a flag on the back stack entry plus the shared CameraViewModel.
 * Uploading first checks the camera wifi connection, then shows UploadingViewModel's progress in a
 * loading popup.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.UploadResult;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.fenmenex.library.appkit.permission.SdkPermissionUtils;
import com.fenmenex.library.appkit.recyclerview.GridDecoration;
import com.fenmenex.library.appkit.utilcode.subutils.LocationUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class UploadingFragment extends ButterFragment {

    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;

    private UploadingRecyclerAdapter recyclerAdapter;

    //用于获取拍摄的照片
    private CameraViewModel cameraViewModel;
    private UploadingViewModel uploadingViewModel;
    private Uploading2ViewModel uploading2ViewModel;

    /**
     * onActivityResult uses these codes to tell apart a return from the app permission settings
     * page (0x1) and a return from the system location settings (0x2).
     */
    private static final int REQUEST_CODE_SETTING_TO_SHOOTING = 0x1;
    private static final int REQUEST_CODE_SETTING_TO_GRANT_SHOOTING = 0x2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate with the back stack entry as owner, so the observers belong to
        // the navigation entry, not to the view. The callback reads cameraViewModel, which is
        // assigned only in onViewCreated, so the flag must arrive after the view is created.
        NavController navController = getNavController();
        NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();

        SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();

        savedStateHandle.<Boolean>getLiveData("SHOOT_SUCCESSFUL").observe(navBackStackEntry, aBoolean -> {
            // Only a true flag goes on to read the shooting result from the activity-scoped
            // CameraViewModel.
            if (aBoolean) {
                cameraViewModel.getShootingResult().observe(navBackStackEntry, shootingResult -> {
                    // A null result is skipped; shooting() sets the result to null before
                    // navigating, so an earlier shot is not added again.
                    if (shootingResult != null) {
                        Panorama panorama = new Panorama();
                        panorama.setScene(shootingResult.scene);
                        panorama.setPath(shootingResult.path);
                        uploading2ViewModel.pickPanoramaShot(panorama);
                    }
                });
            }
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_uploading;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initStatusBar() {
        //initialize status bar
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // CameraViewModel and Uploading2ViewModel are scoped to the activity, so other fragments
        // of the same activity get the same instances. UploadingViewModel belongs only to this
        // fragment.
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        uploadingViewModel = new ViewModelProvider(this).get(UploadingViewModel.class);
        uploading2ViewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);

        setView();
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The callback is always enabled, so back never pops this destination; it always ends in
        // finishing the activity. An empty list finishes at once. Otherwise the user chooses
        // whether to keep the selection before the activity finishes.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // Until setView has built the adapter, a back press is consumed and does nothing.
                if (recyclerAdapter == null) return;
                List<Panorama> panoramas = recyclerAdapter.getPanoramas();

                if (panoramas == null || panoramas.isEmpty()) {   //缓存为空
                    requireActivity().finish();
                    return;
                }

                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("是否保留选中的图片?")
                        .setNegativeButton("不保留", (dialogInterface, i) -> requireActivity().finish())
                        .setPositiveButton("保留", (dialogInterface, i) -> {
                            // Keeping stores the list through setUploadingCache and finishes only
                            // once that LiveData emits.
                            uploading2ViewModel.setUploadingCache(panoramas).observe(getViewLifecycleOwner(), aVoid -> {
                                requireActivity().finish();
                            });
                        }).create().show();
            }
        });

        initSupportActionBar(toolbar);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        // Spacing of 20dp between and around the cells of the two-column grid.
        recyclerView.addItemDecoration(new GridDecoration(SizeUtils.dp2px(20f), true, 0, 0));
        recyclerAdapter = new UploadingRecyclerAdapter();

        recyclerAdapter.setOnItemClickListener(new UploadingRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(AppCompatImageView photoImageView, Panorama item, int position) {
                Bundle bundle = new Bundle();
                // The photo viewer receives only the file path, under the key "photoPath".
                bundle.putString("photoPath", item.getPath());

                getNavController().navigate(R.id.action_uploadingFragment_to_photoViewerActivity, bundle);
            }

            @Override
            public void onAlbumClick() {
                getNavController().navigate(R.id.action_uploadingFragment_to_panoramaPickingFragment);
            }

            @Override
            public void onCameraClick() {
                grantToShooting();
            }

            @Override
            public void onPhotoDeleteClick(Panorama item, int position) {
                // Removal happens only after confirmation, and the adapter is not touched here; it
                // refreshes only through the watchPanoramasPicked observer at the end of setView.
                new XPopup.Builder(getContext())
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm(
                                "提示",
                                "确定要移除这张全景照片吗?",
                                () -> uploading2ViewModel.removePanoramaPicked(item)
                        ).show();
            }

            @Override
            public void onSceneClick(Panorama item, int position) {
                new XPopup.Builder(getContext())
                        .isDestroyOnDismiss(true)
                        .autoOpenSoftInput(true)
                        .isViewMode(true)
                        .moveUpToKeyboard(false)
                        .asInputConfirm("编辑场景",
                                null,
                                item.getScene(),
                                "请输入场景名称", s -> {
                                    // Empty input shows a toast and leaves the scene name
                                    // unchanged.
                                    if (TextUtils.isEmpty(s)) {
                                        ToastUtils.show("请输入场景名称");
                                        return;
                                    }

                                    uploading2ViewModel.updatePanoramaScenePicked(item, s);
                                })
                        .show();
            }
        });

        recyclerView.setAdapter(recyclerAdapter);

        // Each emission replaces the adapter's whole list, so the view model's list is the source
        // of truth.
        uploading2ViewModel.watchPanoramasPicked().observe(getViewLifecycleOwner(), panoramas -> {
            recyclerAdapter.setNewData(panoramas);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kkcamera_menu_uploading, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.action_upload) {
            List<Panorama> panoramas = recyclerAdapter.getPanoramas();

            // With nothing picked, a toast is shown and the menu event is still consumed.
            if (panoramas == null || panoramas.isEmpty()) {
                ToastUtils.show("请选择图片");
                return true;
            }

            //检查是否连接到相机wifi
            cameraViewModel.getWifiConnection().observe(getViewLifecycleOwner(), cameraDevice -> {

                // A null device means no camera wifi connection, so creation starts at once.
                // Otherwise the user is only sent to the wifi settings, and the upload does not
                // start; it has to be tapped again.
                if (cameraDevice == null) { //没有连接
                    createPanoramaProject(panoramas);
                    return;
                }

                new XPopup.Builder(getContext())
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm(
                                "提示",
                                "发布全景需要网络环境, 是否断开相机wifi的连接?",
                                () -> {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                }
                        ).show();


            });

            // Returns before the wifi check answers; everything after it runs in the observer.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read. A return from app settings shoots only if both location
        // permissions are now held. A return from location settings runs the full check again,
        // which shows the dialog again if GPS is still off.
        switch (requestCode) {
            case REQUEST_CODE_SETTING_TO_SHOOTING:
                if (AndPermission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    shooting();
                }
                break;
            case REQUEST_CODE_SETTING_TO_GRANT_SHOOTING:
                grantToShooting();
                break;
        }
    }

    /**
     * 准备拍摄, 检查定位服务与定位权限. 定位权限通过后拍摄.
     */
    private void grantToShooting() {
        // Location services are checked before the runtime permission; when they are off, no
        // permission request is made.
        if (!LocationUtils.isGpsEnabled()) {

            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("您的位置信息未打开, 请打开后再试试")
                    .setNegativeButton("不了", null)
                    .setPositiveButton("去打开", (dialogInterface, i) -> {
                        // Uses the 0x2 request code, so a return from the settings page calls
                        // grantToShooting again.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTING_TO_GRANT_SHOOTING);
                    })
                    .setCancelable(false)
                    .create().show();
            return;
        }

        //检查权限
        SdkPermissionUtils.requestRuntime(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new SdkPermissionUtils.OnPermissionListener() {
            @Override
            public void onGranted() {
                shooting();
            }

            @Override
            public void onDenied(List<String> permissions) {
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("未获取到您的定位权限，请打开定位权限后再试试！")
                        .setNegativeButton("不了", null)
                        .setPositiveButton("去打开", (dialogInterface, i) -> {
                            // Opens the app's permission settings via AndPermission with the 0x1
                            // request code.
                            AndPermission.with(UploadingFragment.this).runtime().setting().start(REQUEST_CODE_SETTING_TO_SHOOTING);
                        })
                        .setCancelable(false)
                        .create().show();
            }
        });
    }

    /**
     * 拍摄, 跳转
     */
    private void shooting() {
        // Reads the upload arguments, then the current picked list, and navigates to the shooting
        // screen only while the count is under the limit.
        uploading2ViewModel.getUploadingArgs().observe(getViewLifecycleOwner(), uploadingArgs -> {
            uploading2ViewModel.getPanoramasPicked().observe(getViewLifecycleOwner(), panoramas -> {

                //检查数量限制, 当前上传数量不可大于限制数量
                UploadingArgs.PicLimit picLimit = uploadingArgs.getPicLimit();

                // A missing limit or a null list skips the check, and navigation proceeds.
                if (picLimit != null && panoramas != null) {

                    //已有数量
                    int hasSize = panoramas.size();

                    // Example: with a limit num of 5 and 5 picked, the limit's message is shown
                    // and nothing happens; with 4 picked, navigation proceeds.
                    if (hasSize >= picLimit.getNum()) {
                        ToastUtils.show(picLimit.getMsg());
                        return;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("oneShot", true);

                // Cleared so the observer set up in onCreate sees null until the new shot sets a
                // real result.
                cameraViewModel.setShootingResult(null);

                //执行跳转
                getNavController().navigate(R.id.action_uploadingFragment_to_shootingFragment, bundle);
            });
        });

    }

    /**
     * 调用接口创建全景项目
     */
    private void createPanoramaProject(List<Panorama> panoramas) {

        // Reads the upload arguments, then runs creation while a loading popup tracks its
        // progress.
        uploading2ViewModel.getUploadingArgs().observe(getViewLifecycleOwner(), uploadingArgs -> {

            LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "准备创建", true, new SimpleCallback() {
                @Override
                public boolean onBackPressed(BasePopupView popupView) {
                    // Back on the loading popup cancels the creation in UploadingViewModel before
                    // the default back handling of the popup.
                    uploadingViewModel.cancelCreatePanoramaProject();
                    return super.onBackPressed(popupView);
                }
            });

            uploadingViewModel.createPanoramaProject(uploadingArgs, panoramas).observe(getViewLifecycleOwner(), uploadResult -> {
                // UPLOADING codes only update the popup title with the progress message. Code 1
                // means success: the activity ends with RESULT_OK. Any other code is shown as a
                // toast, and the user stays on this screen.
                if (UploadResult.UPLOADING == uploadResult.getCode()) {   //设置进度
                    loadingPopupView.setTitle(uploadResult.getMsg());
                } else if (1 == uploadResult.getCode()) {   //上传成功
                    loadingPopupView.dismiss();
                    ToastUtils.show(uploadResult.getMsg());
                    requireActivity().setResult(Activity.RESULT_OK);
                    requireActivity().finish();
                } else {
                    loadingPopupView.dismiss();
                    ToastUtils.show(uploadResult.getMsg());
                }
            });
        });
    }
}
