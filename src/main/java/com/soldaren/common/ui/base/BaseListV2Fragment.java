/*
 * Builds a RecyclerView list screen on an AdapterData list supplied by the subclass, and wires a
 * state layout, pull-to-refresh and a load-more footer to that list. onCreateView fetches the list
 * and the views, then initViews and initListViews set up the adapter, the refresh wrapper, the
 * layout manager and the state callbacks; onActivityCreated starts the first fetch. When the list
 * is a MelnodexList, its update messages arrive at onListUpdate, which routes each type to a
 * handler that switches the state layout, the footer and the refresh spinner. Other list types get
 * no paging, refresh or update callbacks. onDestroyView unhooks the listener and clears the
 * view-bound fields, so the next view starts fresh.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.R;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.recycler.SafeLinearLayoutManager;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.common.utils.ToastUtils;

/**
 * 基础的 list fragment，未与业务逻辑耦合
 * <p>
 * 逻辑：通过设置一个 list 来创建的列表，主要包含三个部分
 * <p>
 * 1. 控件逻辑
 * <p>
 * 2. list 控制逻辑，通过监听list 回调，来更新列表界面
 * <p>
 * 3. 事件响应逻辑
 * <p>
 * <p>
 * 支持
 * 1. StateLayout
 * 2. SwipeRefreshLayout
 * 3. RecycleView
 * 4. LoadMoreView
 */

