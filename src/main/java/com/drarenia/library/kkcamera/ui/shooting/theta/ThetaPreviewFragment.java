/*
 * Runs a camera shooting screen with a live preview, a list of scene names, a menu of shooting
 * parameters, a shutter button and a strip of the latest results. onCreate listens for a custom
 * scene name coming back from the scene edit dialog. initView binds the views, and onViewCreated
 * calls setView, which creates the view models, attaches every listener and loads the scenes and
 * options. onResume and onPause start and stop the preview and the system info observer as a pair.
 * Shooting results go back to the screen that opened this one under the key "SHOOT_SUCCESSFUL" in
 * that screen's back stack entry, or, in one-shot mode, through the activity-scoped
 * CameraViewModel.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ablingbling.library.tagview.Tag;
import com.ablingbling.library.tagview.TagView;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.Constants;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.OptionInfo;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.drarenia.library.kkcamera.ui.shooting.PhotoResultRecyclerAdapter;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.drarenia.library.kkcamera.view.cascade.CascadeMenu;
import com.drarenia.library.kkcamera.view.cascade.MenuOption;
import com.drarenia.library.kkcamera.view.theta.ThetaPreviewView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.fenmenex.library.appkit.recyclerview.LinearDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThetaPreviewFragment extends ButterFragment {

    private MaterialToolbar toolbar;
    private ThetaPreviewView previewView;
    private TextView modeTextView;
    private TextView sceneTextView; // 名称控件
    private TagView sceneTagView; // 名称列表
    private CascadeMenu cascadeMenu; // 参数选项

    private RecyclerView photoRecyclerView; // 最新拍摄
    private PhotoResultRecyclerAdapter photoResultRecyclerAdapter;

    private ImageView shootImageView; // 拍摄按钮
    private LinearLayout albumLinearLayout; // 相册
    private TextView countTextView; // 拍摄统计
    private LinearLayout uploadLinearLayout; // 上传

    /**
     * Scoped to this fragment and created only in setView, so it is still null while onCreate
     * runs; the scene callbacks check for null for that reason.
     */
    private ThetaPreviewViewModel thetaPreviewViewModel;

    /**
     * Taken from the activity's ViewModelProvider, so the upload cache it fills is shared with
     * other screens of the same activity.
     */
    private Uploading2ViewModel uploading2ViewModel;

    /**
     * Read from the arguments and false when absent. When true, a successful shot ends the screen
     * at once, and the album and upload entries are hidden.
     */
    private boolean oneShot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so this fragment has to be opened with an
        // arguments bundle.
        oneShot = getArguments().getBoolean("oneShot", false);

        // 监听场景自定义选择跳转下一页面返回的自定义名称
        NavBackStackEntry navBackStackEntry = getNavController().getCurrentBackStackEntry();
        // Observes this fragment's own back stack entry, where the scene edit dialog leaves its
        // result under "SCENE_PICK_RESULT". When a name comes back it becomes the current scene,
        // and the tag list is reloaded so a newly saved custom name shows up.
        navBackStackEntry.getSavedStateHandle().<String>getLiveData("SCENE_PICK_RESULT").observe(navBackStackEntry, s -> {
            if (thetaPreviewViewModel != null)
                thetaPreviewViewModel.setScene(s);
            getScenes();
        });
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_theta_preview;
    }

    @Override
    protected void initView(View container) {
        super.initView(container);
        toolbar = container.findViewById(R.id.toolbar);
        previewView = container.findViewById(R.id.preview_view);
        modeTextView = container.findViewById(R.id.mode_textView);
        sceneTextView = container.findViewById(R.id.scene_textView);
        sceneTagView = container.findViewById(R.id.scene_tagView);
        cascadeMenu = container.findViewById(R.id.cascade_menu);
        photoRecyclerView = container.findViewById(R.id.photo_recyclerView);
        shootImageView = container.findViewById(R.id.shoot_imageView);
        albumLinearLayout = container.findViewById(R.id.album_linearLayout);
        countTextView = container.findViewById(R.id.count_textView);
        uploadLinearLayout = container.findViewById(R.id.upload_linearLayout);
    }

    @Override
    protected void initStatusBar() {
        // Styles the status bar against the toolbar, using ImmersionBar bound to this fragment.
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes false into the previous screen's saved state each time the view is created. The
        // caller therefore starts with "no result", and the flag only turns true after a
        // successful shot.
        NavBackStackEntry navBackStackEntry = getNavController().getPreviousBackStackEntry();
        navBackStackEntry.getSavedStateHandle().set("SHOOT_SUCCESSFUL", false);
        setView();
    }

    /**
     * Filled in onCreateOptionsMenu. They can still be null when the first system info arrives,
     * which is why onResume checks them.
     */
    private MenuItem memoryMenuItem;
    private MenuItem batteryMenuItem;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kkcamera_menu_theta_preview, menu);
        memoryMenuItem = menu.findItem(R.id.action_memory);
        batteryMenuItem = menu.findItem(R.id.action_battery);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The memory item also acts as a button and asks for confirmation before formatting the
        // camera memory. The battery item has no handler here and falls through to super.
        if (item.getItemId() == R.id.action_memory) {
            new AlertDialog.Builder(getContext()).setTitle("警告").setMessage("本操作将格式化相机内存。已上传作品不受影响，如有未上传图片，请先上传后再执行该操作！\n确定执行该操作么？").setNegativeButton("取消", null).setPositiveButton("确定", (dialog, which) -> {
                clearDevicePhotos();
            }).create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume observes the LiveData returned by loopGetSystemInfo, and onPause calls
        // cancelLoopGetSystemInfo as the matching stop. For example, 12.345 G free shows as "内存:
        // 12.35G", and a battery value of 80 shows as "电量: 80%", because %% prints a literal
        // percent sign.
        thetaPreviewViewModel.loopGetSystemInfo().observe(getViewLifecycleOwner(), systemInfo -> {
            if (memoryMenuItem != null)
                memoryMenuItem.setTitle(String.format("内存: %.2fG", systemInfo.getFreeMemorySpaceWithUnitG()));
            if (batteryMenuItem != null)
                batteryMenuItem.setTitle(String.format("电量: %d%%", systemInfo.getBatteryPercent()));
        });
        previewView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        thetaPreviewViewModel.cancelLoopGetSystemInfo();
        previewView.onPause();
    }

    /**
     * The order matters here. The view model must exist before any listener or the scene observer
     * can use it, and getScenes and getOption at the end need it as well.
     */
    private void setView() {
        // Locks the activity to portrait while this screen is set up.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);
        thetaPreviewViewModel = new ViewModelProvider(this).get(ThetaPreviewViewModel.class);
        thetaPreviewViewModel.getScene().observe(getViewLifecycleOwner(), s -> {
            sceneTextView.setText(String.format("当前名称: %s", s));
        });
        uploading2ViewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);

        // A horizontal strip of results with a 10dp gap between items.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new LinearDecoration(SizeUtils.dp2px(10), 0, LinearDecoration.MIDDLE));
        photoResultRecyclerAdapter = new PhotoResultRecyclerAdapter();
        photoRecyclerView.setAdapter(photoResultRecyclerAdapter);
        // Tapping a result opens the photo viewer with the file path. Deleting a result asks for
        // confirmation first.
        photoResultRecyclerAdapter.setOnItemClickListener(new PhotoResultRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemPhotoClick(PhotoResultRecyclerAdapter.ItemData itemData, int position) {
                Bundle arguments = new Bundle();
                arguments.putString("photoPath", itemData.panorama.path);
                getNavController().navigate(R.id.action_thetaPreviewFragment_to_photoViewerActivity, arguments);
            }

            @Override
            public void onItemPhotoDelete(PhotoResultRecyclerAdapter.ItemData itemData, int position) {
                // 确认删除
                new AlertDialog.Builder(getContext()).setTitle("删除提示：").setMessage("确定要删除?").setNegativeButton("取消", null).setPositiveButton("确定", (dialog, which) -> {
                    LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), null);
                    // 执行删除
                    thetaPreviewViewModel.deletePanorama(itemData.panorama).observe(getViewLifecycleOwner(), result -> {
                        ToastUtils.show(result.getMsg());
                        loadingPopupView.dismiss();
                        if (result.isSuccess()) {
                            photoResultRecyclerAdapter.removeData(itemData);
                            setCountView(photoResultRecyclerAdapter.getItemCount());
                            // 通知上一页面是否仍有拍摄结果
                            NavBackStackEntry navBackStackEntry = getNavController().getPreviousBackStackEntry();
                            navBackStackEntry.getSavedStateHandle().set("SHOOT_SUCCESSFUL", photoResultRecyclerAdapter.getItemCount() > 0);
                        }
                    });
                }).create().show();
            }
        });

        // Each parameter callback sends setOptions with only its own value non-null, in the
        // argument order mode, iso, ss, ec, wb. On success getOption re-reads the options so the
        // menu shows the camera's current values; on failure the message is shown as a toast.
        cascadeMenu.setOnCascadeMenuListener(new CascadeMenu.OnCascadeMenuListener() {
            @Override
            public void onISOClick(String iso) {
                thetaPreviewViewModel.setOptions(null, iso, null, null, null).observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        getOption();
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                });
            }

            @Override
            public void onSSClick(String ss) {
                thetaPreviewViewModel.setOptions(null, null, ss, null, null).observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        getOption();
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                });
            }

            @Override
            public void onECClick(String ec) {
                thetaPreviewViewModel.setOptions(null, null, null, ec, null).observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        getOption();
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                });
            }

            @Override
            public void onWBClick(String wb) {
                thetaPreviewViewModel.setOptions(null, null, null, null, wb).observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        getOption();
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                });
            }

            @Override
            public void onModeClick(String mode) {
                thetaPreviewViewModel.setOptions(mode, null, null, null, null).observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        getOption();
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                });
            }

            // A null mode hides the mode label; any other mode shows its name.
            @Override
            public void onModeSelected(MenuOption mode) {
                modeTextView.setVisibility(mode == null ? View.GONE : View.VISIBLE);
                if (mode != null)
                    modeTextView.setText("模式: " + mode.getName());
            }
        });
        // The tag carrying SCENE_CUSTOM_ID opens the scene edit dialog, whose answer comes back
        // through the "SCENE_PICK_RESULT" observer in onCreate. Any other tag makes its text the
        // current scene.
        sceneTagView.setOnTagClickListener((position, tag) -> {
            if (tag.id == Constants.SCENE_CUSTOM_ID) {
                // 跳转自定义
                getNavController().navigate(R.id.action_thetaPreviewFragment_to_sceneEditDialogFragment);
            } else {
                // 选中
                if (thetaPreviewViewModel != null)
                    thetaPreviewViewModel.setScene(tag.text);
            }
        });
        // Only saved scene tags can be deleted, because getScenes marks the custom tag as not
        // deletable. After a successful removal the whole list is rebuilt.
        sceneTagView.setOnTagDeleteListener((position, tag) -> {
            // 删除自定义场景
            thetaPreviewViewModel.removeScene(tag.text).observe(getViewLifecycleOwner(), result -> {
                if (result.isSuccess()) {
                    getScenes();
                } else {
                    ToastUtils.show(result.getMsg());
                }
            });
        });
        // 拍摄
        RxView.clicks(shootImageView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    String scene = thetaPreviewViewModel.getScene().getValue();
                    // Shooting is refused while the scene is null or empty.
                    if (TextUtils.isEmpty(scene)) {
                        ToastUtils.show("请输入场景名称");
                        return;
                    }
                    // 取消预览
                    previewView.onPause();
                    LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "拍摄中");
                    thetaPreviewViewModel.shoot(scene).observe(getViewLifecycleOwner(), result -> {
                        loadingPopupView.dismiss();
                        if (result.isSuccess()) {
                            // In one-shot mode the shot data goes to the activity-scoped
                            // CameraViewModel, and the screen pops back with the flag set to true.
                            if (oneShot) { // 返回主页面效果回显
                                CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
                                cameraViewModel.setShootingResult(result.getData());
                                popBackStack(true);
                                return;
                            }
                            // 重新打开预览
                            previewView.onResume();
                            // Otherwise the result is appended to the strip, the count updated,
                            // and the caller told that a shot succeeded.
                            photoResultRecyclerAdapter.addData(new PhotoResultRecyclerAdapter.ItemData(PhotoResultRecyclerAdapter.SUCCESS, result.getData()));
                            setCountView(photoResultRecyclerAdapter.getItemCount());
                            NavBackStackEntry navBackStackEntry = getNavController().getPreviousBackStackEntry();
                            navBackStackEntry.getSavedStateHandle().set("SHOOT_SUCCESSFUL", true);
                        } else {
                            // 重新打开预览
                            previewView.onResume();
                            ToastUtils.show(result.getMsg());
                        }
                    });
                });
        // The album and upload entries are hidden in one-shot mode.
        albumLinearLayout.setVisibility(oneShot ? View.GONE : View.VISIBLE);
        RxView.clicks(albumLinearLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // 跳转相册管理
                    getNavController().navigate(R.id.action_thetaPreviewFragment_to_managementFragment);
                });
        uploadLinearLayout.setVisibility(oneShot ? View.GONE : View.VISIBLE);
        RxView.clicks(uploadLinearLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // 跳转作品上传
                    List<PhotoResultRecyclerAdapter.ItemData> data = photoResultRecyclerAdapter.getData();
                    // Uploading needs at least one result in the strip.
                    if (data == null || data.isEmpty()) {
                        ToastUtils.show("请至少拍摄一个场景再上传!");
                    } else {
                        // Builds new Panorama objects that copy only scene and path, so every
                        // other field stays at its default.
                        List<Panorama> list = new ArrayList<>();
                        for (PhotoResultRecyclerAdapter.ItemData datum : data) {
                            // 重新new, 清空各种状态
                            Panorama panorama = new Panorama();
                            panorama.scene = datum.panorama.scene;
                            panorama.path = datum.panorama.path;
                            list.add(panorama);
                        }
                        // Once the cache is set, the activity finishes with result code -100 and
                        // an empty Intent; the photos travel through the shared cache, not through
                        // the Intent.
                        uploading2ViewModel.setUploadingCache(list).observe(getViewLifecycleOwner(), panoramas -> {
                            // 上传数据通过全局缓存传递
                            Intent intent = new Intent();
                            requireActivity().setResult(-100, intent);
                            requireActivity().finish(); // 返回上一页
                        });
                    }
                });
        // First load of the scene tags and the camera options, after all listeners are in place.
        getScenes();
        getOption();
    }

    /**
     * Fetches the camera options and hands them to the cascade menu. It is called once in setView
     * and again after each successful setOptions.
     */
    private void getOption() {
        thetaPreviewViewModel.getOption().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                OptionInfo data = result.getData();
                cascadeMenu.setData(data);
            } else {
                ToastUtils.show(result.getMsg());
            }
        });
    }

    /**
     * Reached only from the confirmed memory dialog. The message is shown as a toast whether or
     * not the clear succeeded.
     */
    private void clearDevicePhotos() {
        LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "清空中");
        thetaPreviewViewModel.clearDevicePhotos().observe(getViewLifecycleOwner(), result -> {
            loadingPopupView.dismiss();
            ToastUtils.show(result.getMsg());
        });
    }

    /**
     * 设置统计数量回显
     */
    private void setCountView(int count) {
        // A count of 0 hides the badge; a count of 3 shows "3".
        countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countTextView.setText("" + count);
    }

    /**
     * 获取场景列表，并初始化历史场景回显
     */
    private void getScenes() {
        // Rebuilds the tag list from scratch. It adds one deletable tag per saved scene and always
        // ends with the non-deletable "+自定义" tag carrying SCENE_CUSTOM_ID; for example, 2 saved
        // scenes give 3 tags, and null data gives only the custom tag. On failure the current tags
        // are left in place.
        thetaPreviewViewModel.getScenes().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                // 避免重复添加
                sceneTagView.removeAllTags();
                List<SceneEntity> data = result.getData();
                if (data != null) {
                    for (SceneEntity entity : data) {
                        Tag tag = new Tag(entity.name);
                        tag.radius = 6f;
                        // The drawable is loaded through the application context held by
                        // CameraModuleInstaller.
                        tag.background = ContextCompat.getDrawable(CameraModuleInstaller.application, R.drawable.kkcamera_btn_scene_tag);
                        tag.tagTextColor = Color.WHITE;
                        tag.tagTextSize = 14f;
                        tag.isDeletable = true;
                        sceneTagView.addTag(tag);
                    }
                }
                Tag tag = new Tag("+自定义");
                tag.id = Constants.SCENE_CUSTOM_ID;
                tag.radius = 6f;
                tag.background = ContextCompat.getDrawable(CameraModuleInstaller.application, R.drawable.kkcamera_btn_scene_tag);
                tag.tagTextColor = Color.WHITE;
                tag.tagTextSize = 14f;
                tag.isDeletable = false;
                sceneTagView.addTag(tag);
            } else {
                ToastUtils.show(result.getMsg());
            }
        });
    }

    /**
     * 返回，并执行拍摄结果
     */
    private void popBackStack(boolean shootResult) {
        // The flag is written into the previous entry before popping, so that screen can read it
        // once it becomes current again.
        NavBackStackEntry navBackStackEntry = getNavController().getPreviousBackStackEntry();
        navBackStackEntry.getSavedStateHandle().set("SHOOT_SUCCESSFUL", shootResult);
        getNavController().popBackStack();
    }
}
