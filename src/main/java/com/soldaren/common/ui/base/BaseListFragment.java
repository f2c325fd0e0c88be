/*
 * List fragment base that ties a RecyclerView, pull-to-refresh, a load-more footer, a loading
 * spinner, a failure page and an empty page to a list and adapter supplied by subclasses. When the
 * list is a MelnodexList, the fragment registers onListUpdate as its listener and asks the list to
 * retrieve data. Each begin, success and failure event then switches view visibility; other list
 * types get no retrieval or refresh. The subclass hooks getList, getAdapter, getAdapterNativeAd
 * and initViews run inside onCreateView before initListViews reads the fields they may set.
 * onDestroyView unregisters the listener and nulls the views, and onListUpdate ignores any event
 * that arrives afterwards.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.recycler.SafeLinearLayoutManager;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;

/**
 * <pre>
 *     desc   : 通用列表基类
 * </pre>
 */

public abstract class BaseListFragment<L extends AdapterData, A extends CommonAdapter> extends BaseFragment {
    private static final String TAG = "BaseListFragment";
    /**
     * 数据列表
     */
    protected L mList;
    /**
     * 适配器
     */
    protected A mAdapter;
    /**
     * 布局管理器
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * RVScrollHelper
     */
    protected RVScrollHelper mRVScrollHelper;
    /**
     * 列表数据更新监听器
     */
    private IMelnodexListListener listListener;
    /**
     * 分隔线
     */
    protected RecyclerView.ItemDecoration mItemDecoration;
    /**
     * 适配器广告方案
     */
    protected IAdapterNativeAd mAdapterNativeAd;
    /**
     * 上次刷新时间
     */
    protected long mLastRefreshTime;
    /**
     * 自定义列表 footer
     */
    protected LoadMoreView mLoadMoreView;

    /**
     * Root view inflated from getLayoutId(); it is cleared in onDestroyView along with the other
     * view fields.
     */
    protected View mView;

    protected SwipeRefreshLayout mListSRL;
    protected RecyclerView mListRv;
    protected View mListFailedView;
    protected ProgressBar mListLoadingPb;
    protected FrameLayout mEmptyFl;
    protected View mEmptyView;

    /**
     * Image and text inside the failure view, rewritten by updateFailedPrompt according to network
     * state.
     */
    private ImageView failedImageView;
    private TextView failedTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getList is called on every view creation and must return non-null, or creation fails.
        mList = getList();
        if (mList == null) {
            throw new RuntimeException("BaseListFragment：list can not be null");
        }

        mView = inflater.inflate(getLayoutId(), container, false);
        mListSRL = mView.findViewById(R.id.list_srl);
        mListRv = mView.findViewById(R.id.list_rv);
        mListFailedView = mView.findViewById(R.id.list_failed_view);
        mListLoadingPb = mView.findViewById(R.id.list_loading_pb);
        mEmptyFl = mView.findViewById(R.id.list_empty_fl);

        // All four of these views must exist in the inflated layout, or onCreateView throws.
        if (mListRv == null || mListFailedView == null || mListLoadingPb == null || mEmptyFl == null) {
            throw new RuntimeException("your layout must be include common_base_list");
        }

        failedImageView = mListFailedView.findViewById(R.id.pic_iv);
        failedTextView = mListFailedView.findViewById(R.id.text_tv);

        // The adapter and ad are fetched after the views are found and before initViews. That lets
        // initViews already use mAdapter and set the layout manager, decoration, empty view or
        // footer before initListViews reads them.
        mAdapter = getAdapter();
        mAdapterNativeAd = getAdapterNativeAd();
        initViews();
        initListViews();

