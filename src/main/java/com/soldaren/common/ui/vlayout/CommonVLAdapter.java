/*
 * A vlayout DelegateAdapter section that shows AdapterData rows, optionally mixed with ad rows
 * from an IAdapterNativeAd, capped at showCount data rows. Adapter positions count ads. frontAdNum
 * maps a position back to a data index, and frontAdNumForListPos maps a data index forward, using
 * the span count from a grid helper. The item count is cached and recomputed by updateItemCount on
 * construction, attach, every data observer callback, and each setter that changes data, ads or
 * cap. Subclasses bind data rows through convert, which receives ad-free indexes.
 */
package com.soldaren.common.ui.vlayout;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.soldaren.common.R;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.List;

/**
 * DelegateAdapter
 * 包括了Adapter声明周期的操作
 * 注意不要使用{#ListPosition}
 *
 */

public abstract class CommonVLAdapter<T> extends DelegateAdapter.Adapter<ViewHolder> {
    private static final String TAG = "CommonVLAdapter";
    private IAdapterNativeAd adapterNativeAd;
    protected AdapterData<T> mData;
    /**
     * Set from this instance's hash code. getItemViewType, onCreateViewHolder and onBindViewHolder
     * compare against it to pick ad rows.
     */
    private final int adViewType;
    private final int layoutId;
    private final int realItemViewType;
    private OnItemClickListener onItemClickListener;
    private ItemDataObserver itemDataObserver;
    private LayoutHelper layoutHelper;
    protected Activity mActivity;
    /**
     * Stays 1 unless the helper is a GridLayoutHelper. It is passed to every ad calculation, so ad
     * placement depends on columns.
     */
    private int spanCount = 1;
    /**
     * Cached total of capped data rows plus ads. Only updateItemCount writes it.
     */
    private int itemCount = 0; //item数量
    private int showCount = 0;//最多显示数量

