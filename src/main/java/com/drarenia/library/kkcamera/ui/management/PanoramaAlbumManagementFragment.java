/*
 * Shows the panorama album as a two-column grid of photos grouped under date headings, and lets
 * the user view a photo, rename its scene, save or delete it, delete a selection, or clear the
 * album. Results from the ViewModel's LiveData reach setView, which builds the adapter, grid and
 * listeners when the first load answers. The menu and the back callback then switch the adapter
 * between browse and delete mode through setMenuItems. recyclerAdapter and onBackPressedCallback
 * exist only after setView has run, and the menu items only after onCreateOptionsMenu;
 * setMenuItems needs both.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.drarenia.library.kkcamera.entity.Panorama2;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenmenex.library.appkit.recyclerview.GridDecoration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PanoramaAlbumManagementFragment extends ButterFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppCompatImageView statusImageView;
    private TextView statusTextView;
    private TextView uploadTextView;

    /**
     * Captured in onCreateOptionsMenu so that setMenuItems can swap which of the four are visible.
     */
    private MenuItem deleteEnableMenuItem;
    private MenuItem clearMenuItem;
    private MenuItem cancelMenuItem;
    private MenuItem deleteMenuItem;

    /**
     * Made in setView and disabled at first. It is enabled only in delete mode, so that back
     * leaves that mode instead of the screen.
     */
    private OnBackPressedCallback onBackPressedCallback;

    private PanoramaAlbumManagementViewModel panoramaAlbumManagementViewModel;
    /**
     * Null until the first getPanoramas result arrives, which is why the menu handlers check it.
     */
    private PanoramaAlbumManagementRecyclerAdapter recyclerAdapter;

    public static PanoramaAlbumManagementFragment newInstance() {
        return new PanoramaAlbumManagementFragment();
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_panorama_album_management;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        refreshLayout = parentView.findViewById(R.id.refreshLayout);
        recyclerView = parentView.findViewById(R.id.recyclerView);
        statusImageView = parentView.findViewById(R.id.status_imageView);
        statusTextView = parentView.findViewById(R.id.status_textView);
        uploadTextView = parentView.findViewById(R.id.upload_textView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // throttleFirst passes the first click and drops any further ones for 600 ms, so a double
        // tap cannot finish twice. The calling activity receives the result code -100.
        RxView.clicks(uploadTextView).throttleFirst(600, TimeUnit.MILLISECONDS).
                subscribe(unit -> {
                    requireActivity().setResult(-100);
                    requireActivity().finish();
                });
        panoramaAlbumManagementViewModel = new ViewModelProvider(this).get(PanoramaAlbumManagementViewModel.class);
        // Each result carries a success flag, data and a message. Success builds the list from the
        // data; failure shows the error status and builds an empty list.
        panoramaAlbumManagementViewModel.getPanoramas().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                List<Panorama2> panoramas = result.getData();
                refreshLayout.setVisibility(View.VISIBLE);
                // Runs on the raw list before the adapter exists; a null or empty list shows the
                // empty status.
                setEmptyView(panoramas);
                setView(panoramas);
            } else {
                ToastUtils.show(result.getMsg());
                setErrorView(result.getMsg());
                // The list is shown empty under the error, so it can be pulled to load again.
                refreshLayout.setVisibility(View.VISIBLE);
                setView(null);
            }
        });
    }

    private void setView(List<Panorama2> panoramas) {
        // A callback is added on each setView call and tied to the view lifecycle, so it goes away
        // with the view. It starts disabled, and only setMenuItems enables it.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                recyclerAdapter.setMode(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
                setMenuItems(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> panoramaAlbumManagementViewModel.getPanoramas().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                recyclerAdapter.setNewData(result.getData());
                setEmptyView(recyclerAdapter.getData());
                refreshLayout.finishRefresh(true);
            } else {
                ToastUtils.show(result.getMsg());
                setErrorView(result.getMsg());
                recyclerAdapter.setNewData(null);
                refreshLayout.finishRefresh(false);
            }
        }));
        //RecyclerView
        recyclerAdapter = new PanoramaAlbumManagementRecyclerAdapter(panoramas);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        // Heading rows take both spans, so each date starts a new row; photo rows take one span,
        // giving two photos a row. For example, rows T, P, P, P, T, P lay out as T / P P / P / T /
        // P.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = recyclerAdapter.getItemViewType(position);
                if (viewType == PanoramaAlbumManagementRecyclerAdapter.TITLE) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        }); //一行两个
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDecoration(SizeUtils.dp2px(20), true, 0, 0));
        recyclerAdapter.setOnItemClickListener(new PanoramaAlbumManagementRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPanoramaClick(AppCompatImageView imageView, Panorama2 panorama) {
                Bundle bundle = new Bundle();
                // The viewer destination receives the image path under the key photoPath.
                bundle.putString("photoPath", panorama.getPath());
                getNavController().navigate(R.id.action_managementFragment_to_photoViewerActivity, bundle);
            }

            @Override
            public void onSceneClick(Panorama2 panorama, int position) {
                // Opens an input dialog prefilled with the current scene name. An empty entry only
                // shows a toast and changes nothing.
                new XPopup.Builder(getContext()).isDestroyOnDismiss(true) //销毁
                        .autoOpenSoftInput(true).isViewMode(true).moveUpToKeyboard(false)
                        .asInputConfirm("编辑场景", null, panorama.getScene(), "请输入场景名称", s -> {
                            if (TextUtils.isEmpty(s)) {
                                ToastUtils.show("请输入场景名称");
                                return;
                            }
                            // On success the adapter replaces the matching row with the returned
                            // panorama, so the new name shows without a reload.
                            panoramaAlbumManagementViewModel.updateScene(panorama, s).observe(getViewLifecycleOwner(), result -> {
                                ToastUtils.show(result.getMsg());
                                if (result.isSuccess())
                                    recyclerAdapter.updateData(result.getData());
                            });
                        }).show();
            }

            @Override
            public void onPanoramaLongClick(AppCompatImageView imageView, Panorama2 panorama) {
                // The popup is anchored 5 dp below the long-pressed image. List index 0 saves the
                // photo and index 1 deletes it.
                new XPopup.Builder(getContext()).hasShadowBg(true).isClickThrough(false).isCenterHorizontal(true).offsetY(SizeUtils.dp2px(5)).atView(imageView).asAttachList(new String[]{"保存照片", "删除照片"}, null, (i, s) -> {
                    if (i == 0) {
                        // The toast and the dismiss run on every answer, so the loading popup
                        // closes on failure too.
                        LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "保存中");
                        panoramaAlbumManagementViewModel.savePhoto(panorama).observe(getViewLifecycleOwner(), result -> {
                            ToastUtils.show(result.getMsg());
                            loadingPopupView.dismiss();
                        });
                    } else if (i == 1) {
                        LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), "删除中");
                        panoramaAlbumManagementViewModel.deletePanorama(panorama).observe(getViewLifecycleOwner(), result -> {
                            ToastUtils.show(result.getMsg());
                            loadingPopupView.dismiss();
                            if (result.isSuccess()) {
                                // result.getData() is wrapped in a list because removeData takes a
                                // list. The status is checked again afterwards, so deleting the
                                // last photo shows the empty view.
                                recyclerAdapter.removeData(Arrays.asList(result.getData()));
                                setEmptyView(recyclerAdapter.getData());
                            }
                        });
                    }
                }).show();
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kkcamera_menu_panorama_album_management, menu);
        deleteEnableMenuItem = menu.findItem(R.id.action_delete_enable);
        clearMenuItem = menu.findItem(R.id.action_clear);
        cancelMenuItem = menu.findItem(R.id.action_cancel);
        deleteMenuItem = menu.findItem(R.id.action_delete);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Leaving the menu resets to browse mode and disables the back callback. Otherwise back
        // would stay intercepted with no delete menu on screen. Both are null until the first load
        // has answered, as only setView makes them.
        if (recyclerAdapter != null) recyclerAdapter.setMode(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
        if (onBackPressedCallback != null) onBackPressedCallback.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Until the first load has answered there is no list, and no adapter, to act on.
        if (recyclerAdapter == null) return true;
        // Coming from browse mode, this clears any old selection in the adapter and swaps the menu
        // to cancel and delete.
        if (item.getItemId() == R.id.action_delete_enable) {
            recyclerAdapter.setMode(PanoramaAlbumManagementRecyclerAdapter.DELETE);
            setMenuItems(PanoramaAlbumManagementRecyclerAdapter.DELETE);
            return true;
        }
        if (item.getItemId() == R.id.action_clear) {
            // After confirmation the whole album is cleared. On success the data is set to null,
            // so getData is null and the empty status shows. On failure autoRefresh reloads the
            // list through the refresh listener set in setView.
            new XPopup.Builder(getContext()).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).isDestroyOnDismiss(true).dismissOnTouchOutside(false).asConfirm("提示", "确定要清空全景相册的所有照片吗?", () -> panoramaAlbumManagementViewModel.clearAlbum().observe(getViewLifecycleOwner(), result -> {
                if (result.isSuccess()) {
                    recyclerAdapter.setNewData(null);
                    setEmptyView(recyclerAdapter.getData());
                } else {
                    ToastUtils.show(result.getMsg());
                    refreshLayout.autoRefresh();
                }
            })).show();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            // This is the adapter's live list, in tap order, and its size goes into the
            // confirmation text; three taps give a count of 3.
            List<Panorama2> selected = recyclerAdapter.getSelected();
            if (selected == null || selected.isEmpty()) {
                ToastUtils.show("请选择需要删除的照片");
                return true;
            }
            // On success only the panoramas the ViewModel returns are removed, and the switch back
            // to browse mode clears the selection. On failure the list is reloaded.
            new XPopup.Builder(getContext()).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).isDestroyOnDismiss(true).dismissOnTouchOutside(false).asConfirm("提示", "确定要删除这" + selected.size() + "张全景照片吗?", () -> panoramaAlbumManagementViewModel.deletePanoramas(selected).observe(getViewLifecycleOwner(), result -> {
                ToastUtils.show(result.getMsg());
                if (result.isSuccess()) {
                    recyclerAdapter.removeData(result.getData());
                    setEmptyView(recyclerAdapter.getData());
                    recyclerAdapter.setMode(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
                    setMenuItems(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
                } else {
                    refreshLayout.autoRefresh();
                }
            })).show();
            return true;
        }
        // Cancel falls through to the superclass call rather than returning true.
        if (item.getItemId() == R.id.action_cancel) {
            recyclerAdapter.setMode(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
            setMenuItems(PanoramaAlbumManagementRecyclerAdapter.BROWSE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dereferences the menu items and onBackPressedCallback. Its callers are the back callback
     * made in setView and the menu handlers behind the adapter null check, so both have been set
     * when it runs.
     */
    private void setMenuItems(int mode) {
        if (mode == PanoramaAlbumManagementRecyclerAdapter.DELETE) {
            deleteEnableMenuItem.setVisible(false);
            clearMenuItem.setVisible(false);
            cancelMenuItem.setVisible(true);
            deleteMenuItem.setVisible(true);
            // While enabled, back runs handleOnBackPressed, which returns to browse mode instead
            // of leaving the screen.
            onBackPressedCallback.setEnabled(true);
        } else {
            deleteEnableMenuItem.setVisible(true);
            clearMenuItem.setVisible(true);
            cancelMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            onBackPressedCallback.setEnabled(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setErrorView(String msg) {
        // Shows the error icon and the message on top of the list, which stays visible.
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_error);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(msg);
    }

    @SuppressLint("SetTextI18n")
    private void setEmptyView() {
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_empty);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("未找到照片");
    }

    /**
     * Null and empty both count as empty; otherwise both status views are hidden. The adapter's
     * rows include headings, but removeData drops a heading once its photos are gone, so a list of
     * headings alone does not arise here.
     */
    private void setEmptyView(List<?> data) {
        if (data == null || data.isEmpty()) setEmptyView();
        else {
            statusImageView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }
    }
}
