/*
 * Pager adapter base that keeps one ViewHolder per visible position and reuses detached holders
 * per item type instead of inflating a page each time. instantiateItem takes a holder from the
 * per-type recycled pool, creating one through onCreateViewHolder when the pool is empty, records
 * it in activeHolders and attaches its view. destroyItem detaches the view, calls onPageDestroy
 * and returns the holder to the pool. The inner ListPageSwitchListener, registered in the
 * constructor, turns the pager's preload and selection events into onPagePreload and onPageSelect
 * calls. When the target page has no holder yet, the position is remembered and the call is
 * replayed from instantiateItem.
 */
package com.soldaren.videotemplate.ui.videodetail.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.hvviewpager.HVPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 重新实现PagerAdapter，只将需要的ViewHolder填充到{@link SparseArray}，尽量利用缓存。
 * <p>
 * 增加 {@link OnPageSwitchListener} 回调事件，构造时会自动注册{@link ListPageSwitchListener}。
 */
public abstract class ListHVPagerAdapter<T> extends HVPagerAdapter {

    /**
     * Default item type from getItemViewType; it is the pool key for every position when a
     * subclass does not split items into types.
     */
    public final static int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;
    private static final String TAG = "ListHVPagerAdapter";
    /**
     * 当前正在显示的ViewHolder；
     */
    private SparseArray<ViewHolder> activeHolders = new SparseArray<>();
    /**
     * 回收的对象
     */
    private SparseArray<List<ViewHolder>> recycledHolders = new SparseArray<>();
    /**
     * 等待预加载的位置
     */
    private List<Integer> pendingPreloads = new ArrayList<>();
    /**
     * 等待选中的位置
     */
    private Integer pendingSelect = null;
    protected Activity mActivity;
    protected AdapterData<T> mData;
    /**
     * 适配的layoutId；
     * <p>
     * 如果有适配多种itemType的情况，请传入0，然后使用{@link #onCreateViewHolder}返回适配好的ViewHolder。
     */
    protected int mLayoutId;
    /**
     * Kept so that destroy unregisters the same instance the constructor added.
     */
    private ListHVPagerAdapter<T>.ListPageSwitchListener pageSwitchListener;