    /**
     * @param activity 上下文
     * @param layoutHelper 布局帮助类
     * @param layoutId
     * @param showCount 设置一个最多显示的数量，不设置时默认列表全部数据
     * @param realItemViewType 原本item的类型
     * @param data
     */
    public CommonVLAdapter(Activity activity,LayoutHelper layoutHelper, int layoutId,
                           int showCount,
                           int realItemViewType,
                           @NonNull AdapterData<T> data) {
        this.mActivity = activity;
        this.layoutHelper = layoutHelper;
        this.layoutId = layoutId;
        this.showCount = showCount;
        this.realItemViewType = realItemViewType;
        this.mData = data;
        this.adViewType = hashCode();

        updateItemCount();

        // Only grid helpers need a span lookup. Other helpers keep one item per cell.
        if(this.layoutHelper instanceof GridLayoutHelper ){
            spanCount= ((GridLayoutHelper)this.layoutHelper).getSpanCount();
            ((GridLayoutHelper)this.layoutHelper).setSpanSizeLookup(new GridLayoutHelper.SpanSizeLookup(){
                @Override
                public int getSpanSize(int position) {
                    // The lookup's position is shifted by the helper's start position into this
                    // section's own position. In full-line style an ad fills the row, e.g. 3 of 3
                    // spans, and every other row takes 1.
                    if(getItemViewType(position-getStartPosition()) == adViewType
                            && isFullLineStyle()){
                        return spanCount;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Registered on this adapter itself, so every notify call, including the notifyData helpers
     * below, recomputes the cached count.
     */
    private class ItemDataObserver extends RecyclerView.AdapterDataObserver{
        @Override
        public void onChanged() {
            super.onChanged();

            updateItemCount();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);

            updateItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);

            updateItemCount();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);

            updateItemCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);

            updateItemCount();
        }
    }

    /**
     * 可以使用{#getRealPosition()},或者直接使用position - frontAdNum(position)获得列表position
     * @param position
     * @return
     */
    public boolean isAdPos(int position){
        // False whenever no ad source is set, so the adapter then behaves as a plain list.
        return adapterNativeAd != null && adapterNativeAd.isAdPos(position,spanCount);
    }

    public boolean isFullLineStyle(){
        return adapterNativeAd != null && adapterNativeAd.getAdStyle() == EAdStyle.FULLLINE;
    }

    public boolean isPicBlockStyle(){
        return adapterNativeAd != null && adapterNativeAd.getAdStyle() == EAdStyle.PICBLOCK;
    }

    /**
     * 前边有几个广告
     * 可用于列表转换到ItemView
     */
    public int frontAdNum(int position){
        if(adapterNativeAd == null){
            return 0;
        }
        // Counts ads before an adapter position that itself includes ads.
        return adapterNativeAd.frontAdNum(position,spanCount);
    }

    /**
     * 前边有几个广告
     * 可用于ItemView转换到列表
     */
    public int frontAdNumForListPos(int dataIndex){
        if(adapterNativeAd == null){
            return 0;
        }
        // Counts ads before a data index, for turning it into an adapter position.
        return adapterNativeAd.frontAdNumForListPos(dataIndex,spanCount);
    }

    /**
     * 直接适用于CommonAdapter中getItemCount的方法
     * @return
     */
    @Override
    public int getItemCount() {
        // Returns the cached count. It is current only after a notify or one of the setters has
        // run updateItemCount.
        return itemCount;
    }

    /**
     * itemView中的ViewType
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if(isAdPos(position)){
            return adViewType;
        }
        // Example: position 5 with one ad before it asks for the real type of data index 4.
        return getRealItemViewType(position - frontAdNum(position));
    }

    protected T getListData(int index){
        // A null data source yields null items and a size of 0, as setList allows.
        return mData == null ? null : mData.getListData(index);
    }

    public int getListSize(){
        return mData == null ? 0 :mData.getListSize();
    }

    /**
     * Hook for subclasses with several row types. By default all data rows share one type.
     */
    protected int getRealItemViewType(int position) {
        return realItemViewType;
    }

    /**
     * Receives the view type chosen by getRealItemViewType. The default always returns the
     * constructor layout.
     */
    protected int getRealLayoutId(int viewType) {
        return layoutId;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * 列表中的position
     * @param viewHolder
     * @return
     */
    public int getRealPosition(ViewHolder viewHolder){
        // A null holder yields 0. The layout position counts the sections before this one, so the
        // start of this adapter's range is subtracted.
        int position = 0;
        if (viewHolder != null) {
            position = viewHolder.getLayoutPosition() - layoutHelper.getRange().getLower();
            // frontAdNum takes the in-section position still counting ads, so subtracting it gives
            // the data index.
            position -= frontAdNum(position);
        }
        return position;
    }

    public int getShowCount() {
        return showCount;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The observer is registered once per attachment. Detaching unregisters it and clears the
        // field, so a later attach registers it again.
        if(itemDataObserver == null){
            itemDataObserver = new ItemDataObserver();
            registerAdapterDataObserver(itemDataObserver);
        }
        updateItemCount();
    }

    /**
     * 布局帮助器LayoutHelper也可使用，即一组里同一个类型往多列布局的方式
     * @return
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    /**
     * 创建ViewHolder
     * @param parent ViewGroup
     * @return
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;

        // Ad rows all use the shared ad container layout and get no item click listeners.
        if(viewType == adViewType){
            holder = ViewHolder.createViewHolder(parent.getContext(),parent,R.layout.common_item_ad_container);
        }else{
            int layoutId = getRealLayoutId(viewType);

            // A non-positive layout id from getRealLayoutId throws here rather than inflating.
            if(layoutId <= 0) {
                throw new IllegalArgumentException("layoutId can not be null");
            }

            holder = ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);

           setItemClickListeners(holder);
        }

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        //删除观察者
        if(itemDataObserver!=null){
            unregisterAdapterDataObserver(itemDataObserver);
            itemDataObserver = null;
        }
    }

    /**
     * Left empty because the payload overload below does all the binding, and RecyclerView calls
     * that overload.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @Nullable List<Object> payloads) {
        DDLog.d(TAG, "onBindViewHolder: position = " + position);
        if (getItemViewType(position) == adViewType) {
            // 做一些广告Item的UI操作
            ViewGroup adContainer = holder.getView(R.id.ad_container_fl);

            // In pic-block style the container is forced to full width, with new params made if it
            // has none.
            if(isPicBlockStyle()){
                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                if(params == null){
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adContainer.setLayoutParams(params);
            }
            // adapterNativeAd is non-null here, because adViewType is returned only when isAdPos
            // passed. The position given still counts ads.
            adapterNativeAd.convert(mActivity, adContainer, position);
        } else {
            // 需要将position转换成准确的实际position
            int actualPosition = position - frontAdNum(position);
            // Example: position 5 with one ad before it binds data index 4.
            convert(holder, getListData(actualPosition), actualPosition, payloads);
        }
    }

    public void notifyDataItemChanged(int index) {
        // Example: data index 4 with one ad placed before it notifies adapter position 5.
        notifyItemChanged(index + frontAdNumForListPos(index));
    }

    public void notifyDataItemChanged(int index, Object payload) {
        notifyItemChanged(index + frontAdNumForListPos(index), payload);
    }

    /**
     * 如果是插入到末尾，可以用
     * @param index
     */
    public void notifyDataItemInserted(int index) {
        notifyItemInserted(index + frontAdNumForListPos(index));
    }

    public void notifyDataItemRangeChanged(int dataStartIndex, int count) {
        // Only the start index is shifted by the ads before it. The count is passed unchanged.
        notifyItemRangeChanged(dataStartIndex + frontAdNumForListPos(dataStartIndex), count);
    }

    public void notifyDataItemRangeChanged(int dataStartIndex, int count, Object payload) {
        notifyItemRangeChanged(dataStartIndex + frontAdNumForListPos(dataStartIndex), count, payload);
    }

    public void notifyDataItemRemoved(int index) {
        int realIndex = index + frontAdNumForListPos(index);
        // Compared with the cached count before the removal notify triggers the observer's
        // recount.
        if (realIndex < getItemCount()) {
            notifyItemRemoved(realIndex);

            // Once the data list is empty, a full change follows so every remaining row, ads
            // included, is laid out again.
            if (getListSize() == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Recounts rows but sends no notify, so the caller must refresh the view.
     */
    public void setAdapterNativeAd(IAdapterNativeAd adapterNativeAd) {
        this.adapterNativeAd = adapterNativeAd;
        updateItemCount();
    }

    public void setList(@Nullable AdapterData<T> data){
        // Null is allowed and counts as an empty list. A full data-set change is sent afterwards.
        this.mData = data;
        updateItemCount();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置一个最多显示的数量，不设置时默认列表全部数据
     * @param showCount
     */
    public void setShowCount(int showCount){

        // Recounts only. A cap of 0 or less shows all data rows, and the view needs a notify to
        // change.
        this.showCount = showCount;
        updateItemCount();
    }

    /**
     * 绑定列表数据，position为列表中的位置（不含广告）
     * @param holder
     * @param t
     * @param position
     */
    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * 目前对所有的都使用一样的方式
     * @param holder
     * @param t
     * @param position
     */
    protected void convert(ViewHolder holder, T t, int position, List<Object> payloads){
        // Payloads are ignored by default. Subclasses can override this overload for partial
        // binds.
        convert(holder, t, position);
    }

    /**
     * 列表点击监听接口
     */
    public interface OnItemClickListener{
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    private int computeAdCount(){
        // The ad source decides the ad count from the capped data count and span count, e.g. 10
        // shown rows and 2 columns.
        return adapterNativeAd == null ? 0 : adapterNativeAd.getAdCount(showCount > 0 ? Math.min(showCount,getListSize()) : getListSize(),spanCount);
    }

    private void updateItemCount(){
        // showCount caps the data rows, and a showCount of 0 or less shows them all. With showCount
        // 10, 25 items and 2 ads, there are 12 items.
        itemCount =  (showCount > 0 ? Math.min(showCount,getListSize()) : getListSize()) + computeAdCount();
    }

    private void setItemClickListeners(ViewHolder holder){
        // The listener is read at click time, so it can be set after holders exist. The position
        // passed is the data index.
        holder.getConvertView().setOnClickListener(v -> {
            if(onItemClickListener!=null) {
                onItemClickListener.onItemClick(v, holder, getRealPosition(holder));
            }
        });

        holder.getConvertView().setOnLongClickListener(v -> {
            if(onItemClickListener!=null) {
                return onItemClickListener.onItemLongClick(v, holder, getRealPosition(holder));
            }

            // Without a listener the long click isn't consumed.
            return false;
        });
    }
}
