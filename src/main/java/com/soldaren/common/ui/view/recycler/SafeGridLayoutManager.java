/*
 * A GridLayoutManager that catches IndexOutOfBoundsException during layout, prints it and returns,
 * leaving that layout pass unfinished instead of crashing. Other exceptions still propagate.
 */
package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 同 SafeLinearLayoutManager 的网格版本.
 */
public class SafeGridLayoutManager extends GridLayoutManager {
    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
