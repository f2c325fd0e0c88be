/*
 * Scrolls a RecyclerView so that an adapter position ends up at the top, using the
 * LinearLayoutManager to find which items are on screen. A target below the visible range needs
 * two passes. scrollToPosition only brings it into view at the bottom, so the target is stored and
 * the scroll listener registered in the constructor re-runs moveToPosition on the next onScrolled.
 * removeScrollListener detaches that listener.
 */
package com.soldaren.common.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 把 RecyclerView 滚动到指定位置, 并使该项置顶.
 */
public class RVScrollHelper {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    /**
     * -1 means no second pass is pending.
     */
    private int targetPosition = -1;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // 先滚到可见后, 再把目标项移到顶部
            if (targetPosition >= 0) {
                int position = targetPosition;
                // Cleared before the re-run so that the scrollBy it triggers does not start yet
                // another pass.
                targetPosition = -1;
                moveToPosition(position);
            }
        }
    };

    public RVScrollHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void moveToPosition(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Example with items 5..12 visible: 3 or 5 goes through scrollToPosition, which brings the
        // item in at the top edge. 20 is scrolled into view and stored as the pending target. 8 is
        // handled by the else branch.
        if (position <= first || position > last) {
            recyclerView.scrollToPosition(position);
            if (position > last) {
                targetPosition = position;
            }
        } else {
            // Child index position - first maps the adapter position to its on-screen view (8 - 5
            // = child 3), and that child's top is the distance to scroll up.
            recyclerView.scrollBy(0, recyclerView.getChildAt(position - first).getTop());
        }
    }

    public void removeScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
