/*
 * Shows parsed log entries as cards with the level's short name, tag, clock time and message, and
 * tints the card and the level text by level. setNewData supplies the list and redraws all rows. A
 * tap on a card passes its section and position to an optional listener. getLevelColor maps the
 * five xlog levels VERBOSE to ERROR to fixed colors and everything else to black.
 */
package com.fenmenex.library.appkit.log;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.LogLevel;
import com.fenmenex.library.appkit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志解析内容列表适配器
 */
public class SdkLogSectionRecyclerAdapter extends RecyclerView.Adapter<SdkLogSectionRecyclerAdapter.SectionHolder> {
    private LayoutInflater inflater;
    private List<SdkSection> sections;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(SdkSection section, int position);
    }

    class SectionHolder extends RecyclerView.ViewHolder {
        CardView rowCardView;
        TextView levelTextView;
        TextView tagTextView;
        TextView timeTextView;
        TextView messageTextView;

        public SectionHolder(@NonNull View itemView) {
            super(itemView);
            rowCardView = itemView.findViewById(R.id.row_cardView);
            levelTextView = itemView.findViewById(R.id.level_textView);
            tagTextView = itemView.findViewById(R.id.tag_textView);
            timeTextView = itemView.findViewById(R.id.time_textView);
            messageTextView = itemView.findViewById(R.id.message_textView);
        }
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every later
        // row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.sdk_item_recycler_log_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        SdkSection section = sections.get(position);
        // The numeric level is shown through xlog's short level name, not as a number.
        holder.levelTextView.setText(LogLevel.getShortLevelName(section.getLevel()));
        holder.tagTextView.setText(section.getTag());
        // Only hour, minute and second are shown, in the default time zone, so entries from
        // different days can show the same time.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = formatter.format(new Date(section.getTime()));
        holder.timeTextView.setText(time);
        holder.messageTextView.setText(section.getMessage());

        // 设置点击事件
        holder.rowCardView.setOnClickListener(v -> {
            // The listener is looked up at click time, so one set after binding still applies.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(section, position);
            }
        });

        // 设置颜色
        int levelColor = getLevelColor(section.getLevel());
        holder.rowCardView.setCardBackgroundColor(levelColor);
        holder.levelTextView.setTextColor(levelColor);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setNewData is called.
        return sections == null ? 0 : sections.size();
    }

    public void setNewData(List<SdkSection> sections) {
        // The caller's list is kept as it is, and getData returns that same object.
        this.sections = sections;
        notifyDataSetChanged();
    }

    public List<SdkSection> getData() {
        return sections;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 根据日志等级获取颜色
     */
    private int getLevelColor(int level) {
        int color;
        // Any level outside these five cases, such as ALL, NONE or another int, falls through to
        // black.
        switch (level) {
            case LogLevel.VERBOSE:
                // 浅灰色
                color = Color.parseColor("#BBBBBB");
                break;
            case LogLevel.DEBUG:
                // 深绿色
                color = Color.parseColor("#00700B");
                break;
            case LogLevel.INFO:
                // 鲜绿色
                color = Color.parseColor("#48BB31");
                break;
            case LogLevel.WARN:
                // 土黄色
                color = Color.parseColor("#BBBB23");
                break;
            case LogLevel.ERROR:
                // 鲜红色
                color = Color.parseColor("#FF0006");
                break;
            default:
                // 纯黑色
                color = Color.parseColor("#000000");
                break;
        }
        return color;
    }
}
