/*
 * Shows tags as views in wrapping rows. addTag builds one horizontal row per tag: its text, then a
 * delete mark if the tag is deletable, with rounded clipping from the tag's radius. Each tap finds
 * the tag's position with indexOf at the time of the tap, so positions stay right after
 * removeAllTags and new adds. onMeasure and onLayout run the same row walk with 6dp spacing,
 * except that onMeasure keeps everything on one row when its width is unspecified.
 */
package com.ablingbling.library.tagview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TagView library (com.ablingbling.library.tagview, not served): tags in rows
 * that wrap. Tapping a tag calls the click listener; a deletable tag ends with a delete mark "×"
 * whose tap calls the delete listener.
 */
public class TagView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position, Tag tag);
    }

    public interface OnTagDeleteListener {
        void onTagDelete(int position, Tag tag);
    }

    private final List<Tag> tags = new ArrayList<>();
    private final int spacing;
    private OnTagClickListener onTagClickListener;
    private OnTagDeleteListener onTagDeleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        onTagDeleteListener = listener;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        LinearLayout tagLayout = new LinearLayout(getContext());
        tagLayout.setGravity(Gravity.CENTER_VERTICAL);
        tagLayout.setPadding(dp(10), dp(5), dp(10), dp(5));
        tagLayout.setBackground(tag.background);
        int radius = dp(tag.radius);
        tagLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        tagLayout.setClipToOutline(true);
        tagLayout.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(tags.indexOf(tag), tag);
            }
        });
        tagLayout.addView(createText(tag, tag.text));
        if (tag.isDeletable) {
            TextView deleteView = createText(tag, "×");
            deleteView.setPadding(dp(8), 0, 0, 0);
            deleteView.setOnClickListener(v -> {
                if (onTagDeleteListener != null) {
                    onTagDeleteListener.onTagDelete(tags.indexOf(tag), tag);
                }
            });
            tagLayout.addView(deleteView);
        }
        addView(tagLayout);
    }

    private TextView createText(Tag tag, String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(tag.tagTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        return textView;
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
