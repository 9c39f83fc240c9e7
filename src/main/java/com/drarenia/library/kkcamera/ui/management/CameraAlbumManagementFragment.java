/*
 * Shows the photos stored on a connected camera as a two-column grid and lets the user download,
 * delete or wipe them. The activity-scoped CameraViewModel supplies the current connection, and
 * each change swaps the screen between a connect prompt and a loaded album fetched through the
 * fragment's own CameraAlbumManagementViewModel. A successful load runs setView, which builds the
 * adapter, the pull-to-refresh listener and the back callback. The menu handlers then move the
 * adapter among BROWSE, DOWNLOAD and DELETE modes and keep the visible menu items and back
 * handling in step through setMenuItems. Failed operations end in a toast, the status views or an
 * automatic refresh that reloads the album.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.drarenia.library.kkcamera.entity.DownloadResult;
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenmenex.library.appkit.recyclerview.GridDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Unit;

public class CameraAlbumManagementFragment extends ButterFragment {

    //组件
    private SmartRefreshLayout refreshLayout;
    /**
     * Grid of panoramas, held inside refreshLayout; setUnconnectedView hides that container and
     * only a successful load in setConnectedView shows it again.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by the empty and error states; setEmptyView and setErrorView swap the icon and text
     * on the same two views.
     */
    private AppCompatImageView statusImageView;
    private TextView statusTextView;

    /**
     * Connect prompt views, shown only by setUnconnectedView and hidden again once a connection
     * arrives.
     */
    private AppCompatImageView connectImageView;
    private TextView connectTipTextView;
    private TextView connectTextView;

    //菜单项
    private MenuItem downloadEnableMenuItem;
    /**
     * These stay null until onCreateOptionsMenu runs, and setMenuItems dereferences them without
     * checks.
     */
    private MenuItem deleteEnableMenuItem;
    private MenuItem clearMenuItem;
    private MenuItem cancelMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem deleteMenuItem;

    //视图模型
    private CameraViewModel cameraViewModel;
    /**
     * Scoped to this fragment, unlike cameraViewModel, so album requests and their results belong
     * to this screen only.
     */
    private CameraAlbumManagementViewModel cameraAlbumManagementViewModel;
    //适配器
    private CameraAlbumManagementRecyclerAdapter recyclerAdapter;
    //回调
    private OnBackPressedCallback onBackPressedCallback;

    public static CameraAlbumManagementFragment newInstance() {
        return new CameraAlbumManagementFragment();
    }


    @Override
    protected void initStatusBar() {

    }

    @Override
    protected int layoutResID() {
        // The layout must hold every id looked up in initView, or findViewById returns null and
        // the later visibility calls fail.
        return R.layout.kkcamera_fragment_camera_album_management;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        //布局
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        statusImageView = view.findViewById(R.id.status_imageView);
        statusTextView = view.findViewById(R.id.status_textView);

        connectImageView = view.findViewById(R.id.connect_imageView);
        connectTipTextView = view.findViewById(R.id.connectTip_textView);
        connectTextView = view.findViewById(R.id.connect_textView);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the connection held here is the same instance other fragments
        // of that activity see.
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraAlbumManagementViewModel = new ViewModelProvider(this).get(CameraAlbumManagementViewModel.class);

        // Bound to the view lifecycle, so updates stop when the view is destroyed; each new value,
        // null or not, redraws the whole screen state.
        cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), deviceConnection -> {
            if (deviceConnection == null) {
                //未连接
                setUnconnectedView();
            } else {
                //已连接
                setConnectedView(deviceConnection);
            }
        });
    }

    private void setUnconnectedView() {
        // The album container is hidden while unconnected so stale photos are not shown under the
        // connect prompt.
        refreshLayout.setVisibility(View.GONE);

        statusImageView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.GONE);

        connectImageView.setVisibility(View.VISIBLE);
        connectTipTextView.setVisibility(View.VISIBLE);
        connectTextView.setVisibility(View.VISIBLE);

        // throttleFirst passes the first tap and drops any further taps for 600 ms, so a quick
        // double tap triggers one navigation.
        RxView.clicks(connectTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Throwable {
                        getNavController().navigate(R.id.action_managementFragment_to_deviceConnectFragment);
                    }
                });
    }

    private void setConnectedView(CameraDevice cameraDevice) {
        statusImageView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.GONE);

        connectImageView.setVisibility(View.GONE);
        connectTipTextView.setVisibility(View.GONE);
        connectTextView.setVisibility(View.GONE);

        // The popup is shown before the request and dismissed in the first result callback,
        // whether the load succeeded or not.
        LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "获取中");
        //获取图片
        cameraAlbumManagementViewModel.getPanoramas(cameraDevice).observe(getViewLifecycleOwner(), result -> {
            loadingPopupView.dismiss();

            if (result.isSuccess()) {
                //成功
                List<Panorama2> data = result.getData();
                // Only a successful load makes the grid container visible; on failure its
                // visibility is left as it was and the status views carry the message.
                refreshLayout.setVisibility(View.VISIBLE);
                // Empty state is decided before setView, so an album with zero photos still gets
                // an adapter and refresh listener, and can be refreshed later.
                setEmptyView(data);
                setView(cameraDevice, data);
            } else {
                //错误
                ToastUtils.show(result.getMsg());
                setErrorView(result.getMsg());
            }
        });
    }

    /**
     * Builds everything that depends on a loaded album; the menu and back handling assume this has
     * run, which is why the handlers check recyclerAdapter for null first.
     */
    private void setView(CameraDevice cameraDevice, List<Panorama2> data) {
        //适配器
        recyclerAdapter = new CameraAlbumManagementRecyclerAdapter(data);
        //回调
        onBackPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.BROWSE);
                setMenuItems(CameraAlbumManagementRecyclerAdapter.BROWSE);
            }
        };
        // Registered against the view lifecycle owner, so the dispatcher drops it when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);

        //刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> cameraAlbumManagementViewModel.getPanoramas(cameraDevice).observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                recyclerAdapter.setNewData(result.getData());
                // Reads the adapter's data back rather than the raw result, so the empty check
                // matches what the grid now holds.
                setEmptyView(recyclerAdapter.getData());
                refreshLayout.finishRefresh(true);
            } else {
                ToastUtils.show(result.getMsg());
                setErrorView(result.getMsg());
                // The grid is emptied on failure so old photos do not sit beside the error
                // message.
                recyclerAdapter.setNewData(null);
                refreshLayout.finishRefresh(false);
            }
        }));
        //网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        // TITLE rows fill a whole row (the span count, 2 here). Every other type takes one
        // column, so those items sit two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a TITLE at position 0 and photos at 1 and 2, position 0 returns 2 and fills
                // the first row, while 1 and 2 return 1 each and share the second row.
                int itemViewType = recyclerAdapter.getItemViewType(position);

                if (itemViewType == CameraAlbumManagementRecyclerAdapter.TITLE) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        //装饰
        GridDecoration gridDecoration = new GridDecoration(SizeUtils.dp2px(20), true, 0, 0);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(gridDecoration);
        //回调
        recyclerAdapter.setOnItemClickListener(new CameraAlbumManagementRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPanoramaClick(AppCompatImageView view, Panorama2 panorama2) {
                Bundle bundle = new Bundle();
                // The viewer receives only the path, under the key photoPath, which the target
                // screen has to read by that exact name.
                bundle.putString("photoPath", panorama2.getPath());
                getNavController().navigate(R.id.action_managementFragment_to_photoViewerActivity, bundle);
            }

            @Override
            public void onThetaPatchClick(Panorama2 panorama2) {

            }

            @Override
            public void onXhwPatchClick(Panorama2 panorama2) {

            }
        });

        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Caches the six items so setMenuItems can toggle them later without searching the menu again.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.kkcamera_menu_camera_album_management, menu);

        downloadEnableMenuItem = menu.findItem(R.id.action_download_enable);
        deleteEnableMenuItem = menu.findItem(R.id.action_delete_enable);
        clearMenuItem = menu.findItem(R.id.action_clear);
        cancelMenuItem = menu.findItem(R.id.action_cancel);
        downloadMenuItem = menu.findItem(R.id.action_download);
        deleteMenuItem = menu.findItem(R.id.action_delete);
    }

    /**
     * Resets the adapter to BROWSE and turns off back interception when the menu goes away, so
     * selection mode does not outlive its menu. Both are null-checked because setView only runs
     * after a successful load.
     */
    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        if (recyclerAdapter != null) {
            recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.BROWSE);
        }

        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(false);
        }
    }

    /**
     * Dispatches on item id; each handled branch returns true except cancel, which falls through
     * to the base implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // setView makes the adapter only after a successful load. Until then only clear, which
        // reads the connection itself, has something to act on.
        if (recyclerAdapter == null && menuItem.getItemId() != R.id.action_clear) {
            return true;
        }
        if (menuItem.getItemId() == R.id.action_download_enable) {
            //设置下载模式
            recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.DOWNLOAD);
            setMenuItems(CameraAlbumManagementRecyclerAdapter.DOWNLOAD);
            return true;
        } else if (menuItem.getItemId() == R.id.action_delete_enable) {
            //设置删除模式
            recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.DELETE);
            setMenuItems(CameraAlbumManagementRecyclerAdapter.DELETE);
            return true;
        } else if (menuItem.getItemId() == R.id.action_clear) {
            //清空
            new XPopup.Builder(getContext())
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .asConfirm("提示", "确定要清空相机里面的所有照片吗?", () -> cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), cameraDevice -> {
                        // The connection is read when the user confirms, not when the menu was
                        // tapped, so a camera that dropped in between gets the not-connected
                        // toast.
                        if (cameraDevice == null) {
                            //未连接
                            ToastUtils.show("相机未连接");
                        } else {
                            //已连接
                            LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "清空中");
                            // Clearing works on the whole camera, so it needs the device rather
                            // than a selection; the loading popup closes on the first result.
                            cameraAlbumManagementViewModel.clearDevicePhotos(cameraDevice).observe(getViewLifecycleOwner(), result -> {
                                loadingPopupView.dismiss();

                                if (result.isSuccess()) {
                                    //成功
                                    if (recyclerAdapter != null) {
                                        // Clear can run before any successful load, so the adapter
                                        // may still be null here.
                                        recyclerAdapter.setNewData(null);
                                    }
                                    setEmptyView(null);

                                } else {
                                    //错误
                                    ToastUtils.show(result.getMsg());
                                    // On failure autoRefresh starts the listener set in setView,
                                    // which reloads the album so the grid shows what actually
                                    // remains.
                                    refreshLayout.autoRefresh();
                                }
                            });
                        }
                    })).show();

            return true;
        } else if (menuItem.getItemId() == R.id.action_download) {
            //下载
            List<Panorama2> selected = recyclerAdapter.getSelected();
            if (selected == null || selected.isEmpty()) {
                ToastUtils.show("请选择需要下载的照片");
            } else {
                LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "下载中");
                cameraAlbumManagementViewModel.downloadDevicePhotos(selected).observe(getViewLifecycleOwner(), result -> {
                    // DOWNLOADING results are progress updates: their message becomes the popup
                    // title and the popup stays open; any other code is the final result.
                    if (result.getCode() == DownloadResult.DOWNLOADING) {
                        loadingPopupView.setTitle(result.getMsg());
                    } else {
                        loadingPopupView.dismiss();
                        ToastUtils.show(result.getMsg());
                        if (result.isSuccess()) {
                            //成功
                            recyclerAdapter.updateData(result.getData());
                            recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.BROWSE);
                            setMenuItems(CameraAlbumManagementRecyclerAdapter.BROWSE);
                        } else {
                            //错误
                            refreshLayout.autoRefresh();
                        }
                    }
                });
            }

            return true;
        } else if (menuItem.getItemId() == R.id.action_delete) {
            //删除
            List<Panorama2> selected = recyclerAdapter.getSelected();

            if (selected == null || selected.isEmpty()) {
                ToastUtils.show("请选择需要删除的照片");
            } else {
                // The prompt embeds selected.size(), so three ticked photos give a count of 3; the
                // same captured list is what gets deleted after confirmation.
                new XPopup.Builder(getContext())
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("提示", "确定要删除这" + selected.size() + "张全景照片吗?", () -> cameraViewModel.getDeviceConnection().observe(getViewLifecycleOwner(), cameraDevice -> {
                            if (cameraDevice == null) {
                                //未连接
                                ToastUtils.show("相机未连接");
                            } else {
                                //已连接
                                LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "删除中");
                                // Deletion needs both the live device and the captured selection;
                                // the popup closes and the message is toasted for success and
                                // failure alike.
                                cameraAlbumManagementViewModel.deleteDevicePhotos(cameraDevice, selected).observe(getViewLifecycleOwner(), result -> {
                                    loadingPopupView.dismiss();
                                    ToastUtils.show(result.getMsg());

                                    if (result.isSuccess()) {
                                        //成功
                                        recyclerAdapter.removeData(result.getData());
                                        setEmptyView(recyclerAdapter.getData());
                                        recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.BROWSE);
                                        setMenuItems(CameraAlbumManagementRecyclerAdapter.BROWSE);

                                    } else {
                                        //错误
                                        refreshLayout.autoRefresh();
                                    }
                                });
                            }
                        })).show();
            }

            return true;
        } else if (menuItem.getItemId() == R.id.action_cancel) {
            //取消
            recyclerAdapter.setMode(CameraAlbumManagementRecyclerAdapter.BROWSE);
            setMenuItems(CameraAlbumManagementRecyclerAdapter.BROWSE);
        }


        // Reached by cancel and any id not handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * DOWNLOAD shows only download and cancel, DELETE shows only delete and cancel, and any other
     * value restores the browse items. The menu items and onBackPressedCallback must already
     * exist, so this needs onCreateOptionsMenu and setView to have run first.
     */
    private void setMenuItems(int mode) {
        if (mode == CameraAlbumManagementRecyclerAdapter.DOWNLOAD) {
            downloadEnableMenuItem.setVisible(false);
            deleteEnableMenuItem.setVisible(false);
            clearMenuItem.setVisible(false);
            cancelMenuItem.setVisible(true);
            downloadMenuItem.setVisible(true);
            deleteMenuItem.setVisible(false);
            onBackPressedCallback.setEnabled(true);
        } else if (mode == CameraAlbumManagementRecyclerAdapter.DELETE) {
            downloadEnableMenuItem.setVisible(false);
            deleteEnableMenuItem.setVisible(false);
            clearMenuItem.setVisible(false);
            cancelMenuItem.setVisible(true);
            downloadMenuItem.setVisible(false);
            deleteMenuItem.setVisible(true);
            onBackPressedCallback.setEnabled(true);
        } else {
            downloadEnableMenuItem.setVisible(true);
            deleteEnableMenuItem.setVisible(true);
            clearMenuItem.setVisible(true);
            cancelMenuItem.setVisible(false);
            downloadMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            onBackPressedCallback.setEnabled(false);
        }
    }

    /**
     * Shows the error icon and the message; it leaves the grid and its container as they are.
     */
    private void setErrorView(String msg) {
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_error);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(msg);
    }

    /**
     * Fixed icon and text for an album with no photos.
     */
    private void setEmptyView() {
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_empty);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("未找到照片");
    }

    /**
     * The raw List type lets callers pass any photo list; null counts as empty, so
     * setEmptyView(null) after a clear shows the empty state, while a non-empty list hides both
     * status views.
     */
    private void setEmptyView(List data) {
        if (data == null || data.isEmpty()) {
            //空数据
            setEmptyView();
        } else {
            statusImageView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }
    }
}
