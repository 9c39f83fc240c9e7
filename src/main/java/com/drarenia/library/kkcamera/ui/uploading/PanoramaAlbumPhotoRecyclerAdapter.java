/*
 * Flattens a list of panoramas into a date-grouped grid feed for a RecyclerView. The list is
 * sorted newest first, and a title row is inserted whenever the formatted day changes, so each
 * ItemData is either a heading or one photo. Photo rows show the image, the scene text and a check
 * badge numbered by the photo's place in the selection. The selection is never changed here: a tap
 * only reports the wanted state to OnItemClickListener, and the caller pushes the new selection
 * back through setSelectedData.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.BaseBean;
import com.drarenia.library.kkcamera.entity.Panorama;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全景相册照片适配器
 */
public class PanoramaAlbumPhotoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ItemData> itemDatas;
    /**
     * Selection in pick order. It is only read here, through contains and indexOf, both of which
     * go by Panorama's equals. It starts empty so binding works before setSelectedData is called.
     */
    private List<Panorama> selected = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public PanoramaAlbumPhotoRecyclerAdapter(List<Panorama> panoramas) {
        itemDatas = panoramasItemDatas(panoramas);
    }

    public static final int TITLE = 0;
    public static final int PANORAMA = 1;

    @Override
    public int getItemCount() {
        return itemDatas == null ? 0 : itemDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemData itemData = itemDatas.get(position);
        // Maps the row kind of ItemData onto the adapter's view-type constants; the grid's span
        // lookup compares against TITLE to make headings full width.
        return itemData.type == ItemData.ITEM_TITLE ? TITLE : PANORAMA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == TITLE) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_panorama_album_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_panorama_album_photo, parent, false);
            return new PanoramaViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemData itemData = itemDatas.get(position);

        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleTextView.setText(itemData.title);
        } else if (holder instanceof PanoramaViewHolder) {
            PanoramaViewHolder panoramaViewHolder = (PanoramaViewHolder) holder;
            Panorama panorama = itemData.panorama;

            panoramaViewHolder.photoImageView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The second argument is the requested new state: true asks to add a photo
                    // that is not yet selected, and false asks to remove one that is.
                    onItemClickListener.onItemClick(panorama, !selected.contains(panorama));
                }
            });

            // Center-crop runs before rounding, so the 3dp corners are cut on the cropped
            // thumbnail.
            Glide.with(panoramaViewHolder.photoImageView)
                    .load(panorama.getPath())
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3))))
                    .into(panoramaViewHolder.photoImageView);
            panoramaViewHolder.nameTextView.setText(panorama.scene);

            // The badge is a 1-based pick order: the third photo picked has index 2 and shows "3".
            // Unselected photos clear the text so recycled views do not keep an old number.
            int index = selected.indexOf(panorama);
            if (index >= 0) {
                panoramaViewHolder.checkTextView.setSelected(true);
                panoramaViewHolder.checkTextView.setText(String.valueOf((index + 1)));
            } else {
                panoramaViewHolder.checkTextView.setSelected(false);
                panoramaViewHolder.checkTextView.setText("");
            }
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textView);
        }
    }

    public class PanoramaViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImageView;
        TextView nameTextView;
        TextView checkTextView;

        public PanoramaViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photo_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);
            checkTextView = itemView.findViewById(R.id.check_textView);
        }
    }

    public void setNewData(List<Panorama> panoramas) {
        itemDatas = panoramasItemDatas(panoramas);
        notifyDataSetChanged();
    }

    /**
     * Builds the flat feed and sorts the passed list in place. Example: times of 3 May 14:00, 0
     * and 3 May 09:00 sort to 14:00, 09:00, 0 and give five rows: title, photo, photo,
     * unknown-time title, photo.
     */
    private List<ItemData> panoramasItemDatas(List<Panorama> list) {
        String lastTitle = null;
        if (list == null) return null;

        List<ItemData> data = new ArrayList<>();
        Collections.sort(list, (o1, o2) -> {
            // 日期顺序降序
            if (o1.getTime() < o2.getTime()) {
                return 1;
            } else if (o1.getTime() == o2.getTime()) {
                return 0;
            } else {
                return -1;
            }
        });
        for (Panorama photo : list) {
            // 以日期作为分类
            String title = photo.getTime() == 0 ? "未知时间" : TimeUtils.millis2String(photo.getTime(), "yyyy年MM月dd日");

            // Only the previous title is compared, which works because the sort already brings
            // equal days together.
            if (!TextUtils.equals(title, lastTitle)) {
                data.add(new ItemData(ItemData.ITEM_TITLE, title));
                lastTitle = title;
            }
            data.add(new ItemData(ItemData.ITEM_PANORAMA, photo));
        }
        return data;
    }

    public void setSelectedData(List<Panorama> selected) {
        // A null list becomes an empty one. The reference passed in is kept, so later changes to
        // that list show on the next bind.
        this.selected = selected == null ? new ArrayList<>() : selected;
        notifyDataSetChanged();
    }

    /**
     * The rows include titles, and any photo brings at least one title, so the list is empty only
     * when the input list was empty and null when it was null.
     */
    public List<ItemData> getData() {
        return this.itemDatas;
    }

    public class ItemData extends BaseBean {
        static final int ITEM_TITLE = 0;
        static final int ITEM_PANORAMA = 1;

        int type;
        String title;
        Panorama panorama;

        public ItemData(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public ItemData(int type, Panorama panorama) {
            this.type = type;
            this.panorama = panorama;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Panorama panorama, boolean isSelected);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
