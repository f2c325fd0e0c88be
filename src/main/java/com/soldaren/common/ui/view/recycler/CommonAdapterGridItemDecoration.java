/*
 * Grid spacing that counts only items whose view type is 0 as grid cells, so rows of other types,
 * such as a load-more footer, get no offsets.
 */
package com.soldaren.common.ui.view.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * CommonAdapter 的网格间隔: 只给数据行留间隔, 加载更多的 footer 不留.
 */
public class CommonAdapterGridItemDecoration extends GridItemDecoration {
    public CommonAdapterGridItemDecoration(float horizontalSpacing, float verticalSpacing) {
        super(horizontalSpacing, verticalSpacing);
    }

    @Override
    protected boolean isGridItem(RecyclerView parent, int position) {
        // Relies on the adapter giving data rows type 0.
        return parent.getAdapter().getItemViewType(position) == 0;
    }
}
