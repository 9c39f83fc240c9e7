/*
 * RecyclerView adapter for album folders, where each row shows the folder's first image, its name
 * and image count, and a mark if it is the selected folder. setNewData replaces the list and
 * select replaces the selection, and each is followed by a full refresh. Row taps go to the
 * OnItemClickListener with the folder and its position.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.drarenia.library.kkcamera.R;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.List;

public class AlbumFolderRecyclerAdapter extends RecyclerView.Adapter<AlbumFolderRecyclerAdapter.FolderViewHolder> {

    /**
     * Created from the first parent's context and reused for later rows.
     */
    private LayoutInflater inflater;
    /**
     * Null until setNewData is first called; getItemCount then reports 0.
     */
    private List<LocalMediaFolder> folders;
    /**
     * The folder whose row shows the mark, or null when none does.
     */
    private LocalMediaFolder folderSelected;
    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.kkcamera_item_recycler_album_folder, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        final LocalMediaFolder folder = folders.get(position);
        // The listener is read at click time, so one set after binding still applies. The position
        // passed on is the one captured when the row was bound.
        holder.rowLinearLayout.setOnClickListener(view -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(folder, position);
        });
        Glide.with(holder.coverImageView)
                .load(folder.getFirstImagePath())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.coverImageView);
        holder.nameTextView.setText(folder.getName());
        // The count is shown in parentheses, so 12 images gives (12).
        holder.countTextView.setText("(" + folder.getImageNum() + ")");
        // Selection is matched by bucket id, not object identity, so an equal folder from a new
        // list still gets the mark. INVISIBLE keeps the row's layout the same whether or not it is
        // marked.
        holder.selectedImageView.setVisibility(
                folderSelected != null && folderSelected.getBucketId() == folder.getBucketId()
                        ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public void setNewData(List<LocalMediaFolder> folders) {
        this.folders = folders;
        // The whole list is rebound, and a null list leaves the adapter empty.
        notifyDataSetChanged();
    }

    public void select(LocalMediaFolder folder) {
        this.folderSelected = folder;
        // Every row is rebound so the old mark clears and the new one appears. Passing null clears
        // the mark everywhere.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(LocalMediaFolder folder, int position);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLinearLayout;
        ImageView coverImageView;
        TextView nameTextView;
        TextView countTextView;
        ImageView selectedImageView;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            rowLinearLayout = itemView.findViewById(R.id.row_linearLayout);
            coverImageView = itemView.findViewById(R.id.cover_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);
            countTextView = itemView.findViewById(R.id.count_textView);
            selectedImageView = itemView.findViewById(R.id.selected_imageView);
        }

    }
}
