/*
 * Adds horizontal gaps between items in a grid while keeping each item's width the same. For each
 * child, getItemOffsets reads the child's layout position and the span count of the grid or
 * staggered-grid layout manager. It splits the gap so the outer edges get no spacing and each
 * inner boundary gets the full space, then mirrors the offsets for right-to-left locales. No
 * vertical offset is set. The row and column helpers classify a position from the span count and
 * the item count.
 */
package com.branoro.air.ui.component.recyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int count;


    public SpaceItemDecoration(int mSpace, int count) {
        super();
        this.space = mSpace;
        this.count = count;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        isLastRow(parent, position, spanCount, parent.getAdapter().getItemCount());
        // Example with space 30 and three columns: sumSpace is 60 and mSpace is 20 per item, with
        // stepSpace 10. Positions 0, 1 and 2 get left offsets of 0, 10 and 20 and right offsets of
        // 20, 10 and 0. Each inner gap is therefore 30, the outer edges are 0, and every item
        // gives up the same 20 pixels.
        int mN = spanCount - 1;
        int sumSpace = mN * space;
        int mSpace = sumSpace / spanCount;
        int stepSpace = space - mSpace;

        int left = position % spanCount * stepSpace;

        outRect.set(left, 0, mSpace - left, 0);
        // Direction comes from the configuration locale rather than from the view's resolved
        // layout direction.
        int direction = TextUtilsCompat.getLayoutDirectionFromLocale(view.getContext().getResources().getConfiguration().locale);
        if (direction == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // XOR swap of left and right without a temporary, so the zero-width edge moves to the
            // other side in RTL.
            outRect.right = outRect.right ^ outRect.left;
            outRect.left = outRect.left ^ outRect.right;
            outRect.right = outRect.right ^ outRect.left;
        }
    }

    /**
     * In a grid or vertical staggered grid, every spanCount-th position is last, e.g. 2, 5 and 8
     * for three spans. In a horizontal staggered grid, childCount is first rounded down to a
     * multiple of spanCount.
     */
    private boolean isLastColumn(RecyclerView parentView, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parentView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parentView, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parentView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Rows are childCount divided by spanCount, rounded up. For example, 7 items in 3
            // columns give 3 rows, and position 6 falls in row 3, the last one.
            int rowCount = childCount % spanCount != 0 ? childCount / spanCount + 1 : childCount / spanCount;
            return rowCount == pos / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    private boolean isFirstRow(RecyclerView parentView, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parentView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // True only for positions below spanCount.
            return pos / spanCount + 1 == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stays -1 when the layout manager is neither grid type.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
