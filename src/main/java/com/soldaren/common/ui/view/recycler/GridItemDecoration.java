/*
 * An ItemDecoration for GridLayoutManager that puts horizontalSpacing between columns and
 * verticalSpacing above every row but the first, with no outer margins. Items that are not in a
 * grid layout, have no adapter position, or fail isGridItem get no offsets.
 */
package com.soldaren.common.ui.view.recycler;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间隔: 列与列之间 horizontalSpacing, 行与行之间 verticalSpacing, 四周不留边.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final float horizontalSpacing;
    private final float verticalSpacing;

    public GridItemDecoration(float horizontalSpacing, float verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || !(parent.getLayoutManager() instanceof GridLayoutManager) || !isGridItem(parent, position)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // Each item is placed in a column by its position modulo the span count.
        int column = position % spanCount;
        // 每格分摊列间隔, 使各格宽度相同
        outRect.left = (int) (column * horizontalSpacing / spanCount);
        // Example: 3 spans with a spacing of 30. Column 0 gets 0 and 20, column 1 gets 10 and 10,
        // column 2 gets 20 and 0. Every cell loses 20, and each gap adds up to 30.
        outRect.right = (int) (horizontalSpacing - (column + 1) * horizontalSpacing / spanCount);
        // Positions 0 to spanCount-1 form the first row, which gets no top gap.
        outRect.top = position >= spanCount ? (int) verticalSpacing : 0;
    }

    /**
     * Subclasses narrow which positions are spaced. By default every position is.
     */
    protected boolean isGridItem(RecyclerView parent, int position) {
        return true;
    }
}
