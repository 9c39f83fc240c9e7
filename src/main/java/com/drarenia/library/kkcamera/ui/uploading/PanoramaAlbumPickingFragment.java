/*
 * Shows the panorama album tab. It loads stored panoramas through its own ViewModel, lays them out
 * in a two-column grid with full-width date headings, and switches between the grid and an error
 * or empty status view. Selection lives in Uploading2ViewModel, scoped to the activity so the
 * parent picking screen works on the same state. Taps go to that shared model, and the check
 * badges are redrawn only from what watchPanoramasPicking delivers. Pull-to-refresh reloads the
 * list and keeps the current selection.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenmenex.library.appkit.recyclerview.GridDecoration;

import java.util.List;

public class PanoramaAlbumPickingFragment extends ButterFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppCompatImageView statusImageView;
    private TextView statusTextView;

    public static PanoramaAlbumPickingFragment newInstance() {
        return new PanoramaAlbumPickingFragment();
    }

    @Override
    protected boolean needClearMenu() {
        return false;
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_panorama_album_picking;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        statusImageView = view.findViewById(R.id.status_imageView);
        statusTextView = view.findViewById(R.id.status_textView);
    }

    @Override
    protected void initStatusBar() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so each page instance gets its own loader; the list is fetched
        // here and again on each refresh.
        PanoramaAlbumPickingViewModel panoramaAlbumPickingViewModel = new ViewModelProvider(this).get(PanoramaAlbumPickingViewModel.class);

        panoramaAlbumPickingViewModel.getPanoramas().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                List<Panorama> defaultPanoramas = result.getData();
                setEmptyView(defaultPanoramas);

                refreshLayout.setVisibility(View.VISIBLE);
                setView(panoramaAlbumPickingViewModel, defaultPanoramas);
            } else {
                ToastUtils.show(result.getMsg());
                setErrorView(result.getMsg());
            }
        });
    }

    private void setView(PanoramaAlbumPickingViewModel panoramaAlbumPickingViewModel, List<Panorama> defaultPanoramas) {
        // Activity scope lets this page and PanoramaPickingFragment's confirm action work on the
        // same selection.
        Uploading2ViewModel uploading2ViewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);

        // recyclerView
        PanoramaAlbumPhotoRecyclerAdapter recyclerAdapter = new PanoramaAlbumPhotoRecyclerAdapter(defaultPanoramas);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take both spans so each date heading sits on its own line; photos
                // take one span each, which gives two per row.
                return (recyclerAdapter.getItemViewType(position) == PanoramaAlbumPhotoRecyclerAdapter.TITLE) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDecoration(SizeUtils.dp2px(20), false, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerAdapter.setOnItemClickListener((panorama, isSelected) -> {
            // Adding needs the picture limit, so the current uploading args are read first and
            // their picLimit is passed along. A failed add is only reported as a toast.
            if (isSelected) {
                uploading2ViewModel.getUploadingArgs().observe(getViewLifecycleOwner(), uploadingArgs -> {
                    uploading2ViewModel.addPanoramaPicking(panorama, uploadingArgs.getPicLimit()).observe(getViewLifecycleOwner(), result -> {
                        if (!result.isSuccess()) {
                            ToastUtils.show(result.getMsg());
                        }
                    });
                });
            } else {
                // Removal needs no limit check and reports nothing back here.
                uploading2ViewModel.removePanoramaPicking(panorama);
            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        // refreshLayout
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            panoramaAlbumPickingViewModel.getPanoramas().observe(getViewLifecycleOwner(), result -> {
                if (result.isSuccess()) {
                    // On success the grid is rebuilt and the empty check runs on the adapter's
                    // rows. Those rows include date titles but are empty exactly when no panorama
                    // came back.
                    recyclerAdapter.setNewData(result.getData());
                    setEmptyView(recyclerAdapter.getData());
                    refreshLayout.finishRefresh(true);
                } else {
                    ToastUtils.show(result.getMsg());
                    setErrorView(result.getMsg());
                    // On failure the grid is cleared with null, which gives zero rows, and the
                    // refresh ends marked as failed.
                    recyclerAdapter.setNewData(null);
                    refreshLayout.finishRefresh(false);
                }
            });
        });

        // 更新选择列表
        uploading2ViewModel.watchPanoramasPicking().observe(getViewLifecycleOwner(), panoramas -> {
            // This is the only place the adapter's selection changes, so the badges follow the
            // shared model and not the tap.
            recyclerAdapter.setSelectedData(panoramas);
        });


    }

    private void setErrorView(String msg) {
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_error);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(msg);
    }

    private void setEmptyView() {
        statusImageView.setVisibility(View.VISIBLE);
        statusImageView.setImageResource(R.drawable.kkcamera_ic_empty);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("未找到照片");
    }

    /**
     * Takes any list, so it serves both the panorama list on first load and the adapter's row list
     * after a refresh; null counts as empty.
     */
    private void setEmptyView(List data) {
        if (data == null || data.isEmpty()) {
            setEmptyView();
        } else {
            statusImageView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }
    }
}
