/*
 * Lets the user browse photos in the device's local image folders and toggle them into a shared
 * selection. On view creation it loads the folder list and picks a default folder. Only then does
 * setView wire up the folder panel, the grid, paging and selection; an empty or failed load shows
 * the status icon and text instead. Picking a folder through SystemAlbumPickingViewModel triggers
 * a first-page reload, and pull-to-refresh and load-more go through the same view model, which
 * tracks the page number. The selection lives in the activity-scoped Uploading2ViewModel, so taps
 * are sent there and the grid redraws from its observed list.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.Page;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.fenmenex.library.appkit.recyclerview.GridDecoration;

import java.util.List;

public class SystemAlbumPickingFragment extends ButterFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppCompatImageView statusImageView;
    private TextView statusTextView;
    private LinearLayout footerLinearLayout;
    private LinearLayout folderLinearLayout;
    private TextView folderTextView;
    private ImageView arrowImageView;
    /**
     * Folder list panel opened and closed from the footer bar; its expand state drives the arrow
     * rotation.
     */
    private AlbumFolderPickingView albumFolderPickingView;

    public static SystemAlbumPickingFragment newInstance() {
        return new SystemAlbumPickingFragment();
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_system_album_picking;
    }

    @Override
    protected boolean needClearMenu() {
        return false;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        statusImageView = root.findViewById(R.id.status_imageView);
        statusTextView = root.findViewById(R.id.status_textView);
        footerLinearLayout = root.findViewById(R.id.footer_linearLayout);
        folderLinearLayout = root.findViewById(R.id.folder_linearLayout);
        folderTextView = root.findViewById(R.id.folder_textView);
        arrowImageView = root.findViewById(R.id.arrow_imageView);
        albumFolderPickingView = root.findViewById(R.id.folderPickerView);
    }

    @Override
    protected void initStatusBar() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the chosen folder and page number belong to this screen
        // only.
        SystemAlbumPickingViewModel systemAlbumPickingViewModel = new ViewModelProvider(this).get(SystemAlbumPickingViewModel.class);
        systemAlbumPickingViewModel.getImageFolders().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                List<LocalMediaFolder> folders = result.getData();

                // getDefaultFolder sets its value before returning, so this observer fires at once
                // with the chosen folder or null.
                systemAlbumPickingViewModel.getDefaultFolder(folders).observe(getViewLifecycleOwner(), defaultFolder -> {
                    // 显示底部的文件夹选择条
                    footerLinearLayout.setVisibility(View.VISIBLE);

                    // Null means the folder list was null or empty. The footer still appears,
                    // labelled "无", but has no click handler because setView is not called.
                    if (defaultFolder == null) {
                        // 无法找到任意有照片的文件夹
                        setEmptyView();
                        folderTextView.setText("无");
                    } else {
                        // 找到了默认的文件夹
                        statusImageView.setVisibility(View.GONE);
                        statusTextView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                        // 设置选中了默认的文件夹
                        systemAlbumPickingViewModel.setFolder(defaultFolder);

                        // 显示内容
                        setView(systemAlbumPickingViewModel, folders);
                    }
                });
            } else {
                // The error is both shown as a toast and left in the status area.
                ToastUtils.show(result.getMsg());

                // 无法加载数据，显示错误页面
                setErrorView(result.getMsg());
            }
        });
    }

    /**
     * 设置显示内容
     */
    private void setView(SystemAlbumPickingViewModel systemAlbumPickingViewModel, List<LocalMediaFolder> folders) {
        // 共享数据
        Uploading2ViewModel uploading2ViewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);

        // 显示文件夹选择面板
        folderLinearLayout.setOnClickListener(v -> albumFolderPickingView.toggle());

        // 设置文件夹选择面板
        albumFolderPickingView.setFolders(folders);
        // The arrow turns to 180° over 200 ms at constant speed when the panel expands, and back
        // to 0° when it collapses.
        albumFolderPickingView.setOnStateListener(expand -> ViewCompat.animate(arrowImageView)
                .rotation(expand ? 180f : 0f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .start());
        albumFolderPickingView.setOnItemClickListener((folder, position) -> {
            // Switching folders starts a new first-page load through the folder observer, so a
            // switch while a refresh or load-more is still running is refused with a toast.
            if (refreshLayout.isRefreshing() || refreshLayout.isLoading()) {
                ToastUtils.show("正在加载中, 请稍后再试");
                return;
            }

            // 切换到另一个目录
            systemAlbumPickingViewModel.setFolder(folder);
        });

        // 设置列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        // Four columns, scrolling vertically.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridDecoration(SizeUtils.dp2px(2), true, 0, 0));
        recyclerView.setHasFixedSize(true);

        // 设置列表适配器
        SystemAlbumPhotoRecyclerAdapter systemAlbumPhotoRecyclerAdapter = new SystemAlbumPhotoRecyclerAdapter();
        systemAlbumPhotoRecyclerAdapter.setOnItemClickListener((panorama, position, isSelected) -> {
            // isSelected is the adapter's flag, true when the tapped photo was not yet selected.
            // Selecting first reads the picture limit from the uploading args and then observes
            // the add result, showing only a failure. Badges update through watchPanoramasPicking,
            // not here.
            if (isSelected) {
                // 选择照片
                uploading2ViewModel.getUploadingArgs().observe(getViewLifecycleOwner(), uploadingArgs -> uploading2ViewModel.addPanoramaPicking(panorama, uploadingArgs.getPicLimit()).observe(getViewLifecycleOwner(), result -> {
                    if (!result.isSuccess()) {
                        ToastUtils.show(result.getMsg());
                    }
                }));
            } else {
                // 取消选择照片
                uploading2ViewModel.removePanoramaPicking(panorama);
            }
        });
        recyclerView.setAdapter(systemAlbumPhotoRecyclerAdapter);

        // 设置列表的刷新事件监听
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Refresh is disabled while a page is loading so a pull-to-refresh cannot start
            // alongside it; both result branches fall through to re-enable it.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 上拉加载
                refreshLayout.setEnableRefresh(false);
                systemAlbumPickingViewModel.loadMorePanoramas().observe(getViewLifecycleOwner(), result -> {
                    // The page is appended, and the empty check looks at the whole adapter list,
                    // so an empty last page does not blank a grid that already has photos.
                    if (result.isSuccess()) {
                        Page<Panorama> data = result.getData();

                        // 添加下一页的数据
                        systemAlbumPhotoRecyclerAdapter.addData(data.getList());

                        // 显示空页面
                        setEmptyView(systemAlbumPhotoRecyclerAdapter.getData());

                        // The indicator is closed first, then load-more stays enabled only if the
                        // page reports more; on the last page it turns off.
                        refreshLayout.finishLoadMore(true);

                        // 如果还有下一页，则继续保持能加载下一页，否则，无法加载下一页
                        refreshLayout.setEnableLoadMore(data.isMore());
                    } else {
                        ToastUtils.show(result.getMsg());
                        // On failure the items already shown are kept and load-more stays enabled,
                        // so the user can pull up again to retry the same page.
                        refreshLayout.finishLoadMore(false);
                    }

                    refreshLayout.setEnableRefresh(true);
                });
            }

            // Load-more is turned off during a refresh. On success it is restored from isMore; on
            // failure it stays off and the list is cleared.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新
                refreshLayout.setEnableLoadMore(false);
                systemAlbumPickingViewModel.refreshPanoramas().observe(getViewLifecycleOwner(), result -> {
                    if (result.isSuccess()) {
                        Page<Panorama> data = result.getData();

                        // 设置为新数据
                        systemAlbumPhotoRecyclerAdapter.setNewData(data.getList());

                        // 显示空页面
                        setEmptyView(systemAlbumPhotoRecyclerAdapter.getData());

                        refreshLayout.finishRefresh(true);

                        // 如果还有下一页，则继续保持能加载下一页，否则，无法加载下一页
                        refreshLayout.setEnableLoadMore(data.isMore());
                    } else {
                        ToastUtils.show(result.getMsg());
                        refreshLayout.finishRefresh(false);
                        // With the list cleared and load-more off, only a new refresh or folder
                        // switch can reload photos after this failure.
                        refreshLayout.setEnableLoadMore(false);
                        // 清理现有的数据
                        systemAlbumPhotoRecyclerAdapter.setNewData(null);

                        // 无法加载数据，显示错误页面
                        setErrorView(result.getMsg());
                    }
                });
            }
        });

        // 设置当前显示的文件夹发生变化的事件监听
        systemAlbumPickingViewModel.getFolder().observe(getViewLifecycleOwner(), folder -> {
            // 更改选择文件夹
            albumFolderPickingView.select(folder);
            // 更改文件夹名称
            folderTextView.setText(folder.getName());

            // A new first-page request replaces any running one in the view model, so an open
            // refresh or load-more indicator is closed here as failed.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(false);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
            }

            // 回到首页
            recyclerView.scrollToPosition(0);

            // 加载新目录下的照片
            systemAlbumPickingViewModel.refreshPanoramas().observe(getViewLifecycleOwner(), result -> {
                // Unlike onRefresh, no finishRefresh is called on this path because this load was
                // not started by a pull gesture.
                if (result.isSuccess()) {
                    Page<Panorama> data = result.getData();

                    // 设置为新数据
                    systemAlbumPhotoRecyclerAdapter.setNewData(data.getList());

                    // 显示空页面
                    setEmptyView(systemAlbumPhotoRecyclerAdapter.getData());

                    // 如果还有下一页，则继续保持能加载下一页，否则，无法加载下一页
                    refreshLayout.setEnableLoadMore(data.isMore());
                } else {
                    ToastUtils.show(result.getMsg());
                    // Load-more stays off after a failed folder load, so paging cannot go on from
                    // a list that has been cleared.
                    refreshLayout.setEnableLoadMore(false);
                    // 清理现有的数据
                    systemAlbumPhotoRecyclerAdapter.setNewData(null);

                    // 无法加载数据，显示错误页面
                    setErrorView(result.getMsg());
                }
            });
        });

        // 监听当前选择的照片变化
        uploading2ViewModel.watchPanoramasPicking().observe(getViewLifecycleOwner(), panoramas -> systemAlbumPhotoRecyclerAdapter.setSelectedData(panoramas));
    }

    /**
     * 显示加载异常
     */
    private void setErrorView(String message) {
        // The error icon and message stay until a later load with items calls setEmptyView(List),
        // which hides them.
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_error);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(message);
    }

    /**
     * 显示空页面
     */
    private void setEmptyView() {
        // This fixed text serves both when no folder was found and when a loaded list is empty.
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_empty);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("未找到照片");
    }

    /**
     * 显示空页面
     */
    private void setEmptyView(List<Panorama> data) {
        // 当列表为空时，显示空页面
        if (data == null || data.isEmpty()) {
            // Null covers the case where a failed load cleared the adapter with setNewData(null).
            setEmptyView();
        } else {
            statusImageView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }
    }
}
