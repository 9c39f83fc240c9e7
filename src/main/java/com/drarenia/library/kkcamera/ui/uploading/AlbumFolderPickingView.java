/*
 * Slide-up picker overlay for album folders. The view starts invisible with its inner panel pushed
 * down by the panel's own height, and show and dismiss slide that panel between there and zero
 * over 300 ms while switching the outer view's visibility. Each visibility change, animated or
 * direct, is reported through OnStateListener when one is set. Folder data and the selection are
 * handed straight to an AlbumFolderRecyclerAdapter, and tapping a row dismisses the picker before
 * forwarding the folder and position to OnItemClickListener.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.fenmenex.library.appkit.recyclerview.LinearDecoration;

import java.util.List;

public class AlbumFolderPickingView extends LinearLayout {

    private FrameLayout folderFrameLayout;
    private RecyclerView recyclerView;
    private AlbumFolderRecyclerAdapter recyclerAdapter;
    private OnStateListener onStateListener;
    private OnItemClickListener onItemClickListener;

    public AlbumFolderPickingView(Context context) {
        super(context);
        initView(context);
    }

    public AlbumFolderPickingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumFolderPickingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Hidden from the start. No state listener can be set yet, so this change is not reported.
        setVisibility(INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.kkcamera_view_album_folder_picking, this, true);
        folderFrameLayout = view.findViewById(R.id.folder_frameLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Clicks that reach this outer view close the picker with animation.
        setOnClickListener(v -> dismiss(true));
        // Posted so the panel's height is known after layout. The panel then rests fully below its
        // open position, ready to slide up.
        folderFrameLayout.post(() -> {
            folderFrameLayout.setTranslationY(folderFrameLayout.getHeight());
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new LinearDecoration(1,
                Color.parseColor("#82FFFFFF"), LinearDecoration.MIDDLE));
        recyclerAdapter = new AlbumFolderRecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);
        // The picker is dismissed on every row tap, even when no item listener is set.
        recyclerAdapter.setOnItemClickListener((folder, position) -> {
            dismiss(true);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(folder, position);
            }
        });
    }

    public void setFolders(List<LocalMediaFolder> folders) {
        recyclerAdapter.setNewData(folders);
    }

    public void select(LocalMediaFolder folder) {
        recyclerAdapter.select(folder);
    }

    /**
     * The choice rests on visibility alone. During a dismiss animation the view is still VISIBLE,
     * so toggle starts another dismiss.
     */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            dismiss(true);
            return;
        }
        show(true);
    }

    public void show(boolean animEnable) {
        // An already visible view is left alone, and this includes a view made visible by a
        // running show animation.
        if (getVisibility() == VISIBLE) return;
        if (animEnable) {
            ViewCompat.animate(folderFrameLayout)
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(300)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            super.onAnimationStart(view);
                            // The view becomes VISIBLE when the slide starts, so the panel is seen
                            // rising from below.
                            setVisibility(VISIBLE);
                        }
                    })
                    .start();
        } else {
            // Without animation the panel jumps to its open position and the view shows at once.
            folderFrameLayout.setTranslationY(0);
            setVisibility(VISIBLE);
        }
    }

    public void dismiss(boolean animEnable) {
        if (getVisibility() != VISIBLE) return;
        if (animEnable) {
            ViewCompat.animate(folderFrameLayout)
                    .translationY(folderFrameLayout.getHeight())
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(300)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            super.onAnimationEnd(view);
                            // The view hides only after the panel has slid down by its height, so
                            // the exit can be seen.
                            setVisibility(INVISIBLE);
                        }
                    })
                    .start();
        } else {
            // This path hides the view but leaves the panel's translation where it is.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (onStateListener == null) return;
        onStateListener.onStateChanged(visibility == VISIBLE);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnStateListener {
        void onStateChanged(boolean visible);
    }

    public interface OnItemClickListener {
        void onItemClick(LocalMediaFolder folder, int position);
    }
}
