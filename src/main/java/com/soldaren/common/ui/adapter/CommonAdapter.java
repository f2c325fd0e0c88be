/*
 * RecyclerView adapter that binds each data row with one layout through the abstract convert and,
 * once a load-more listener is set, adds a footer row after the data. Footer state lives in
 * LoadMoreView (1 idle, 2 loading, 3 failed, 4 no more) plus the loading flag: binding the footer
 * calls onLoadMoreRequested when hasMore is true, and the caller then reports back with
 * loadMoreComplete or loadMoreFail, which clear loading. setHasMoreData has to be called before
 * loadMoreComplete, since that method reads hasMore to pick the footer state.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用列表适配器: 一种 item 布局, 点击/长按回调, 可选的加载更多 footer.
 * (CommonVLAdapter 与 VLayoutLoadMoreAdapter 是它的 vlayout 版本)
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Any view type other than 0 marks the footer; data rows always use 0.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 3;
    protected Activity mActivity;
    protected AdapterData<T> mData;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private boolean hasMore;
    private boolean loading;

    public CommonAdapter(Activity activity, AdapterData<T> data, int layoutId) {
        this.mActivity = activity;
        this.mData = data;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public int getItemCount() {
        // 设置了加载更多监听时, 末尾多一行 footer
        return mData.getListSize() + (loadMoreListener != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits exactly at index getListSize, e.g. 10 rows put it at position 10;
        // without a listener that position is never bound.
        return position == mData.getListSize() ? ITEM_TYPE_LOAD_MORE : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), loadMoreView.createView(parent.getContext(), parent));
            // 失败状态下点击，进入启动加载更多状态
            holder.itemView.setOnClickListener(v -> {
                // Only the failed state reacts to taps; loading is set before the request, so a
                // rebind of the footer cannot fire a second one.
                if (loadMoreView.getLoadMoreStatus() == 3) {
                    loading = true;
                    loadMoreView.setLoadMoreStatus(2);
                    loadMoreListener.onLoadMoreRequested();
                }
            });
            return holder;
        }
        ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time rather than captured at creation, because the
                // holder is reused for other rows.
                onItemClickListener.onItemClick(v, holder, holder.getLayoutPosition());
            }
        });
        // Consumes the long press only when a listener exists and reports it handled.
        holder.itemView.setOnLongClickListener(v -> onItemClickListener != null
                && onItemClickListener.onItemLongClick(v, holder, holder.getLayoutPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM_TYPE_LOAD_MORE) {
            convert(holder, mData.getListData(position), position);
        } else if (!loading && (loadMoreView.getLoadMoreStatus() == 1 || loadMoreView.getLoadMoreStatus() == 2)) {
            // footer 出现时, 还有更多则加载, 否则显示没有更多
            if (hasMore) {
                loading = true;
                loadMoreView.setLoadMoreStatus(2);
                loadMoreListener.onLoadMoreRequested();
            } else {
                // With no more data the footer switches to 4 and stops requesting.
                loadMoreView.setLoadMoreStatus(4);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setWallpaperddNativeAd(IAdapterNativeAd adapterNativeAd) {
    }

    /**
     * A non-null listener adds the footer row to getItemCount.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView view) {
        this.loadMoreView = view;
    }

    public void setHasMoreData(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 加载更多完成: 按是否还有更多更新 footer, 并刷新新加入的数据
     */
    public void loadMoreComplete() {
        // Clearing loading first lets the next footer bind request again.
        loading = false;
        loadMoreView.setLoadMoreStatus(hasMore ? 1 : 4);
        // Refreshes all rows, footer included, because the number of new rows is not known here.
        notifyDataSetChanged();
    }

    public void loadMoreFail() {
        loading = false;
        // No rebind is issued here; SimpleLoadMoreView updates its text directly inside
        // setLoadMoreStatus.
        loadMoreView.setLoadMoreStatus(3);
    }

    /**
     * 列表点击监听接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * 加载更多的接口。
     */
    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }
}
