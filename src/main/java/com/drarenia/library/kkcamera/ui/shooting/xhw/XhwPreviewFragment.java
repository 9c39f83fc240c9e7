/*
 * Runs a camera shooting screen: a live preview, a picker for the scene name, a shutter button,
 * and a horizontal list of stitched results that can be viewed, deleted or handed off for upload.
 * A shot is either stitched at once through gen or added to the list as in progress and queued on
 * the activity-scoped camera view model, whose task results later update the list. In one-shot
 * mode the first stitched result goes to the activity's CameraViewModel and the screen pops back.
 * The "SHOOT_SUCCESSFUL" flag on the previous back stack entry tells that screen whether any
 * usable result exists. setView must run in onViewCreated before onResume, which uses the view
 * model it creates.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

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
import androidx.lifecycle.SavedStateHandle;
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
import com.drarenia.library.kkcamera.entity.FastTaskResult;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.drarenia.library.kkcamera.ui.main.XhwCameraViewModel;
import com.drarenia.library.kkcamera.ui.shooting.PhotoResultRecyclerAdapter;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.drarenia.library.kkcamera.view.xhw.XhwPreviewView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.fenmenex.library.appkit.recyclerview.LinearDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Three view models are used. The preview view model is fragment-scoped, while the camera and
 * upload view models are activity-scoped, so the fast-task queue and the upload cache are shared
 * with other screens of the same activity.
 */
public class XhwPreviewFragment extends ButterFragment {
    private MaterialToolbar toolbar;
    private XhwPreviewView previewView;
    private TextView sceneTextView;
    private TagView sceneTagView;
    private RecyclerView photoRecyclerView;
    private ImageView shootImageView;
    private LinearLayout albumLinearLayout, uploadLinearLayout;
    private TextView countTextView;

    /**
     * These stay null until onCreateOptionsMenu inflates the menu, so the status polling in
     * onResume null-checks them.
     */
    private MenuItem memoryMenuItem, batteryMenuItem;

    private XhwCameraViewModel xhwCameraViewModel;

    /**
     * Created in setView, so it is still null while onCreate runs; the scene-result observer and
     * clearDevicePhotos guard against that.
     */
    private XhwPreviewViewModel xhwPreviewViewModel;

    private Uploading2ViewModel uploading2ViewModel;

    private PhotoResultRecyclerAdapter photoResultRecyclerAdapter;

    /**
     * Read from the fragment arguments. When true, every successful shot is stitched in place and
     * returned at once, and the album and upload buttons are hidden.
     */
    private boolean oneShot;

    /**
     * At its default of true, shots outside one-shot mode go through the fast queue instead of
     * being stitched in place by gen.
     */
    private boolean fastShot = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "oneShot" key gives false, so multi-shot mode is the default.
        oneShot = getArguments().getBoolean("oneShot", false);

