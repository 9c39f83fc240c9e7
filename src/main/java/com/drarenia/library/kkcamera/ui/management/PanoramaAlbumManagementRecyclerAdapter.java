/*
 * Turns a list of panoramas into a flat list of rows, newest first, with date headings, and binds
 * those rows to title and photo view holders. A mode field decides what a photo tap does: in
 * browse mode it reports to the fragment's OnItemClickListener, and in delete mode it toggles the
 * photo in an ordered selection list, whose order numbers the check badges. removeData and
 * updateData edit the flat list in place with per-row notifications, and removeData also drops
 * headings left with no photos.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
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
import com.drarenia.library.kkcamera.entity.Panorama2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PanoramaAlbumManagementRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //布局类型
    public static final int TITLE = 0;
    public static final int PANORAMA = 1;
    //模式
    public static final int BROWSE = 0;
    /**
     * BROWSE and DELETE reuse the values 0 and 1 of TITLE and PANORAMA but form a separate set,
     * checked by the Mode annotation.
     */
    public static final int DELETE = 1;

    private LayoutInflater inflater;
    /**
     * Rows in display order: each heading is followed by that day's photos. Null until a non-null
     * list is given.
     */
    private List<ItemData> itemDatas;
    /**
     * Selected panoramas in tap order; a photo's index here plus one is the number on its check
     * badge.
     */
    private List<Panorama2> selected = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    @IntDef({BROWSE, DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Starts in BROWSE; only setMode changes it.
     */
    @Mode
    private int mode = BROWSE;

    public PanoramaAlbumManagementRecyclerAdapter() {
    }

    public PanoramaAlbumManagementRecyclerAdapter(List<Panorama2> panoramas) {
        this.itemDatas = panoramas2ItemDatas(panoramas);
    }

    @Override
    public int getItemCount() {
        // A null row list counts as zero rows, so the rows are never fetched while it is null.
        return itemDatas == null ? 0 : itemDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (itemDatas.get(position).type == ItemData.ITEM_TITLE) return TITLE;
        else return PANORAMA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created from the first parent's context and reused after that.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TITLE) {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_panorama_album_management_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.kkcamera_item_recycler_panorama_album_management_panorama, parent, false);
            return new PanoramaViewHolder(view);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemData itemData = itemDatas.get(position);
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleTextView.setText(itemData.title);
        } else if (holder instanceof PanoramaViewHolder) {
            PanoramaViewHolder viewHolder = (PanoramaViewHolder) holder;
            Panorama2 panorama = itemData.panorama;
            // The listeners read mode when tapped, not when bound, so a mode switch takes effect
            // at once.
            viewHolder.photoImageView.setOnClickListener(v -> {
                if (mode == BROWSE) {
                    if (onItemClickListener != null)
                        onItemClickListener.onPanoramaClick(viewHolder.photoImageView, panorama);
                } else if (mode == DELETE) {
                    // Toggling relies on Panorama2.equals. All rows are rebound because removing
                    // one selection renumbers the later ones; deselecting the first of badges 1,
                    // 2, 3 leaves 1, 2.
                    if (selected.contains(panorama)) selected.remove(panorama);
                    else selected.add(panorama);
                    notifyDataSetChanged();
                }
            });
            // Consumed only in browse mode; in delete mode it returns false, so the long press is
            // not handled.
            viewHolder.photoImageView.setOnLongClickListener(v -> {
                if (mode == BROWSE) {
                    if (onItemClickListener != null)
                        onItemClickListener.onPanoramaLongClick(viewHolder.photoImageView, panorama);
                    return true;
                } else return false;
            });
            // Each image is center-cropped and then given 3 dp rounded corners.
            Glide.with(viewHolder.photoImageView).load(panorama.getPath()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(3)))).into(viewHolder.photoImageView);
            viewHolder.nameTextView.setText(panorama.getScene());
            // Scene taps are not checked against the mode and reach the listener in both modes,
            // with the binding position read at tap time.
            viewHolder.nameTextView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onSceneClick(panorama, viewHolder.getBindingAdapterPosition());
            });
            if (mode == DELETE) {
                viewHolder.checkTextView.setVisibility(View.VISIBLE);
                // If this photo was the second one tapped, pos is 1 and the badge reads 2. An
                // unselected photo shows an empty, unselected badge.
                int pos = selected.indexOf(panorama);
                if (pos >= 0) {
                    viewHolder.checkTextView.setSelected(true);
                    viewHolder.checkTextView.setText("" + (pos + 1));
                } else {
                    viewHolder.checkTextView.setSelected(false);
                    viewHolder.checkTextView.setText("");
                }
            } else viewHolder.checkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * One row: a heading with title set, or a photo with panorama set, and type tells which.
     */
    public class ItemData extends BaseBean {
        final static int ITEM_TITLE = 0;
        final static int ITEM_PANORAMA = 1;
        int type;
        String title;
        Panorama2 panorama;

        public ItemData(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public ItemData(int type, Panorama2 panorama) {
            this.type = type;
            this.panorama = panorama;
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
        TextView nameTextView, checkTextView;

        public PanoramaViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImageView = itemView.findViewById(R.id.photo_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);
            checkTextView = itemView.findViewById(R.id.check_textView);
        }
    }

    /**
     * A change of mode clears the selection, so delete mode always starts empty; setting the same
     * mode keeps it. Every call rebinds all rows so the badges appear or disappear.
     */
    public void setMode(@Mode int mode) {
        if (this.mode != mode) {
            selected.clear();
        }
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Mode
    public int getMode() {
        return mode;
    }

    public List<ItemData> getData() {
        return itemDatas;
    }

    /**
     * Returns the live list, not a copy, so a later setMode with a new mode empties the list the
     * caller holds.
     */
    public List<Panorama2> getSelected() {
        return selected;
    }

    public void setNewData(List<Panorama2> panoramas) {
        this.itemDatas = panoramas2ItemDatas(panoramas);
        notifyDataSetChanged();
    }

    /**
     * Null in gives null out. Example: photos from day A at 10:00, day B, and day A at 08:00 sort
     * to A 10:00, A 08:00, B and become heading A, photo, photo, heading B, photo.
     */
    private List<ItemData> panoramas2ItemDatas(List<Panorama2> panoramas) {
        if (panoramas == null) return null;
        List<ItemData> data = new ArrayList<>();
        String lastTitle = null;
        // Sorts the caller's list in place, newest first. Equal times keep their order because
        // Collections.sort is stable.
        Collections.sort(panoramas, (o1, o2) -> {
            //降序排列
            if (o1.getTime() < o2.getTime()) return 1;
            if (o1.getTime() == o2.getTime()) return 0;
            else return -1;
        });
        for (Panorama2 panorama : panoramas) {
            // Time 0 gets a fixed unknown-time heading instead of a date. Other times are
            // formatted to their calendar day, so photos from one day share a title.
            String title = panorama.getTime() == 0 ? "未知时间" : TimeUtils.millis2String(panorama.getTime(), "yyyy年MM月dd日");
            // A heading is added only when the title differs from the previous photo's, which
            // groups correctly because the list is sorted.
            if (!TextUtils.equals(title, lastTitle)) {
                data.add(new ItemData(ItemData.ITEM_TITLE, title));
                lastTitle = title;
            }
            data.add(new ItemData(ItemData.ITEM_PANORAMA, panorama));
        }
        return data;
    }

    /**
     * Skips heading rows, matches by equals, and returns the first match or -1.
     */
    private int indexOf(List<ItemData> datas, Panorama2 o) {
        if (datas == null || o == null) return -1;
        for (int i = 0; i < datas.size(); i++) {
            ItemData data = datas.get(i);
            if (data.type == ItemData.ITEM_PANORAMA && o.equals(data.panorama)) return i;
        }
        return -1;
    }

    //移除为空的Title
    private void removeTitleIfEmpty() {

        if (itemDatas == null || itemDatas.isEmpty()) return;
        ItemData last = itemDatas.get(itemDatas.size() - 1);
        // The loop walks backwards, and nextIsTitle says whether the row after i is a heading. It
        // starts true when the last row is a heading, so a trailing heading counts as empty. A
        // heading followed by another heading is removed: [T1, T2, P] drops T1, and [T1, P, T2]
        // drops T2. A removal only shifts rows the loop has already passed.
        boolean nextIsTitle = last.type == ItemData.ITEM_TITLE;
        for (int i = itemDatas.size() - 1; i >= 0; i--) {
            ItemData data = itemDatas.get(i);
            boolean isTitle = data.type == ItemData.ITEM_TITLE;
            if (nextIsTitle && isTitle) {
                itemDatas.remove(i);
                notifyItemRemoved(i);
            }
            nextIsTitle = isTitle;
        }
    }

    /**
     * Panoramas that are not found are skipped. Each removal is notified on its own, and
     * afterwards headings left without photos are removed too. A null row list is left alone.
     */
    public void removeData(List<Panorama2> panoramas) {
        if (itemDatas == null) return;
        for (Panorama2 panorama : panoramas) {
            int pos = indexOf(itemDatas, panorama);
            if (pos >= 0) {
                itemDatas.remove(pos);
                notifyItemRemoved(pos);
            }
        }
        removeTitleIfEmpty();
    }

    /**
     * Replaces the matching row in place without re-sorting or rebuilding headings, so the row
     * keeps its position. An unmatched panorama is ignored.
     */
    public void updateData(Panorama2 panorama) {
        if (itemDatas == null) return;
        int pos = indexOf(itemDatas, panorama);
        if (pos == -1) return;
        this.itemDatas.set(pos, new ItemData(ItemData.ITEM_PANORAMA, panorama));
        notifyItemChanged(pos);
    }

    public void updateData(List<Panorama2> panoramas) {
        for (Panorama2 panorama : panoramas) updateData(panorama);
    }

    /**
     * Implemented by the fragment. Photo taps and long presses reach it only in browse mode, while
     * scene taps reach it in both modes.
     */
    public interface OnItemClickListener {
        void onPanoramaClick(AppCompatImageView photoImageView, Panorama2 panorama);

        void onPanoramaLongClick(AppCompatImageView photoImageView, Panorama2 panorama);

        void onSceneClick(Panorama2 panorama, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
