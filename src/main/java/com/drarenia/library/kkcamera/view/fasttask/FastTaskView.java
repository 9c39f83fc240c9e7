/*
 * A collapsible panel that holds a fast-mode switch and lists fast task progress. Each constructor
 * runs initData, initView and setView in that order: the adapter must exist before setView
 * attaches it, and the views must be looked up before listeners are set on them. A click on the
 * marker image or on the collapsed label swaps between the expanded layout and the shrink label,
 * then reports the new state. Switch changes go to the listener, and that includes changes made
 * through enableFast. Data given to setNewData goes to the adapter, and the list then scrolls
 * toward its end.
 */
package com.drarenia.library.kkcamera.view.fasttask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.FastTaskResult;

import java.util.List;

public class FastTaskView extends FrameLayout {

    private LinearLayout expandLinearLayout;
    private TextView shrinkTextView;

    private AppCompatImageView markerImageView;

    private Switch fastSwitch;
    private RecyclerView processRecyclerView;
    private FastTaskRecyclerAdapter recyclerAdapter;

    private OnFastTaskListener onFastTaskListener;

    public FastTaskView(@NonNull Context context) {
        super(context);
        initData();
        initView(context);
        setView(context);
    }

    public FastTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData();
        initView(context);
        setView(context);
    }

    public FastTaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
        initView(context);
        setView(context);
    }

    private void initData() {
        recyclerAdapter = new FastTaskRecyclerAdapter();
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout to the FrameLayout, so the lookups
        // below search the inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.kkcamera_view_fast_task, this);
        shrinkTextView = root.findViewById(R.id.shrink_textView);
        expandLinearLayout = root.findViewById(R.id.expand_linearLayout);
        fastSwitch = root.findViewById(R.id.fast_switch);
        processRecyclerView = root.findViewById(R.id.process_recyclerView);
        markerImageView = root.findViewById(R.id.marker_imageView);
    }

    private void setView(Context context) {
        markerImageView.setOnClickListener(onExpandViewClick);
        shrinkTextView.setOnClickListener(onExpandViewClick);
        // A CompoundButton notifies only when its checked state actually changes, whether by tap
        // or by setChecked. The null check is needed because a listener may never be set, or may
        // be set after construction.
        fastSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (onFastTaskListener != null) {
                onFastTaskListener.onFastEnabled(isChecked);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        processRecyclerView.setLayoutManager(layoutManager);
        processRecyclerView.setAdapter(recyclerAdapter);
        // The panel starts expanded. No listener exists yet, so this first state is not reported.
        expand(true);
    }

    public boolean getFastEnabled() {
        return fastSwitch.isChecked();
    }

    public void enableFast(boolean enable) {
        fastSwitch.setChecked(enable);
    }

    public boolean getExpand() {
        // The expanded state is read from visibility rather than stored, so expand() is the one
        // place that changes it.
        return expandLinearLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Exactly one of the two views is visible at a time: either the shrink label or the expanded
     * layout.
     */
    public void expand(boolean expand) {
        if (expand) {
            shrinkTextView.setVisibility(View.GONE);
            expandLinearLayout.setVisibility(View.VISIBLE);
        } else {
            shrinkTextView.setVisibility(View.VISIBLE);
            expandLinearLayout.setVisibility(View.GONE);
        }
    }

    public void setNewData(List<FastTaskResult> results) {
        recyclerAdapter.setNewData(results);
        // The target is the item count, one past the last index: with 5 items it aims at position
        // 5, while the last row is 4.
        processRecyclerView.smoothScrollToPosition(recyclerAdapter.getItemCount());
    }

    public void setOnFastTaskListener(OnFastTaskListener onFastTaskListener) {
        this.onFastTaskListener = onFastTaskListener;
    }

    /**
     * Both clickable views share this listener. The new state is the opposite of the current
     * visibility; it is applied first and then reported.
     */
    private final OnClickListener onExpandViewClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean expand = !getExpand();
            expand(expand);
            if (onFastTaskListener != null) {
                onFastTaskListener.onViewExpanded(expand);
            }
        }
    };

    /**
     * onViewExpanded fires only for clicks, not when code calls expand(). onFastEnabled fires for
     * every change to the switch.
     */
    public interface OnFastTaskListener {
        void onFastEnabled(boolean enabled);
        void onViewExpanded(boolean expanded);
    }
}
