/*
 * Feeds the upload grid. The picked panoramas come first, followed by two fixed tiles: album, then
 * camera. Positions are classed from the end, so photo positions equal list indices. The adapter
 * keeps the list reference given to setNewData, or grows it with addData, and forwards every click
 * to one OnItemClickListener. Each handler does nothing while no listener is set.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.Panorama;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表
 */
public class UploadingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created from the first parent's context and reused for later holders.
     */
    private LayoutInflater inflater;
    /**
     * May be null; the grid then holds only the two tiles.
     */
    private List<Panorama> panoramas;

    private OnItemClickListener onItemClickListener;

    private static final int PHOTO = 0x0;
    private static final int ALBUM = 0x1;
    private static final int CAMERA = 0x2;

    @Override
    public int getItemCount() {
        // Example: 3 panoramas give 5 items; a null list gives 2.
        return (panoramas == null ? 0 : panoramas.size()) + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 panoramas (count 5): position 4 is CAMERA, 3 is ALBUM, and 0 to 2 are
        // PHOTO.
        if (position == getItemCount() - 1) {
            return CAMERA;
        } else if (position == getItemCount() - 2) {
            return ALBUM;
        }

        return PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // The camera and album tiles share one layout; their holders set the icon and label.
        if (viewType == CAMERA) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_uploading_add, parent, false);
            viewHolder = new CameraViewHolder(view);
        } else if (viewType == ALBUM) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_uploading_add, parent, false);
            viewHolder = new AlbumViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_uploading_photo, parent, false);
            viewHolder = new PhotoViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are recycled across positions.
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).containerView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onCameraClick();
                }
            });
        } else if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).containerView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onAlbumClick();
                }
            });
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            // Safe to index directly because photo positions 0 to size-1 come before the two
            // tiles.
            Panorama panorama = panoramas.get(position);

            photoViewHolder.photoImageView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    // The panorama and position are captured at bind time and passed as they were
                    // then.
                    onItemClickListener.onPhotoClick(photoViewHolder.photoImageView, panorama, position);

                }
            });

            // Glide loads the file path and applies center crop, then 3dp rounded corners, with a
            // cross-fade.
            Glide.with(photoViewHolder.photoImageView)
                    .load(panorama.getPath())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3f))))
                    .into(photoViewHolder.photoImageView);

            photoViewHolder.nameTextView.setText(panorama.getScene());

            photoViewHolder.nameTextView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onSceneClick(panorama, position);
                }
            });

            photoViewHolder.deleteImageView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onPhotoDeleteClick(panorama, position);
                }
            });
        }
    }

    /**
     * 设置全景列表
     */
    public void setNewData(List<Panorama> panoramas) {
        // Stores the reference as given and redraws everything; getPanoramas returns this same
        // list.
        this.panoramas = panoramas;
        notifyDataSetChanged();
    }

    public void addData(Panorama panorama) {
        // With no list yet, a new one is created and fully refreshed. Otherwise a panorama already
        // present by equals is ignored, and a new one is appended and announced as an insert at
        // its index. The index lies before the two tiles, which move down by one.
        if (panoramas == null) {
            panoramas = new ArrayList<>();
            panoramas.add(panorama);
            notifyDataSetChanged();
        } else {
            if (!panoramas.contains(panorama)) {
                panoramas.add(panorama);
                notifyItemInserted(panoramas.size() - 1);
            }
        }
    }

    /**
     * Returns the held reference, which may be null, so callers check for null and empty.
     */
    public List<Panorama> getPanoramas() {
        return panoramas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 拍照item
     */
    public class CameraViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        AppCompatImageView iconImageView;
        TextView nameTextView;

        public CameraViewHolder(View itemView) {
            super(itemView);

            containerView = itemView.findViewById(R.id.container_View);
            iconImageView = itemView.findViewById(R.id.icon_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);

            // The camera tile's icon and label are fixed once at creation, not on bind.
            iconImageView.setImageResource(R.drawable.kkcamera_ic_camera);
            nameTextView.setText("连接拍摄");
        }
    }

    /**
     * 添加照片item
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        AppCompatImageView iconImageView;
        TextView nameTextView;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            containerView = itemView.findViewById(R.id.container_View);
            iconImageView = itemView.findViewById(R.id.icon_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);

            // The album tile's icon and label are fixed once at creation, not on bind.
            iconImageView.setImageResource(R.drawable.kkcamera_ic_add);
            nameTextView.setText("上传照片");
        }
    }

    /**
     * 照片item
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImageView;
        TextView nameTextView;
        AppCompatImageView deleteImageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoImageView = itemView.findViewById(R.id.photo_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);
            deleteImageView = itemView.findViewById(R.id.delete_imageView);
        }
    }

    /**
     * item点击回调接口
     */
    public interface OnItemClickListener {
        /**
         * Every position argument is the adapter position captured when the item was bound.
         */
        void onPhotoClick(AppCompatImageView photoImageView, Panorama item, int position);

        void onAlbumClick();

        void onCameraClick();

        void onPhotoDeleteClick(Panorama item, int position);

        void onSceneClick(Panorama item, int position);
    }
}
