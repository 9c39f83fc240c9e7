/*
 * Draws solid dividers between and around the items of a RecyclerView that uses a
 * LinearLayoutManager, with the sides chosen as bit flags. getItemOffsets reserves the divider
 * size as a gap beside each item, and onDrawOver fills those same gaps with a rectangle in the
 * paint colour, so both must agree on which positions get which side. A vertical list uses TOP,
 * MIDDLE and BOTTOM; a horizontal one uses START, MIDDLE and END. Other layout managers, a missing
 * adapter or an empty adapter get no gap and no drawing.
 */
package com.fenmenex.library.appkit.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LinearDecoration extends RecyclerView.ItemDecoration {

    /**
     * Flags are combined with bitwise or, such as MIDDLE | BOTTOM; each sits in its own bit, so
     * every test below masks one flag with (mSide & flag) == flag.
     */
    @IntDef(value = {
            NONE,
            TOP,
            START,
            BOTTOM,
            END,
            MIDDLE
    }, flag = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface Side {
    }

    public static final int NONE = 0;
    public static final int TOP = 1;
    public static final int START = 1 << 4;
    public static final int BOTTOM = 1 << 8;
    public static final int END = 1 << 12;
    public static final int MIDDLE = 1 << 16;

    /**
     * Thickness in pixels of every divider, used both as the gap reserved beside an item and as
     * the depth of the drawn rectangle.
     */
    private int mDividerSize;

    private Paint mDividerPaint;

    private int mSide;

    public LinearDecoration(int size, @ColorInt int color, @Side int side) {
        this.mDividerSize = size;
        this.mSide = side;
        mDividerPaint = new Paint();
        mDividerPaint.setColor(color);
        mDividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter() == null) {
            return;
        }
        final int itemCount = parent.getAdapter().getItemCount();

        if (itemCount <= 0) {
            return;
        }

        if (parent.getLayoutManager() == null) {
            return;
        }

        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int orientation = manager.getOrientation();
        // Each child's adapter position is asked for, as getItemOffsets does, since the child order
        // differs from it in a reversed layout or while a removed item animates out.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // A vertical list stacks items, so its dividers are horizontal bars; a horizontal list
            // needs vertical bars.
            drawHorizontalDivider(c, parent, itemCount);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDivider(c, parent, itemCount);
        }
    }

    private void drawHorizontalDivider(Canvas c, RecyclerView parent, int itemCount) {
        // Bars span the width inside the list's start and end padding.
        int left = parent.getPaddingStart();
        int right = parent.getWidth() - parent.getPaddingEnd();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(childView);

            // The top bar runs from the first item's top edge upward by the divider size, into the
            // gap getItemOffsets made above it.
            if (position == 0 && (mSide & TOP) == TOP) {
                // Saving and restoring around each translate keeps one child's offset from
                // shifting the next rectangle.
                c.save();
                c.translate(0, childView.getTop());
                c.drawRect(left, 0, right, -mDividerSize, mDividerPaint);
                c.restore();
            }

            // Bars sit just below each item: with 3 items and MIDDLE | BOTTOM, positions 0 and 1
            // get bars from MIDDLE and position 2 from BOTTOM.
            if ((position < itemCount - 1 && (mSide & MIDDLE) == MIDDLE) || (position == itemCount - 1 && (mSide & BOTTOM) == BOTTOM)) {
                c.save();
                c.translate(0, childView.getTop() + childView.getHeight());
                c.drawRect(left, 0, right, mDividerSize, mDividerPaint);
                c.restore();
            }
        }
    }

    private void drawVerticalDivider(Canvas c, RecyclerView parent, int itemCount) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);

            // This mirrors the vertical case turned sideways: the START bar runs left of the first
            // item, and the others sit just right of each item's right edge.
            if (position == 0 && (mSide & START) == START) {
                c.save();
                c.translate(child.getLeft(), 0);
                c.drawRect(0, top, -mDividerSize, bottom, mDividerPaint);
                c.restore();
            }

            if ((position < itemCount - 1 && (mSide & MIDDLE) == MIDDLE) || (position == itemCount - 1 && (mSide & END) == END)) {
                c.save();
                c.translate(child.getLeft() + child.getWidth(), 0);
                c.drawRect(0, top, mDividerSize, bottom, mDividerPaint);
                c.restore();
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        if (parent.getAdapter() == null) {
            return;
        }
        int itemCount = parent.getAdapter().getItemCount();
        if (itemCount <= 0) {
            return;
        }
        // A view with no adapter position gets -1, which is below itemCount - 1, so it is given
        // the MIDDLE gap when that flag is set.
        int position = parent.getChildAdapterPosition(view);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (position == 0 && (mSide & TOP) == TOP) {
                top = mDividerSize;
            }
            // The last item takes only the BOTTOM gap; with BOTTOM unset it gets none even if
            // MIDDLE is set, because the else branch needs a position before the last.
            if (position == itemCount - 1 && (mSide & BOTTOM) == BOTTOM) {
                bottom = mDividerSize;
            } else if (position < itemCount - 1 && (mSide & MIDDLE) == MIDDLE) {
                bottom = mDividerSize;
            }
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (position == 0 && (mSide & START) == START) {
                left = mDividerSize;
            }
            if (position == itemCount - 1 && (mSide & END) == END) {
                right = mDividerSize;
            } else if (position < itemCount - 1 && (mSide & MIDDLE) == MIDDLE) {
                right = mDividerSize;
            }
        }
        outRect.set(left, top, right, bottom);
    }

}
