/*
 * Shows each FastTaskResult as one line of text in a RecyclerView, built from the panorama's scene
 * and a label picked by the status string. The caller replaces the whole list through setNewData,
 * which rebinds every row, and a null list shows no rows. The inflater is created from the first
 * parent's context and reused for later rows.
 */
package com.drarenia.library.kkcamera.view.fasttask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.FastTaskResult;

import java.util.List;

public class FastTaskRecyclerAdapter extends RecyclerView.Adapter<FastTaskRecyclerAdapter.TaskHolder> {

    private List<FastTaskResult> results;
    private LayoutInflater inflater;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return results == null ? 0 : results.size();
    }

    @NonNull
    @Override
    public FastTaskRecyclerAdapter.TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.kkcamera_item_recycler_fast_task, parent, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        FastTaskResult result = results.get(position);
        StringBuffer sb = new StringBuffer();
        sb.append("场景: ");
        sb.append(result.getPanoramaEntity().scene + " ");
        // The constant sits on the left, so a null status falls through to the last label instead
        // of throwing. Only STITCH adds the progress value, so a progress of 40 ends the line with
        // "40%".
        if ("STITCH".equals(result.getStatus())) {
            sb.append("合成中..." + result.getStitchProgress() + "%");
        } else if ("SUCCESS".equals(result.getStatus())) {
            sb.append("已合成");
        } else if ("FAILURE".equals(
                result.getStatus())) {
            sb.append("合成失败");
        } else {
            sb.append("合成结果未知");
        }
        holder.textTextView.setText(sb.toString());
    }

    public void setNewData(List<FastTaskResult> results) {
        // The caller's list reference is kept as is, so later edits to that list show only after
        // another notify.
        this.results = results;
        notifyDataSetChanged();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {

        TextView textTextView;

        public TaskHolder(@NonNull View itemView) {
            super(itemView);
            textTextView = itemView.findViewById(R.id.text_textView);
        }
    }
}
