/*
 * Shows a grid of local photos, loaded with Glide, centre-cropped with 3dp rounded corners, and
 * marks each selected photo with its 1-based position in the selection list. The adapter never
 * changes the selection itself. A tap tells the listener which photo was hit and whether it should
 * become selected, and the caller pushes the new selection back through setSelectedData, which
 * rebinds every item. Items arrive through setNewData, which replaces the list, or through
 * addData, which appends a page.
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
import com.bumptech.glide.request.RequestOptions;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.Panorama;

import java.util.ArrayList;
import java.util.List;

public class SystemAlbumPhotoRecyclerAdapter extends RecyclerView.Adapter<SystemAlbumPhotoRecyclerAdapter.PhotoViewHolder> {

    /**
     * Created on first use from the first parent's context and reused for every later item.
     */
    private LayoutInflater inflater;

    private List<Panorama> panoramas;

    /**
     * Order matters: a photo's badge number is its index here plus one. setSelectedData replaces
     * this list as a whole and never leaves it null.
     */
    private List<Panorama> selected = new ArrayList<>();

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before any data
        // arrives.
        return panoramas == null ? 0 : panoramas.size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.kkcamera_item_recycler_system_album_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        Panorama panorama = panoramas.get(position);
        holder.photoImageView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The third argument is true when the photo is not in the selection at the moment
                // of the tap, so the tap asks to select it; a tap on a selected photo asks to
                // deselect it. The position is the one captured at bind time.
                onItemClickListener.onItemClick(panorama, position, !selected.contains(panorama));
            }
        });

        // 加载照片
        Glide.with(holder.photoImageView)
                .load(panorama.getPath())
                .apply(
                        new RequestOptions().transform(
                                new CenterCrop(),
                                new RoundedCorners(SizeUtils.dp2px(3))
                        )
                )
                .into(holder.photoImageView);

        // 显示选择状态
        int index = selected.indexOf(panorama);
        // Example: if selected is [A, B, C] and B is being bound, indexOf gives 1, so the badge
        // becomes selected and shows "2". The else branch must reset both state and text because
        // holders are recycled.
        if (index >= 0) {
            holder.checkTextView.setSelected(true);
            holder.checkTextView.setText(index + 1 + "");
        } else {
            holder.checkTextView.setSelected(false);
            holder.checkTextView.setText("");
        }
    }

    /**
     * 设置新数据，替换现有数据，并刷新显示
     */
    public void setNewData(List<Panorama> data) {
        // The list reference is kept as is, and null is allowed, which shows zero items.
        panoramas = data;
        notifyDataSetChanged();
    }

    /**
     * 添加数据，保留现有数据，刷新尾部显示
     */
    public void addData(List<Panorama> data) {
        if (data == null) {
            return;
        }

        // The first list is adopted as the backing list and later pages are added into it with
        // addAll, so that list must be mutable. Example: with 40 items and a page of 40, addAll
        // runs and then notifyItemRangeInserted(40, 40).
        if (panoramas == null) {
            panoramas = data;
            notifyDataSetChanged();
        } else {
            int fromIndex = panoramas.size();
            panoramas.addAll(data);
            notifyItemRangeInserted(fromIndex, data.size());
        }
    }

    /**
     * 获取全部照片
     *
     * @return 全部照片的集合
     */
    public List<Panorama> getData() {
        return panoramas;
    }

    /**
     * 设置当前选择的照片数据
     */
    public void setSelectedData(List<Panorama> selected) {
        // Null becomes an empty list, so indexOf and contains in binding and click handling always
        // have a list.
        this.selected = selected == null ? new ArrayList<>() : selected;
        notifyDataSetChanged();
    }

    /*item的点击事件监听*/
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 照片item点击事件
     */
    public interface OnItemClickListener {

        /**
         * 单击
         *
         * @param panorama 全景照片
         * @param position 位置
         */
        void onItemClick(Panorama panorama, int position, boolean toSelected);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView photoImageView;
        TextView checkTextView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            photoImageView = itemView.findViewById(R.id.photo_imageView);
            checkTextView = itemView.findViewById(R.id.check_textView);
        }
    }
}
