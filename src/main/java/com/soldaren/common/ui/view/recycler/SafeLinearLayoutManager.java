/*
 * A LinearLayoutManager whose onLayoutChildren catches IndexOutOfBoundsException and prints it, so
 * the layout pass ends early instead of throwing. Exceptions of any other type still reach the
 * caller.
 */
package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据与适配器不一致时 RecyclerView 抛出的 IndexOutOfBoundsException 在布局时被吞掉, 不致闪退.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {
    public SafeLinearLayoutManager(Context context) {
        super(context);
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
