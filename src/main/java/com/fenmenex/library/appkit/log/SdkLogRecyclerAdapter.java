/*
 * Lists files as rows showing each file's name and last-modified time, and passes taps and long
 * presses on a row to optional listeners along with the file and its position. setNewData supplies
 * the list and redraws every row. delete removes one file from that same list and updates only its
 * row. The adapter keeps the caller's list object itself, so getData returns it and delete changes
 * it in place.
 */
package com.fenmenex.library.appkit.log;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmenex.library.appkit.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志文件列表适配器
 */
public class SdkLogRecyclerAdapter extends RecyclerView.Adapter<SdkLogRecyclerAdapter.FileHolder> {
    private List<File> files;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(File file, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(File file, int position);
    }

    class FileHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rowConstraintLayout;
        TextView nameTextView;
        TextView timeUpdatedTextView;

        public FileHolder(@NonNull View itemView) {
            super(itemView);
            rowConstraintLayout = itemView.findViewById(R.id.row_constraintLayout);
            nameTextView = itemView.findViewById(R.id.name_textView);
            timeUpdatedTextView = itemView.findViewById(R.id.timeUpdated_textView);
        }
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.sdk_item_recycler_log, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, int position) {
        final File file = files.get(position);
        // The listener field is read when the row is clicked, so a listener set after binding
        // still takes effect; position is the value captured at bind time.
        holder.rowConstraintLayout.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(file, position);
            }
        });
        holder.rowConstraintLayout.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(file, position);
            }
            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        });
        holder.nameTextView.setText(file.getName());

        // The time is formatted in the device's default locale and time zone and shown after the
        // word "updated".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String time = formatter.format(new Date(file.lastModified()));
        holder.timeUpdatedTextView.setText("updated " + time);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return files == null ? 0 : files.size();
    }

    public void setNewData(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<File> getData() {
        return files;
    }

    /**
     * 移除该文件的列表项
     * @param file 文件
     */
    public void delete(File file) {
        // Nothing happens without both a file and a list. indexOf matches by File.equals, so an
        // equal path is enough, and only the first match is removed.
        if (file ==  null || files == null) {
            return;
        }
        int index = files.indexOf(file);
        if (index >= 0) {
            files.remove(index);
            notifyItemRemoved(index);
        }
    }
}
