package com.branoro.air.ui.component.recyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space px between items that stand side by side: before every item but the first of its row (grid) or of the
 * list (horizontal list).
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public HorizontalSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // In a grid, span index 0 starts a row; otherwise only adapter position 0 goes without
        // space. E.g. 3 columns and space 8 give left offsets 0, 8, 8 in each row.
        boolean first = view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                ? ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 0
                : parent.getChildAdapterPosition(view) == 0;
        outRect.set(first ? 0 : space, 0, 0, 0);
    }
}