        NavBackStackEntry navBackStackEntry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();
        // Receives the name chosen in the scene edit dialog, which writes it to this entry's
        // SavedStateHandle. Observing with the back stack entry as owner delivers it once this
        // screen is current again. The tag list is reloaded whether or not the view model exists
        // yet.
        savedStateHandle.getLiveData("SCENE_PICK_RESULT").observe(navBackStackEntry, o -> {
            if (xhwPreviewViewModel != null) {
                xhwPreviewViewModel.setScene((String) o);
            }

            getScenes();
        });
    }


    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_xhw_preview;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        toolbar = view.findViewById(R.id.toolbar);
        previewView = view.findViewById(R.id.preview_view);
        sceneTextView = view.findViewById(R.id.scene_textView);
        sceneTagView = view.findViewById(R.id.scene_tagView);
        photoRecyclerView = view.findViewById(R.id.photo_recyclerView);
        shootImageView = view.findViewById(R.id.shoot_imageView);
        albumLinearLayout = view.findViewById(R.id.album_linearLayout);
        countTextView = view.findViewById(R.id.count_textView);
        uploadLinearLayout = view.findViewById(R.id.upload_linearLayout);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation. It is set to true only after a successful generation (in
        // place or in the fast queue) or by popBackStack. After a deletion it reflects whether any
        // item remains.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", false);

        setView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.kkcamera_menu_xhw_preview, menu);
        memoryMenuItem = menu.findItem(R.id.action_memory);
        batteryMenuItem = menu.findItem(R.id.action_battery);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_memory) {
            // Asks for confirmation first, because formatting the camera storage also removes
            // photos that have not been uploaded.
            new AlertDialog.Builder(getContext())
                    .setTitle("警告")
                    .setMessage("本操作将格式化相机内存。已上传作品不受影响，如有未上传图片，请先上传后再执行该操作！\n确定执行该操作么？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {
                        clearDevicePhotos();
                    })
                    .create().show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Polling starts on every resume and stops in onPause. With 12.345 free and a battery of
        // 80, the titles read "内存: 12.35G" and "电量: 80%", because %.2f rounds and %% prints a
        // literal percent sign.
        xhwPreviewViewModel.loopGetSystemInfo().observe(getViewLifecycleOwner(), systemInfo -> {
            if (memoryMenuItem != null) {
                memoryMenuItem.setTitle(String.format("内存: %.2fG", systemInfo.getFreeMemorySpaceWithUnitG()));
            }

            if (batteryMenuItem != null) {
                batteryMenuItem.setTitle(String.format("电量: %d%%", systemInfo.getBatteryPercent()));
            }
        });

        previewView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        xhwPreviewViewModel.cancelLoopGetSystemInfo();
        previewView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The preview is released together with the view; onPause has already paused it.
        previewView.release();
    }

    private void setView() {
        // Locks the screen to portrait for the whole shooting screen.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);


        xhwPreviewViewModel = new ViewModelProvider(this).get(XhwPreviewViewModel.class);
        // Tied to the view lifecycle, so the label observer is dropped when the view is destroyed
        // and set up again on the next view creation.
        xhwPreviewViewModel.getScene().observe(getViewLifecycleOwner(), s -> {
            sceneTextView.setText(String.format("当前名称: %s", s));
        });

        xhwCameraViewModel = new ViewModelProvider(requireActivity()).get(XhwCameraViewModel.class);

        uploading2ViewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);

        // Lays out the results horizontally, with a 10dp decoration between items.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new LinearDecoration(SizeUtils.dp2px(10), 0,
                LinearDecoration.MIDDLE));
        photoResultRecyclerAdapter = new PhotoResultRecyclerAdapter();
        photoRecyclerView.setAdapter(photoResultRecyclerAdapter);
        photoResultRecyclerAdapter.setOnItemClickListener(new PhotoResultRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemPhotoClick(PhotoResultRecyclerAdapter.ItemData item, int position) {
                Bundle args = new Bundle();
                args.putString("photoPath", item.panorama.path);
                getNavController().navigate(R.id.action_xhwPreviewFragment_to_photoViewerActivity, args);
            }

            @Override
            public void onItemPhotoDelete(PhotoResultRecyclerAdapter.ItemData item, int position) {
                new AlertDialog.Builder(getContext())
                        .setTitle("删除提示：")
                        .setMessage("确定要删除?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The toast shows the result message on success and on failure; the
                            // list and the flag change only on success.
                            LoadingPopupView loadingView = LoadingUtils.showLoading(getContext(), null);
                            xhwPreviewViewModel.deletePanorama(item.panorama).observe(getViewLifecycleOwner(), result -> {
                                ToastUtils.show(result.getMsg());
                                loadingView.dismiss();
                                if (result.isSuccess()) {
                                    photoResultRecyclerAdapter.removeData(item);
                                    setCountView(photoResultRecyclerAdapter.getItemCount());

                                    // After a deletion the flag is true only while at least one
                                    // item remains, so with one item left and deleted it becomes
                                    // false.
                                    getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", photoResultRecyclerAdapter.getItemCount() > 0);
                                }
                            });
                        })
                        .create().show();
            }
        });

        sceneTagView.setOnTagClickListener((position, tag) -> {
            // The custom tag opens the scene edit dialog, whose result comes back through
            // "SCENE_PICK_RESULT" in onCreate. Any other tag sets its text directly as the current
            // scene.
            if (tag.id == Constants.SCENE_CUSTOM_ID) {
                getNavController().navigate(R.id.action_xhwPreviewFragment_to_sceneEditDialogFragment);
            } else {
                xhwPreviewViewModel.setScene(tag.text);
            }
        });
        sceneTagView.setOnTagDeleteListener((position, tag) -> {
            // After a successful delete the whole tag list is reloaded, so the trailing custom tag
            // is rebuilt too.
            xhwPreviewViewModel.removeScene(tag.text).observe(getViewLifecycleOwner(), result -> {
                if (result.isSuccess()) {
                    getScenes();
                } else {
                    ToastUtils.show(result.getMsg());
                }
            });
        });

        // throttleFirst accepts a tap and then ignores any further taps for 500 ms, so a double
        // tap cannot start two captures.
        RxView.clicks(shootImageView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(unit -> {
            String scene = xhwPreviewViewModel.getScene().getValue();
            // A null or empty scene blocks the shot before the preview is paused.
            if (TextUtils.isEmpty(scene)) {
                ToastUtils.show("请输入场景名称");
                return;
            }


            // Preview is paused while the camera captures. A failed shot, fast mode or gen resumes
            // it once the result is handled.
            previewView.onPause();
            LoadingPopupView loadingView = LoadingUtils.showLoading(getContext(), "拍摄中");
            xhwPreviewViewModel.shoot(scene).observe(getViewLifecycleOwner(), shootResult -> {
                loadingView.dismiss();
                if (shootResult.isSuccess()) {
                    // In one-shot mode, or with fastShot off, the shot is stitched in place by
                    // gen. Otherwise it is shown right away as GENING and queued for background
                    // stitching.
                    if (oneShot || !fastShot) {
                        gen(shootResult.getData());
                    } else {
                        previewView.onResume();
                        // 先显示到列表上
                        photoResultRecyclerAdapter.addData(new PhotoResultRecyclerAdapter.ItemData(
                                PhotoResultRecyclerAdapter.GENING, shootResult.getData()));
                        setCountView(photoResultRecyclerAdapter.getItemCount());

                        // Queued only after the GENING item is in the list, so the later task
                        // result has an item to update.
                        xhwCameraViewModel.addFastTask(shootResult.getData());
                    }
                } else {
                    previewView.onResume();
                    ToastUtils.show(shootResult.getMsg());
                }
            });
        });


        // In one-shot mode the screen returns after a single result, so browsing the album or
        // uploading a batch is not offered.
        albumLinearLayout.setVisibility(oneShot ? View.GONE : View.VISIBLE);
        RxView.clicks(albumLinearLayout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(unit -> {
            getNavController().navigate(R.id.action_xhwPreviewFragment_to_managementFragment);
        });

        uploadLinearLayout.setVisibility(oneShot ? View.GONE : View.VISIBLE);
        RxView.clicks(uploadLinearLayout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(unit -> {
            // Any GENING item cancels the whole upload, FAILURE items are skipped, and SUCCESS
            // items are copied with only their scene and path. For [SUCCESS, FAILURE, SUCCESS],
            // two panoramas are cached.
            List<PhotoResultRecyclerAdapter.ItemData> itemDataList = photoResultRecyclerAdapter.getData();
            if (itemDataList == null || itemDataList.isEmpty()) {
                ToastUtils.show("请至少拍摄一个场景再上传!");
                return;
            }

            List<Panorama> panoramas = new ArrayList<>();
            for (PhotoResultRecyclerAdapter.ItemData itemData : itemDataList) {
                if (itemData.type == PhotoResultRecyclerAdapter.GENING) {
                    ToastUtils.show("请等待照片合成结束后再上传!");
                    return;
                } else if (itemData.type == PhotoResultRecyclerAdapter.SUCCESS) {
                    Panorama panorama = new Panorama();
                    panorama.scene = itemData.panorama.scene;
                    panorama.path = itemData.panorama.path;
                    panoramas.add(panorama);
                }
            }

            // Once the cache is set, the activity finishes with result code -100 and an empty
            // intent; the boolean value passed in is not checked.
            uploading2ViewModel.setUploadingCache(panoramas).observe(getViewLifecycleOwner(), aBoolean -> {
                Intent intent = new Intent();
                requireActivity().setResult(-100, intent);
                requireActivity().finish();
            });
        });

        // Each reported task result replaces the matching list item through updateData. Statuses
        // other than SUCCESS and FAILURE leave the list unchanged, and only SUCCESS marks the
        // shoot as successful.
        xhwCameraViewModel.watchFastTaskResults().observe(getViewLifecycleOwner(), fastTaskResults -> {
            for (FastTaskResult fastTaskResult : fastTaskResults) {
                if ("SUCCESS".equals(fastTaskResult.getStatus())) {
                    // 更新到列表上
                    photoResultRecyclerAdapter.updateData(new PhotoResultRecyclerAdapter.ItemData(
                            PhotoResultRecyclerAdapter.SUCCESS, fastTaskResult.getPanoramaEntity()));
                    getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", true);
                } else if ("FAILURE".equals(fastTaskResult.getStatus())) {
                    photoResultRecyclerAdapter.updateData(new PhotoResultRecyclerAdapter.ItemData(
                            PhotoResultRecyclerAdapter.FAILURE, fastTaskResult.getPanoramaEntity()));
                }
            }
        });

        // Loads the scene tags once the listeners above are in place.
        getScenes();
    }

    /**
     * Stitches one captured panorama while showing a "合成中" loading view. If stitching fails, it
     * shows the message and resumes the preview, staying on this screen. In one-shot mode a
     * success is passed to the activity's CameraViewModel and the screen pops back with the flag
     * true. Otherwise the preview resumes, a SUCCESS item is appended, the count is updated and
     * the flag is set.
     */
    private void gen(PanoramaEntity panoramaEntity) {
        LoadingPopupView loadingView = LoadingUtils.showLoading(getContext(), "合成中");
        xhwPreviewViewModel.gen(panoramaEntity).observe(getViewLifecycleOwner(), genResult -> {
            loadingView.dismiss();

            // A failed stitch shows its message and stays here with the preview running again.
            if (!genResult.isSuccess()) {
                previewView.onResume();
                ToastUtils.show(genResult.getMsg());
                return;
            }

            if (oneShot) {
                // Activity-scoped, so the screen being returned to can read the shooting result
                // after the pop.
                CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
                cameraViewModel.setShootingResult(genResult.getData());
                popBackStack(true);
            } else {
                previewView.onResume();

                photoResultRecyclerAdapter.addData(new PhotoResultRecyclerAdapter.ItemData(
                        PhotoResultRecyclerAdapter.SUCCESS, genResult.getData()));
                setCountView(photoResultRecyclerAdapter.getItemCount());

                getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", true);
            }
        });
    }

    private void clearDevicePhotos() {
        // The view model is created in setView, so there is nothing to clear before the view
        // exists.
        if (xhwPreviewViewModel == null) {
            return;
        }

        LoadingPopupView loadingView = LoadingUtils.showLoading(getContext(), "清空中");
        xhwPreviewViewModel.clearDevicePhotos().observe(getViewLifecycleOwner(), result -> {
            loadingView.dismiss();
            // The result message is shown whether or not the clearing succeeded.
            ToastUtils.show(result.getMsg());
        });
    }

    /**
     * Shows the number of list items, for example 3 displays "3". A count of zero hides the badge.
     */
    private void setCountView(int count) {
        countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countTextView.setText("" + count);
    }

    private void getScenes() {
        // On success, all tags are removed and rebuilt. Each scene gets a deletable tag, followed
        // by one non-deletable "+自定义" tag. A null scene list leaves only that custom tag, and a
        // failure keeps the current tags and shows the message.
        xhwPreviewViewModel.getScenes().observe(getViewLifecycleOwner(), resultData -> {
            if (resultData.isSuccess()) {
                sceneTagView.removeAllTags();

                List<SceneEntity> scenes = resultData.getData();
                if (scenes != null) {
                    for (SceneEntity scene : scenes) {
                        Tag tag = new Tag(scene.name);
                        tag.radius = 6f;
                        // Uses the application context, so the drawable does not depend on this
                        // fragment still being attached.
                        tag.background = ContextCompat.getDrawable(CameraModuleInstaller.application, R.drawable.kkcamera_btn_scene_tag);
                        tag.tagTextColor = Color.WHITE;
                        tag.tagTextSize = 14f;
                        tag.isDeletable = true;
                        sceneTagView.addTag(tag);
                    }
                }

                Tag tag = new Tag("+自定义");
                // This id, not the label text, is what the tag click listener checks to open the
                // scene editor.
                tag.id = Constants.SCENE_CUSTOM_ID;
                tag.radius = 6f;
                tag.background = ContextCompat.getDrawable(CameraModuleInstaller.application, R.drawable.kkcamera_btn_scene_tag);
                tag.tagTextColor = Color.WHITE;
                tag.tagTextSize = 14f;
                tag.isDeletable = false;
                sceneTagView.addTag(tag);
            } else {
                ToastUtils.show(resultData.getMsg());
            }
        });
    }

    private void popBackStack(boolean success) {
        // The flag is written before popping, so the previous entry already holds it when that
        // screen becomes current again.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", success);
        getNavController().popBackStack();
    }
}
