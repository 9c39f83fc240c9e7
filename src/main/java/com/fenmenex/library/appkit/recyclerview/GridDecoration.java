/*
 * Spaces grid items in a RecyclerView by splitting a fixed spacing between columns so every gap
 * comes out equal, and adds top and bottom spacing by row. For a GridLayoutManager, getItemOffsets
 * reads column, span count and row from the span lookup; for a StaggeredGridLayoutManager, it
 * reads column and the full-span flag from the layout params. It then applies either the
 * edge-inclusive or the inner-only formula. The first mStartSize and last mEndSize adapter
 * positions get no offsets. The span count and the first full-span position are kept in fields
 * between calls.
 */
package com.fenmenex.library.appkit.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;
    /**
     * Grid position of the first full-span item met within the first row of a staggered grid; it
     * is -1 until one is seen and is never reset afterwards.
     */
    private int mFullPosition = -1;
    private boolean mIncludeEdge;
    private int mStartSize;
    private int mEndSize;

    public GridDecoration(int spacing, boolean includeEdge, int startSize, int endSize) {
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
        mStartSize = startSize;
        mEndSize = endSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int lastPosition = state.getItemCount() - 1;
        int position = parent.getChildAdapterPosition(view);
        if ((position >= mStartSize) && (position <= (lastPosition - mEndSize))) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            int column = 0;
            int row = -1;
            boolean isFull = false;
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
                int count = gridLayoutManager.getSpanCount();
                int size = lookup.getSpanSize(position);
                // Dividing the span count by this item's span size gives the columns it sees: 4
                // spans and size 2 give 2 columns, and a column index of spanIndex / 2.
                mSpanCount = count / size;
                column = lookup.getSpanIndex(position, count) / size;
                row = lookup.getSpanGroupIndex(position, count) - mStartSize;
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                column = layoutParams.getSpanIndex();
                isFull = layoutParams.isFullSpan();
                mSpanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            }
            int gridPosition = position - mStartSize;
            if (mIncludeEdge) {
                if (isFull) {
                    outRect.left = 0;
                    outRect.right = 0;
                } else {
                    // With 3 columns and spacing 30, columns 0, 1 and 2 get left/right of 30/10,
                    // 20/20 and 10/30, so the outer edges and each inner gap all come to 30.
                    outRect.left = mSpacing - column * mSpacing / mSpanCount;
                    outRect.right = (column + 1) * mSpacing / mSpanCount;
                }
                if (row > -1) {
                    if ((row < 1) && (gridPosition < mSpanCount)) {
                        outRect.top = mSpacing;
                    }
                } else {
                    // Staggered grids have no row index, so the first row is found from grid
                    // position, and a full-span item in it ends the run of items that take the top
                    // edge.
                    if (mFullPosition == -1 && (gridPosition < mSpanCount)) {
                        if (isFull) {
                            mFullPosition = gridPosition;
                        }
                    }
                    if ((mFullPosition == -1 || (gridPosition < mFullPosition)) && (gridPosition < mSpanCount)) {
                        outRect.top = mSpacing;
                    }
                }
                outRect.bottom = mSpacing;
            } else {
                if (isFull) {
                    outRect.left = 0;
                    outRect.right = 0;
                } else {
                    // In the inner-only split with 3 columns and spacing 30, the columns get 0/20,
                    // 10/10 and 20/0, so the outer edges get nothing and each gap is still 30.
                    outRect.left = column * mSpacing / mSpanCount;
                    outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
                }
                if (row > -1) {
                    if (row >= 1) {
                        outRect.top = mSpacing;
                    }
                } else {
                    if (mFullPosition == -1 && (gridPosition < mSpanCount)) {
                        if (isFull) {
                            mFullPosition = gridPosition;
                        }
                    }
                    if ((gridPosition >= mSpanCount) || (isFull && gridPosition != 0) || (mFullPosition != -1 && gridPosition != 0)) {
                        outRect.top = mSpacing;
                    }
                }
            }
        }
    }
}
