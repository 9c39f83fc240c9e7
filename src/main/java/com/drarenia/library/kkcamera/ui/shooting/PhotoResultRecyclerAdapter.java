/*
 * Shows panorama results in a RecyclerView where each item is in one of three states: being
 * generated, succeeded or failed. The state picks both the view type and the layout. Callers
 * append items with addData, change an item's state with updateData (matched by panorama id) and
 * remove items with removeData, and each change rebinds the whole list. Only succeeded items are
 * bound with content: the image is loaded with Glide from the panorama path, and taps on the photo
 * or on the delete icon go to the registered OnItemClickListener.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.BaseBean;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhotoResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type and item-state codes in one; ItemData.type holds one of these and getItemViewType
     * returns it unchanged.
     */
    public static final int GENING = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    /**
     * Created from the first parent's context and reused for every later inflation.
     */
    private LayoutInflater inflater;

    private List<ItemData> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list == null ? 0: list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Every type other than GENING or SUCCESS, including an unknown code, gets the failure
        // layout.
        if (viewType == GENING) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_photo_gening, parent, false);
            return new GeningViewHolder(view);
        } else if(viewType == SUCCESS) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_photo_success, parent, false);
            return new SuccessViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_photo_failure, parent, false);
            return new FailureViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only SuccessViewHolder needs binding; the generating and failure rows are fixed layouts
        // with nothing to fill in.
        final ItemData data = list.get(position);
        if (holder instanceof SuccessViewHolder) {
            SuccessViewHolder successViewHolder = (SuccessViewHolder) holder;
            Glide.with(successViewHolder.photoImageView).load(data.panorama.path).into(successViewHolder.photoImageView);
            // throttleFirst lets the first click through and drops further clicks within the next
            // 600 ms, so a double tap gives one callback. The listener field is read at click
            // time, so a listener set after binding still gets the click.
            RxView.clicks(successViewHolder.photoImageView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemPhotoClick(data, position);
                        }
                    });
            RxView.clicks(successViewHolder.deleteImageView)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemPhotoDelete(data, position);
                        }
                    });
        }
    }

    class GeningViewHolder extends RecyclerView.ViewHolder {

        public GeningViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class SuccessViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView photoImageView;
        ImageView deleteImageView;

        public SuccessViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photo_imageView);
            deleteImageView = itemView.findViewById(R.id.delete_imageView);
        }
    }

    class FailureViewHolder extends RecyclerView.ViewHolder {

        public FailureViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Appends at the end; notifyDataSetChanged rebinds every visible row, not just the new one.
     */
    public void
    addData(ItemData itemData) {
        list.add(itemData);
        notifyDataSetChanged();
    }

    public void removeData(ItemData itemData) {
        // Removes the first element equal to itemData as List.remove(Object) defines equality; if
        // none matches, the list stays the same but is still redrawn.
        list.remove(itemData);
        notifyDataSetChanged();
    }

    /**
     * Copies the new type and panorama onto each entry whose panorama id matches and whose type
     * differs. For example, an entry (GENING, id 7) given (SUCCESS, id 7) becomes SUCCESS and
     * takes the new panorama. An entry already in the same state is left alone even if its
     * panorama differs. Does nothing when itemData has no panorama.
     */
    public void updateData(ItemData itemData) {
        if (itemData.panorama != null && list != null) {
            boolean changed = false;
            for (int i = 0; i < list.size(); i++) {
                ItemData data = list.get(i);
                if (data.type != itemData.type && data.panorama != null && data.panorama.id == itemData.panorama.id) {
                    data.type = itemData.type;
                    data.panorama = itemData.panorama;
                    changed = true;
                }
            }
            // Redraws only if at least one entry changed state.
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the backing list itself rather than a copy, so edits made through it show only after
     * a notify call.
     */
    public List<ItemData> getData() {
        return list;
    }

    /**
     * Mutable pair of state code and panorama; updateData overwrites these fields in place on the
     * stored instance.
     */
    public static class ItemData extends BaseBean {
        public int type;
        public PanoramaEntity panorama;

        public ItemData(int type, PanoramaEntity panorama) {
            this.type = type;
            this.panorama = panorama;
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Position is the adapter position captured when the row was bound.
         */
        void onItemPhotoClick(ItemData data, int position);
        void onItemPhotoDelete(ItemData data, int position);
    }
}
