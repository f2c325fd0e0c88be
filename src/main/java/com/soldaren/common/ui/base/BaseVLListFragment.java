/*
 * Builds a multi-section list with the vlayout library inside the state fragment's content layout,
 * with optional pull-to-refresh. initView wires the SwipeRefreshLayout, a VirtualLayoutManager and
 * a single DelegateAdapter. notifyDataSetChanged rebuilds the sections by clearing mAdapters and
 * letting initAllTypeView refill it, then hands the list to the DelegateAdapter. Any page-state
 * change stops the refresh spinner.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.soldaren.common.R;
import com.soldaren.common.ui.view.RefreshWrapper;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseVLListFragment<VM extends BaseViewModel>
        extends BaseStateFragment<VM> {

    protected RecyclerView mRecyclerView;
    protected VirtualLayoutManager mLayoutManager = null;
    protected DelegateAdapter mDelegateAdapter;
    protected List<DelegateAdapter.Adapter> mAdapters;
    protected RefreshWrapper mRefreshWrapper;

    protected abstract boolean isCanRefresh();

    protected abstract void refreshData();

    protected abstract void initAllTypeView();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // list_srl and list_rv must be in the subclass content layout that BaseStateFragment
        // places in its frame.
        SwipeRefreshLayout refreshLayout = findViewById(R.id.list_srl);
        mRefreshWrapper = new RefreshWrapper(refreshLayout);
        mRefreshWrapper.setEnabled(isCanRefresh());
        mRefreshWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mAdapters = new LinkedList<>();
        mRecyclerView = findViewById(R.id.list_rv);
        mLayoutManager = new VirtualLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Caps recycled views of view type 0 at 20, in a pool owned by this RecyclerView alone.
        viewPool.setMaxRecycledViews(0, 20);
        mRecyclerView.setRecycledViewPool(viewPool);

        mDelegateAdapter = new DelegateAdapter(mLayoutManager, true);
        mRecyclerView.setAdapter(mDelegateAdapter);
    }

    /**
     * initAllTypeView is expected to add each section adapter to mAdapters; the list is cleared
     * first so that sections are not duplicated on each call.
     */
    protected void notifyDataSetChanged() {
        if (mAdapters != null) {
            mAdapters.clear();
        }
        initAllTypeView();
        if (mDelegateAdapter != null) {
            mDelegateAdapter.setAdapters(mAdapters);
            mDelegateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRecyclerView = null;
        mLayoutManager = null;
        mDelegateAdapter = null;
        if (mAdapters != null) {
            mAdapters.clear();
            mAdapters = null;
        }
        if (mRefreshWrapper != null) {
            mRefreshWrapper.release();
            mRefreshWrapper = null;
        }
    }

    @Override
    protected void setPageState(int pageState) {
        // Stops the spinner on every state change, so a refresh clears it whether it ends in the
        // content, empty or failed state.
        super.setPageState(pageState);
        if (mRefreshWrapper != null) {
            mRefreshWrapper.stopRefreshing();
        }
    }
}