public abstract class BaseListV2Fragment<L extends AdapterData, A extends CommonAdapter> extends
        BaseFragment {
    private static final String LOG_TAG = "BaseListFragment";
    /**
     * Obtained from getList on each onCreateView and nulled in onDestroyView; the click and
     * load-more lambdas check it for null, so callbacks that arrive after teardown do nothing.
     */
    protected L mList;

    protected A mAdapter;
    protected IAdapterNativeAd mAdapterNativeAd;

    /**
     * Time of the last successful non-paging load; zero means none yet in this view, which
     * suppresses the refresh toast for the first load.
     */
    protected long mLastRefreshTime;

    protected View mView;
    protected StateLayout mStateLayout;
    protected SwipeRefreshLayout mListSRL;
    protected RecyclerView mListRv;
    protected LoadMoreView mLoadMoreView;
    protected RefreshWrapper mRefreshWrapper;
    protected RVScrollHelper mRVScrollHelper;
    /**
     * May be supplied through setLayoutManager before initListViews; after initListViews it holds
     * whichever manager the RecyclerView actually uses.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Not cleared in onDestroyView, so the same listener reference is added on every view creation
     * and removed on every teardown.
     */
    private IMelnodexListListener mListListener;

    protected abstract int getLayoutId();

    protected abstract L getList();

    protected abstract A getAdapter();

    protected abstract IAdapterNativeAd getAdapterNativeAd();

    protected abstract boolean isCanRefresh();

    protected abstract boolean isCanLoadMore();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getList is called on every view creation, so it may return a list that already holds
        // rows; onActivityCreatedRetrieveData then shows those rows instead of fetching.
        mList = getList();
        if (mList == null) {
            throw new RuntimeException(LOG_TAG + "：list can not be null");
        }
        mView = inflater.inflate(getLayoutId(), container, false);
        mStateLayout = mView.findViewById(R.id.list_state_layout);
        mListSRL = mView.findViewById(R.id.list_srl);
        mListRv = mView.findViewById(R.id.list_rv);
        // Only the RecyclerView and the StateLayout are required; a layout missing either fails
        // here at once instead of later with a null pointer.
        if (mListRv == null || mStateLayout == null) {
            throw new RuntimeException("your layout must be include common_base_list");
        }
        mAdapter = getAdapter();
        mAdapterNativeAd = getAdapterNativeAd();

        // 初始化列表视图
        initViews();
        // initViews has just run, so a subclass can call setLayoutManager, addItemDecoration or
        // setLoadMoreView there and initListViews picks them up; onDestroyView clears those
        // fields, so they must be set again for each new view.
        initListViews();


        return mView;
    }

    protected void initViews() {

    }

    protected void initListViews() {
        // 回调一定不能为null.
        if (mList instanceof MelnodexList && mListListener == null) {
            // Created only once per fragment instance, so the reference that onDestroyView passes
            // to removeListener matches the one added here.
            mListListener = this::onListUpdate;
        }
        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).addListener(mListListener);
        }

        // 添加 adapter 监听事件
        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                BaseListV2Fragment.this.onItemClick(view, viewHolder, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return BaseListV2Fragment.this.onItemLongClick(view, viewHolder, position);
            }
        });

        if (mAdapterNativeAd != null) {
            mAdapter.setWallpaperddNativeAd(mAdapterNativeAd);
        }

        // 设置 SwipeRefreshLayout
        mRefreshWrapper = new RefreshWrapper(mListSRL);
        if (isCanRefresh()) {
            mRefreshWrapper.setEnabled(true);
            mRefreshWrapper.setOnRefreshListener(this::startRefreshing);
        } else {
            mRefreshWrapper.setEnabled(false);
            mRefreshWrapper.setOnRefreshListener(null);
        }


        // 设定加载更多视图和完成加载更多的回调，由于回调依赖于 Adapter
        if (isCanLoadMore()) {
            // The adapter calls this when the footer is reached; onLoadMoreRequested then decides
            // whether a fetch really starts.
            mAdapter.setOnLoadMoreListener(() -> {
                // 避免闪退，暴力解决
                if (mList == null) {
                    return;
                }
                onLoadMoreRequested();
            });

            if (mLoadMoreView == null) {
                mLoadMoreView = new SimpleLoadMoreView();
            }

            mAdapter.setLoadMoreView(mLoadMoreView);

            // Lists other than MelnodexList cannot page, so the footer is told there is no more
            // data.
            if (mList instanceof MelnodexList) {
                mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            } else {
                mAdapter.setHasMoreData(false);
            }
        }


        // 初始化 RecycleView 相关
        if (mLayoutManager == null) {
            // This default is used only when no manager was supplied through setLayoutManager.
            mLayoutManager = new SafeLinearLayoutManager(mActivity);
        }
        // A layout manager already set on the RecyclerView, for example from XML, is left in
        // place and becomes mLayoutManager.
        if (mListRv.getLayoutManager() == null) {
            mListRv.setLayoutManager(mLayoutManager);
        }
        mLayoutManager = mListRv.getLayoutManager();

        if (mItemDecoration != null) {
            mListRv.addItemDecoration(mItemDecoration);
        }

        mListRv.setAdapter(mAdapter);

        // RVScrollHelper takes a LinearLayoutManager; with any other manager mRVScrollHelper stays
        // null and scrollToTopRefresh falls back to scrollToPosition.
        if (mLayoutManager instanceof LinearLayoutManager) {
            mRVScrollHelper = new RVScrollHelper(mListRv, (LinearLayoutManager) mLayoutManager);
        }


        // 设定错误提示语句
        mStateLayout.setFailedText(getFailedText());

        // 设定错误区域重试响应
        mStateLayout.setOnFailedClickListener(v -> {
            // 避免闪退，暴力解决
            if (mList == null) {
                return;
            }
            // A tap on the failed view retries by calling retrieveData again.
            onLoadMoreFailedClick();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mStateLayout and mAdapter already exist when loading begins.
        onActivityCreatedRetrieveData();
    }

    protected void onActivityCreatedRetrieveData() {
        // Only a MelnodexList can fetch; any other list is shown as supplied, and the state layout
        // is left untouched here.
        if (!(mList instanceof MelnodexList)) {
            return;
        }
        // An empty list starts the first fetch and shows the loading view; a non-empty one, such
        // as a list reused after the view was recreated, is shown at once with the footer's
        // more-data flag copied from the list.
        if (mList.getListSize() == 0) {
            ((MelnodexList) mList).retrieveData();
            mStateLayout.showLoadingView();
        } else {
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            mAdapter.notifyDataSetChanged();
            mStateLayout.showContentView();
        }
    }

    /**
     * Handles MESSAGE_BEGIN_LOAD_LIST: the full-screen loading view appears only for an empty
     * list, and otherwise the existing rows stay visible.
     */
    protected void onBeginLoadList() {
        if (isEmpty()) {
            onBeginLoadListForListEmpty();
        } else {
            mStateLayout.showContentView();
        }
    }

    /**
     * The more-data flag is refreshed first so the footer matches the new page. On a non-paging
     * load the toast shows only when mLastRefreshTime is already positive, so the first load after
     * view creation is silent and later ones, such as a pull-to-refresh, show it; the list then
     * jumps back to position 0.
     */
    protected void onSuccessRetrieveData(boolean loadMore) {
        mRefreshWrapper.stopRefreshing();
        if (mList instanceof MelnodexList) {
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
        }
        if (isEmpty()) {
            onSuccessRetrieveDataForListEmpty();
        } else {
            mStateLayout.showContentView();

            if (loadMore) {
                DDLog.d(LOG_TAG, "onSuccessRetrieveData: loadMoreComplete");
                mAdapter.loadMoreComplete();
            } else {
                if (mLastRefreshTime > 0) {
                    ToastUtils.showShort("刷新成功");
                }
                DDLog.d(LOG_TAG, "onSuccessRetrieveData: notifyDataSetChanged");
                mLastRefreshTime = System.currentTimeMillis();
                mAdapter.notifyDataSetChanged();
                if (mListRv != null) {
                    DDLog.d(LOG_TAG, "onSuccessRetrieveData: scrollToPosition(0)");
                    mListRv.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * An empty list after a failure shows the failed view whatever the load type. With rows
     * present, a paging failure marks the footer as failed and a full-reload failure calls
     * onFailRetrieveDataForList, leaving the existing rows on screen.
     */
    protected void onFailRetrieveData(boolean loadMore) {
        mRefreshWrapper.stopRefreshing();

        if (isEmpty()) {// 加载失败也做空判断
            onFailRetrieveDataForListEmpty();
        } else {
            mStateLayout.showContentView();

            if (loadMore) {
                mAdapter.loadMoreFail();
            } else {
                onFailRetrieveDataForList();
            }
        }
    }

    /**
     * Receives every update type that onListUpdate does not route; by default it only stops the
     * spinner and redraws all rows.
     */
    protected void onSpecificListUpdate(MelnodexList list, int updateType) {
        mRefreshWrapper.stopRefreshing();
        mAdapter.notifyDataSetChanged();
    }

    protected boolean isEmpty() {
        return mList.getListSize() == 0;
    }

    /**
     * canScrollVertically(-1) is true when the list is not at its top. In that case this only
     * scrolls to position 0 and returns, and a refresh starts only when the list is already at the
     * top, so a first call scrolls and a second call refreshes.
     */
    protected void scrollToTopRefresh() {
        if (mListRv != null && mListRv.canScrollVertically(-1)) {
            if (mRVScrollHelper != null) {
                mRVScrollHelper.moveToPosition(0);
                return;
            } else if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(0);
                return;
            }
        }

        if (mRefreshWrapper != null) {
            mRefreshWrapper.startRefreshing();
        }
    }

    /**
     * Skips the fetch when the list reports no more data or a fetch is already running, so
     * repeated footer triggers do not issue duplicate requests.
     */
    protected void onLoadMoreRequested() {
        if (mList instanceof MelnodexList) {
            if (!((MelnodexList) mList).hasMoreData() || ((MelnodexList) mList).isRetrieving()) {
                return;
            }
            ((MelnodexList) mList).retrieveData();
        }
    }

    protected void onLoadMoreFailedClick() {
        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).retrieveData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapterNativeAd != null) {
            mAdapterNativeAd.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal uses the same mListListener reference that initListViews added, and it must
        // happen before mList is nulled below.
        if (mList != null && mList instanceof MelnodexList) {
            ((MelnodexList) mList).removeListener(mListListener);
        }
        // With these nulled, onListUpdate and the click lambdas return early for any callback that
        // arrives after teardown.
        mList = null;
        mAdapter = null;

        mLayoutManager = null;
        mItemDecoration = null;
        // Reset so that the first successful load in the next view shows no refresh toast.
        mLastRefreshTime = 0;
        if (mAdapterNativeAd != null) {
            mAdapterNativeAd.onDestroy();
            mAdapterNativeAd = null;
        }
        if (mRVScrollHelper != null) {
            mRVScrollHelper.removeScrollListener();
            mRVScrollHelper = null;
        }

        mView = null;
        mListRv = null;
        mStateLayout = null;
        mLoadMoreView = null;
    }

    /**
     * Only stores the decoration; initListViews applies it, so it must be set before that runs,
     * once for each view creation.
     */
    protected void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mItemDecoration = decoration;
    }

    /**
     * Only stored; initListViews installs it, and only if the RecyclerView has no manager yet.
     */
    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Only stored; initListViews hands it to the adapter, and only when isCanLoadMore is true.
     */
    public void setLoadMoreView(LoadMoreView view) {
        mLoadMoreView = view;
    }

    /**
     * Needs mStateLayout, so it works only between onCreateView and onDestroyView.
     */
    public void setEmptyView(View v) {
        mStateLayout.setEmptyView(v);
    }

    protected String getFailedText() {
        return "";
    }

    // 列表触发更新
    protected void onListUpdate(MelnodexList list, int updateType) {
        // Returns when any needed field is null, as it is after onDestroyView.
        if (mListSRL == null || mList == null || mAdapter == null || mStateLayout == null) {
            return;
        }

        // Example: MESSAGE_SUCCESS_RETRIEVE_MORE_DATA calls onSuccessRetrieveData(true), which on
        // a non-empty list completes the footer without scrolling, while
        // MESSAGE_SUCCESS_RETRIEVE_DATA passes false, which redraws and scrolls to the top.
        switch (updateType) {
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
                onSuccessRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                onSuccessRetrieveData(true);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
                onFailRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:
                onFailRetrieveData(true);
                break;
            case MelnodexList.MESSAGE_BEGIN_LOAD_LIST:
                onBeginLoadList();
                break;
            default:
                onSpecificListUpdate(list, updateType);
                break;
        }
    }

    // 对于列表空的时候，(比如，加载数据中，加载数据失败，或者资源列表为空)。通知应用处理
    protected void onSuccessRetrieveDataForListEmpty() {
        mStateLayout.showEmptyView();
    }

    protected void onFailRetrieveDataForList() {
        ToastUtils.showShort("加载数据失败");
    }

    protected void onFailRetrieveDataForListEmpty() {
        mStateLayout.showFailedView();
    }

    protected void onBeginLoadListForListEmpty() {
        mStateLayout.showLoadingView();
    }

    // 下拉刷新回调
    protected final void startRefreshing() {
        // Ignores a pull while a forced reload is already running. Lists other than MelnodexList
        // have nothing to reload, so the spinner is stopped at once.
        if (mList instanceof MelnodexList) {
            if (((MelnodexList) mList).isForceRetrieving()) {
                return;
            }
            // Because this method is final, subclasses change the reload through onRefresh
            // instead.
            onRefresh();
        } else {
            if (mRefreshWrapper != null) {
                mRefreshWrapper.stopRefreshing();
            }
        }
    }

    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

    }

    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder,
                                      int position) {
        return false;
    }

    /**
     * The default reload calls forceRetrieveData, and startRefreshing checks that reload's
     * progress through isForceRetrieving.
     */
    protected void onRefresh() {
        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).forceRetrieveData();
        }
    }
}
