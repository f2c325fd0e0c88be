/*
 * Wraps a SwipeRefreshLayout that may be null, so callers can drive refreshing without checking
 * for the control. After release, every call does nothing.
 */
package com.soldaren.common.ui.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新的包装, 允许刷新控件不存在(null)
 */
public class RefreshWrapper {
    private SwipeRefreshLayout refreshLayout;

    public RefreshWrapper(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    public void startRefreshing() {
        // Skips the call when a refresh is already showing, so the spinner is not set again.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the listener and drops the reference so that later calls are no-ops. It does not stop
     * a refresh that is showing.
     */
    public void release() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
    }
}
