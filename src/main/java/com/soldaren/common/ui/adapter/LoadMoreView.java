/*
 * Base for load-more footers: subclasses build the view, while the integer status is kept here and
 * starts at 1; subclasses may override setLoadMoreStatus to redraw on change.
 */
package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表 footer. 状态: 1 空闲, 2 加载中, 3 加载失败, 4 没有更多.
 */
public abstract class LoadMoreView {
    private int loadMoreStatus = 1;

    public abstract View createView(Context context, ViewGroup parent);

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }
}
