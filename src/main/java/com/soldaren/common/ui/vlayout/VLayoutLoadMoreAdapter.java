/*
 * A one-row footer section that shows a LoadMoreView and drives load-more requests. When the row
 * is bound while status is 1 or 2, it either requests more from the listener, unless a refresh is
 * running, or sets status 4 when hasMore is false. loadMoreComplete and loadMoreFail end a request
 * by clearing loading and setting the status. Clicking the row in status 3 starts a retry. The
 * flags and the status held in loadMoreView are the state shared between these paths.
 */
package com.soldaren.common.ui.vlayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.adapter.ViewHolder;

public class VLayoutLoadMoreAdapter extends DelegateAdapter.Adapter<ViewHolder> {
    /**
     * Blocks repeated requests on rebinding. It is set when a request starts and cleared only by
     * loadMoreComplete or loadMoreFail.
     */
    private boolean loading = false;
    /**
     * Starts false, so until loadMoreComplete(true) is called, a bind in status 1 or 2 sets status
     * 4 instead of requesting.
     */
    private boolean hasMore = false;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private OnLoadMoreListener loadMoreListener;

    public VLayoutLoadMoreAdapter(Context context){

    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 加载完成
     *
     * @param hasMore 是否还有更多
     */
    public void loadMoreComplete(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        if (loadMoreView != null) {
            // Status 1 lets the next bind request again. Status 4 stops further requests until the
            // status changes.
            if (hasMore) {
                loadMoreView.setLoadMoreStatus(1);
            } else {
                loadMoreView.setLoadMoreStatus(4);
            }
        }
    }

    public void loadMoreFail() {
        loading = false;
        if (loadMoreView != null) {
            // Status 3 enables the click retry in onCreateViewHolder.
            loadMoreView.setLoadMoreStatus(3);
        }
    }

    /**
     * 直接适用于CommonAdapter中getItemCount的方法
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // The section is always one footer row, whatever the load state.
        return 1;
    }

    /**
     * 布局帮助器LayoutHelper也可使用，即一组里同一个类型往多列布局的方式
     *
     * @return
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   ViewGroup
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // loadMoreView is read here, so a view set later is used only by holders created after
        // that.
        final ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), loadMoreView.createView(parent.getContext(), parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener!=null) {
                    // Clicks do nothing without a listener or during a refresh.
                    if (loadMoreListener.isRefreshing()) {
                        return;
                    }
                    // 失败状态下点击，进入启动加载更多状态
                    if (loadMoreView.getLoadMoreStatus() == 3) {
                        // loading is set before the request so a bind during the retry doesn't
                        // start a second one.
                        loading = true;
                        loadMoreView.setLoadMoreStatus(2);
                        loadMoreListener.onLoadMoreRequested();
                    }
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // While a request is running, binds change nothing.
        if (!loading) {
            // 如果不是加载中
            // 状态为2或1时，根据是否还有更多决定加载或结束
            if (loadMoreView != null && (loadMoreView.getLoadMoreStatus()
                    == 2 || loadMoreView.getLoadMoreStatus()
                    == 1)) {
                if (hasMore) {
                    // 如果还有更多
                    loading = true;
                    loadMoreView.setLoadMoreStatus(2);
                    if (loadMoreListener!=null) {
                        // 没有刷新的时候，才可以加载更多
                        if (!loadMoreListener.isRefreshing()) {
                            loadMoreListener.onLoadMoreRequested();
                        }
                    }
                } else {
                    // 后面没有更多了。
                    loadMoreView.setLoadMoreStatus(4);
                }
            }
        }
    }

    public void setLoadMoreView(LoadMoreView view) {
        // Replaces the status holder used by every later bind, click and completion call.
        this.loadMoreView = view;
    }

    /**
     * 设置刷新加载更多。seting the LoadMoreListener
     *
     * @param listener {@link OnLoadMoreListener}.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return Integer.MAX_VALUE - 3;
    }

    /**
     * 加载更多的接口。
     */
    public interface OnLoadMoreListener {

        boolean isRefreshing();

        /**
         * 加载更多。
         */
        void onLoadMoreRequested();
    }
}