        return mView;
    }

    protected abstract L getList();

    protected abstract boolean isCanLoadMore();

    protected abstract boolean isCanRefresh();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreatedRetrieveData();
    }

    protected void onActivityCreatedRetrieveData() {
        // Only a MelnodexList fetches data here; other lists are shown as initListViews set them
        // up.
        if (!(mList instanceof MelnodexList)) {
            return;
        }

        // An empty list starts a retrieval whose events then drive the views through onListUpdate.
        // A list that already holds items only pushes its has-more flag to the adapter and
        // redraws.
        if (mList.getListSize() == 0) {
            ((MelnodexList) mList).retrieveData();
        } else {
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            mAdapter.notifyDataSetChanged();
        }
    }


    protected abstract int getLayoutId();

    /**
     * 滚动至顶部并刷新
     */
    protected void scrollToTopRefresh() {
        // canScrollVertically(-1) is true when the list is not at the top; in that case the method
        // only scrolls to position 0 and returns without refreshing. Example: while scrolled down,
        // the first call scrolls up and a second call refreshes.
        if (mListRv != null && mListRv.canScrollVertically(-1)) {
            // RVScrollHelper is preferred; the layout manager is used only when no helper exists.
            if (mRVScrollHelper != null) {
                mRVScrollHelper.moveToPosition(0);
                return;
            }

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(0);
                return;
            }
        }
        startRefreshing();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the list stops calling onListUpdate. listListener itself is kept, so
        // initListViews reuses the same listener object on the next view.
        if (mList != null && mList instanceof MelnodexList) {
            ((MelnodexList) mList).removeListener(listListener);
        }

        mList = null;
        mAdapter = null;
        mLayoutManager = null;
        mItemDecoration = null;
        // Zeroing the refresh time means the next view's first successful load shows no refresh
        // toast and is not held back by the 5 second check in startRefreshing.
        mLastRefreshTime = 0;

        if (mAdapterNativeAd != null) {
            mAdapterNativeAd.onDestroy();
            mAdapterNativeAd = null;
        }

        if (mRVScrollHelper != null) {
            mRVScrollHelper.removeScrollListener();
            mRVScrollHelper = null;
        }

        if (mListSRL != null) {
            if (mListSRL.isRefreshing()) {
                // Stops a running refresh indicator before the layout reference is dropped.
                mListSRL.setRefreshing(false);
            }
            mListSRL = null;
        }
        mView = null;
        mListRv = null;
        mListFailedView = null;
        mListLoadingPb = null;
        mEmptyView = null;
        mEmptyFl = null;
        mLoadMoreView = null;
        failedImageView = null;
        failedTextView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapterNativeAd != null) {
            mAdapterNativeAd.onResume();
        }
    }


    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

    }

    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        return false;
    }

    protected void onRefresh() {
        // Forces a retrieval and is reached through startRefreshing; for other list types a
        // refresh does nothing.
        if (mList != null && mList instanceof MelnodexList) {
            ((MelnodexList) mList).forceRetrieveData();
        }
    }

    protected void onLoadMoreRequested() {
        // Skipped when no more data exists or a retrieval is already running, so repeated footer
        // triggers do not start duplicate requests.
        if (mList != null && mList instanceof MelnodexList && ((MelnodexList) mList).hasMoreData()
                && !((MelnodexList) mList).isRetrieving()) {
            ((MelnodexList) mList).retrieveData();
        }
    }

    protected void onLoadMoreFailedClick() {
        // Called when the failure view is clicked; it retries with retrieveData rather than a
        // forced retrieval.
        if (mList != null && mList instanceof MelnodexList) {
            ((MelnodexList) mList).retrieveData();
        }
    }

    /**
     * 获取数据失败时的提示文案，若为空则使用默认文案
     *
     * @return 提示文案
     */
    protected String getFailedText() {
        // An empty string makes updateFailedPrompt fall back to the default failure text.
        return "";
    }


    /**
     * 初始化成员变量
     */
    protected void initViews() {

    }

    protected abstract A getAdapter();

    protected abstract IAdapterNativeAd getAdapterNativeAd();

    /**
     * 初始化列表 View（下拉刷新、RecyclerView、加载失败 View、加载动画 View、空列表 View）
     */
    protected void initListViews() {
        // The listener is created once per fragment instance and kept across view recreation, so
        // addListener and removeListener always receive the same object.
        if (mList instanceof MelnodexList && listListener == null) {
            listListener = this::onListUpdate;
        }

        if (mList instanceof MelnodexList) {
            ((MelnodexList) mList).addListener(listListener);
        }

        // A view passed to setEmptyView before this point replaces the default empty page. The
        // container is cleared before the view is added, so it holds only one empty page.
        if (mEmptyView == null) {
            mEmptyView = View.inflate(mActivity, R.layout.common_list_empty_page, null);
        }

        mEmptyFl.removeAllViews();
        mEmptyFl.addView(mEmptyView);

        // Adapter clicks are routed to this fragment's overridable onItemClick and
        // onItemLongClick.
        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                BaseListFragment.this.onItemClick(view, viewHolder, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return BaseListFragment.this.onItemLongClick(view, viewHolder, position);
            }
        });

        if (mAdapterNativeAd != null) {
            mAdapter.setWallpaperddNativeAd(mAdapterNativeAd);
        }

        // Pull-to-refresh goes through startRefreshing, which applies the 5 second check. When
        // refresh is off, the listener is also removed.
        if (isCanRefresh()) {
            mListSRL.setOnRefreshListener(this::startRefreshing);
            mListSRL.setEnabled(true);
        } else {
            mListSRL.setEnabled(false);
            mListSRL.setOnRefreshListener(null);
        }

        if (isCanLoadMore()) {
            // The null check drops load-more callbacks that arrive after onDestroyView has cleared
            // mList.
            mAdapter.setOnLoadMoreListener(() -> {
                if (mList == null) {
                    return;
                }

                onLoadMoreRequested();
            });

            // SimpleLoadMoreView is the default footer unless another one was set through
            // setLoadMoreView.
            if (mLoadMoreView == null) {
                mLoadMoreView = new SimpleLoadMoreView();
            }

            mAdapter.setLoadMoreView(mLoadMoreView);

            // Lists other than MelnodexList always report no more data, so their footer never
            // requests a page.
            if (mList instanceof MelnodexList) {
                mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            } else {
                mAdapter.setHasMoreData(false);
            }
        }

        // The default manager is created only when none was set through setLayoutManager.
        if (mLayoutManager == null) {
            mLayoutManager = new SafeLinearLayoutManager(mActivity);
        }

        // A layout manager already on the RecyclerView is kept, and becomes mLayoutManager.
        if (mListRv.getLayoutManager() == null) {
            mListRv.setLayoutManager(mLayoutManager);
        }
        mLayoutManager = mListRv.getLayoutManager();

        // Only the decoration stored by addItemDecoration before this point is applied.
        if (mItemDecoration != null) {
            mListRv.addItemDecoration(mItemDecoration);
        }

        mListRv.setAdapter(mAdapter);
        // The scroll helper needs a LinearLayoutManager, which includes its subclasses. With any
        // other manager, scrollToTopRefresh falls back to mLayoutManager.
        if (mLayoutManager instanceof LinearLayoutManager) {
            mRVScrollHelper = new RVScrollHelper(mListRv, (LinearLayoutManager) mLayoutManager);
        }

        // Clicking the failure page retries the load; the click is ignored once the view is
        // destroyed.
        mListFailedView.setOnClickListener(view -> {
            if (mList == null) {
                return;
            }

            onLoadMoreFailedClick();
        });

    }


    protected boolean isEmpty() {
        // Requires mList, which is null after onDestroyView.
        return mList.getListSize() == 0;
    }

    /**
     * 设置 RecyclerView 分割线
     */
    protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Only stores the decoration; it takes effect in initListViews, so it must be called
        // before that, for example from initViews.
        mItemDecoration = itemDecoration;
    }

    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Takes effect only if called before initListViews runs.
        mLayoutManager = layoutManager;
    }

    public void setEmptyView(View emptyView) {
        // A null argument is ignored, leaving the current or default empty page.
        if (emptyView == null) {
            return;
        }
        mEmptyView = emptyView;
    }

    public void setLoadMoreView(LoadMoreView mLoadMoreView) {
        // Must be set before initListViews to replace the default footer.
        this.mLoadMoreView = mLoadMoreView;
    }

    protected void onListUpdate(MelnodexList list, int event) {
        // Drops events after onDestroyView has nulled these fields, so a late callback from the
        // list cannot touch released views.
        if (mListSRL == null || mList == null || mAdapter == null || mListFailedView == null) {
            return;
        }

        switch (event) {
            // 开始加载
            case MelnodexList.MESSAGE_BEGIN_LOAD_LIST:
                onBeginLoadList();
                break;
            // 加载成功
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
                onSuccessRetrieveData(false);
                break;
            // 加载失败
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
                onFailRetrieveData(false);
                break;
            // 加载更多失败
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:
                onFailRetrieveData(true);
                break;
            // 加载更多成功
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                onSuccessRetrieveData(true);
                break;
            default:
                // Any other event code stops the refresh indicator and redraws the adapter, unless
                // a subclass overrides onSpecificListUpdate.
                onSpecificListUpdate(list, event);
                break;
        }
    }


    protected void onBeginLoadList() {
        mListFailedView.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);

        if (isEmpty()) {
            onBeginLoadListForListEmpty();
        }

        // The center spinner shows only for an empty list during a non-forced retrieval; a forced
        // one comes from startRefreshing, which has already turned on the swipe indicator.
        // Example: first open with 0 items and retrieveData shows the spinner, while a
        // pull-to-refresh with 0 items goes through forceRetrieveData and keeps it hidden.
        if (isEmpty() && mList instanceof MelnodexList && !((MelnodexList) mList).isForceRetrieving()) {
            mListLoadingPb.setVisibility(View.VISIBLE);
        } else {
            mListLoadingPb.setVisibility(View.GONE);
        }
    }

    protected void onBeginLoadListForListEmpty() {
        mListRv.setVisibility(View.GONE);
    }

    protected void onSuccessRetrieveData(boolean isLoadMore) {
        setRefreshing(false);

        mListLoadingPb.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.GONE);

        if (mList instanceof MelnodexList) {
            // The has-more flag is updated before redrawing, so the footer reflects the page just
            // received.
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
        }

        if (isEmpty()) {
            onSuccessRetrieveDataForListEmpty();
        } else {
            mListRv.setVisibility(View.VISIBLE);
            mEmptyFl.setVisibility(View.GONE);
            // A load-more success only completes the footer and keeps the scroll position; a full
            // load redraws the list and jumps to the top.
            if (isLoadMore) {
                DDLog.d(TAG, "onSuccessRetrieveData: loadMoreComplete");
                mAdapter.loadMoreComplete();
            } else {
                // The toast appears only from the second successful full load on, because
                // mLastRefreshTime starts at 0. Example: the first load stores its time silently,
                // and a pull-to-refresh that succeeds later shows the toast.
                if (mLastRefreshTime > 0) {
                    ToastUtils.showShort("刷新成功");
                }
                DDLog.d(TAG, "onSuccessRetrieveData: notifyDataSetChanged");
                // This timestamp also drives the 5 second check in startRefreshing; load-more
                // successes do not update it.
                mLastRefreshTime = System.currentTimeMillis();
                mAdapter.notifyDataSetChanged();
                if (mListRv != null) {
                    DDLog.d(TAG, "onSuccessRetrieveData: scrollToPostion(0)");
                    mListRv.scrollToPosition(0);
                }
            }
        }
    }

    protected void onSuccessRetrieveDataForListEmpty() {
        mListRv.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.VISIBLE);
    }

    protected void onFailRetrieveData(boolean isLoadMore) {
        setRefreshing(false);
        mListLoadingPb.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);

        // With no items, the full failure page is shown whatever the load type. With items, the
        // list stays visible and the failure is reported through the footer or a toast.
        if (isEmpty()) {
            onFailRetrieveDataForListEmpty();
        } else {
            mListRv.setVisibility(View.VISIBLE);
            mListFailedView.setVisibility(View.GONE);

            if (isLoadMore) {
                mAdapter.loadMoreFail();
            } else {
                onFailRetrieveDataForList();
            }
        }
    }

    protected void onFailRetrieveDataForList() {
        ToastUtils.showShort("加载数据失败");
    }


    protected void onFailRetrieveDataForListEmpty() {
        mListRv.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.VISIBLE);

        updateFailedPrompt();
    }

    private void updateFailedPrompt() {
        // Skips when the failure view lacked pic_iv or text_tv, or the view was already destroyed.
        if (failedImageView == null || failedTextView == null) {
            return;
        }

        // An online failure shows getFailedText() or the default failure string; an offline one
        // shows the no-network text and icon instead.
        if (NetUtils.isNetworkAvailable(mActivity)) {
            if (!StringUtils.isEmpty(getFailedText())) {
                failedTextView.setText(getFailedText());
            } else {
                failedTextView.setText(R.string.common_load_list_failed);
            }
            failedImageView.setImageResource(R.drawable.common_icon_failed_prompt);
        } else {
            failedTextView.setText(R.string.common_load_list_no_network);
            failedImageView.setImageResource(R.drawable.common_icon_nonet_prompt);
        }
    }

    protected void onSpecificListUpdate(MelnodexList list, int event) {
        setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }


    private void setRefreshing(boolean refresh) {
        if (mListSRL != null) {
            if (refresh) {
                // The state is changed only when it differs from the current one.
                if (!mListSRL.isRefreshing()) {
                    mListSRL.setRefreshing(true);
                }
            } else {
                if (mListSRL.isRefreshing()) {
                    mListSRL.setRefreshing(false);
                }
            }
        }
    }

    /**
     * 开启刷新
     */
    protected final void startRefreshing() {
        // Only a MelnodexList can be refreshed.
        if (!(mList instanceof MelnodexList)) {
            return;
        }

        // Within 5000 ms of the last successful full load, the indicator shows for 1000 ms and
        // nothing is retrieved. Example: a success at 20000 ms and a pull at 23000 ms give 3000 <
        // 5000, a fake refresh; a pull at 26000 ms gives 6000, a real refresh.
        if (System.currentTimeMillis() - mLastRefreshTime < 5000) {
            DDLog.d(TAG, "startRefreshing: Time less than 5s");
            setRefreshing(true);
            // Posting to the main looper clears the indicator on the UI thread one second later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> setRefreshing(false), 1000);
            return;
        }

        // A forced retrieval that is already running is not restarted, and the call then does
        // nothing.
        if (mList != null && !((MelnodexList) mList).isForceRetrieving()) {
            setRefreshing(true);
            onRefresh();
        }
    }
}