    public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data) {
        this(activity, data, 0);
    }

    public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
        this.mActivity = activity;
        this.mData = data;
        this.mLayoutId = layoutId;
        // Registered for the adapter's whole life; destroy removes it, so call destroy when the
        // owner goes away.
        pageSwitchListener = new ListPageSwitchListener();
        addOnPageSwitchListener(pageSwitchListener);
    }

    /**
     * Only unregisters the switch listener; holders in activeHolders and in the pools are left as
     * they are. Subclasses extend this to free their own resources.
     */
    public void destroy() {
        if (pageSwitchListener != null) {
            removeOnPageSwitchListener(pageSwitchListener);
        }
    }

    /**
     * 释放对象；
     * <p>
     *
     * @see #instantiateItem(ViewGroup, int)
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
            @NonNull Object object) {
        container.removeView((View) object);
        // The holder moves from the active map to the recycled pool of its item type, after
        // onPageDestroy lets the subclass release it.
        ViewHolder itemContainer = this.activeHolders.get(position);
        this.activeHolders.remove(position);
        this.onPageDestroy(itemContainer, this.getListData(position), position);
        // The item type is recomputed from the position, so the holder returns to the pool it came
        // from as long as getItemViewType gives the same type for that position.
        int itemType = getItemViewType(position);
        List<ViewHolder> recycledViewHolders = recycledHolders.get(itemType);
        if (recycledViewHolders == null) {
            recycledViewHolders = new ArrayList<>();
            recycledHolders.put(itemType, recycledViewHolders);
        }
        recycledViewHolders.add(itemContainer);
    }

    @Override
    public int getCount() {
        return mData.getListSize();
    }

    /**
     * 获取不同结构的viewId. <br> <p/>如果需要针对{@link #getItemViewType(int)}增加不同的结构，必须返回大于0的id。
     * 否则将使用默认的结构::mLayoutId
     */
    protected int getLayoutId(int type) {
        // Returns mLayoutId for every type. The single-layout constructor passes 0, which
        // onCreateViewHolder rejects unless a subclass overrides getLayoutId or
        // onCreateViewHolder.
        return mLayoutId;
    }

    protected T getListData(int position) {
        return mData.getListData(position);
    }

    public int getListSize() {
        return mData.getListSize();
    }

    /**
     * 实例化一个新的结构；
     * <p>
     * 如果当前结构在recycledHolders中没有内容，则新建一个ViewHolder，此时就需要使用{@link #getLayoutId(int)}与{@link
     * #onCreateViewHolder(ViewGroup, int)}实例化结构。
     *
     * @see #destroyItem(ViewGroup, int, Object)
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder holder;
        int itemType = getItemViewType(position);
        List<ViewHolder> recycledViewHolders = recycledHolders.get(itemType);
        if (recycledViewHolders == null) {
            recycledViewHolders = new ArrayList<>();
            recycledHolders.put(itemType, recycledViewHolders);
        }
        // A fresh holder is pushed onto the pool and then taken straight off again, so both paths
        // end by popping the last pooled holder. The pool acts as a stack: with [h1, h2], h2 is
        // used and h1 stays.
        if (recycledViewHolders.isEmpty()) {
            holder = onCreateViewHolder(container, itemType);
            recycledViewHolders.add(holder);
        }
        holder = recycledViewHolders.get(recycledViewHolders.size() - 1);
        recycledViewHolders.remove(recycledViewHolders.size() - 1);
        activeHolders.put(position, holder);
        // A preload requested before this page existed is delivered now with the freshly bound
        // holder. remove(Integer.valueOf(...)) removes by value, not by index.
        if (pendingPreloads.contains(position)) {
            pendingPreloads.remove(Integer.valueOf(position));
            onPagePreload(holder, this.getListData(position), position);
        }
        // The null check comes first because comparing the Integer with an int unboxes it. A page
        // waiting for both calls gets its preload before its select.
        if (pendingSelect != null && pendingSelect == position) {
            pendingSelect = null;
            onPageSelect(holder, this.getListData(position), position);
        }
        // The same convert view is attached and returned as the page key; destroyItem casts that
        // key back to View to remove it.
        container.addView(holder.getConvertView());
        return holder.getConvertView();
    }

    /**
     * 新建一个不同结构的ViewHolder；
     * <p>
     */
    protected ViewHolder onCreateViewHolder(ViewGroup container, int itemType) {
        int layoutId = getLayoutId(itemType);
        // Any id of 0 or less throws IllegalArgumentException, so a subclass must supply a
        // positive layout for every item type that gets instantiated.
        if (layoutId <= 0) {
            throw new IllegalArgumentException("layoutId can not be null");
        }
        return ViewHolder.createViewHolder(container.getContext(), container, layoutId);
    }

    protected int getItemViewType(int position) {
        return ITEM_TYPE_ITEM;
    }

    /**
     * 当页面对象被销毁时的回调；
     *
     * @see #destroyItem(ViewGroup, int, Object)
     */
    protected void onPageDestroy(ViewHolder holder, T data, int position) {
    }

    /**
     * 当页面准备被预加载时的回调；
     * <p>
     * 若回调时当前位置的{@link ViewHolder}尚未被创建，会记录当前位置，然后在{@link #instantiateItem}执行时回调。
     */
    protected void onPagePreload(ViewHolder holder, T data, int position) {
    }

    /**
     * 当页面被选中时的回调；
     * <p>
     * 若回调时当前位置的{@link ViewHolder}尚未被创建，会记录当前位置，然后在{@link #instantiateItem}执行时回调。
     */
    protected abstract void onPageSelect(ViewHolder holder, T data, int position);

    public class ListPageSwitchListener extends OnPageSwitchListener {

        @Override
        public void onPagePreload(int position) {
            if (activeHolders == null) {
                return;
            }
            // No active holder means the pager has not instantiated this position yet, so the
            // position is queued for instantiateItem.
            ViewHolder viewHolder = activeHolders.get(position);
            if (viewHolder == null) {
                pendingPreloads.add(position);
                return;
            }
            ListHVPagerAdapter.this.onPagePreload(viewHolder,
                    getListData(position),
                    position);
        }

        @Override
        public void onPageSelected(int lastSelect, int currSelect) {
            if (activeHolders == null) {
                return;
            }
            // Only the latest pending selection is kept. An unmatched selection replaces any
            // earlier one, and a delivered selection clears it, so an older pending position is
            // never selected later.
            ViewHolder viewHolder = activeHolders.get(currSelect);
            if (viewHolder == null) {
                pendingSelect = currSelect;
                return;
            }
            pendingSelect = null;

            ListHVPagerAdapter.this.onPageSelect(viewHolder, getListData(currSelect),
                    currSelect);
        }

        /**
         * Left empty; page teardown runs through destroyItem instead.
         */
        @Override
        public void onPageDestroy(int position) {
        }
    }
}
