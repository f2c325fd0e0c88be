/*
 * A PagerAdapter whose pages are the views themselves. It also holds listeners that HVViewPager
 * drives through the package-private dispatch methods: preload for the selected page and its
 * neighbours, selected for the change, and destroy for pages that leave that range.
 */
package com.soldaren.common.ui.view.hvviewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * HVViewPager 的适配器: 每页是 instantiateItem 返回的 View, 另有页面切换回调.
 */
public abstract class HVPagerAdapter extends PagerAdapter {
    private final List<OnPageSwitchListener> pageSwitchListeners = new ArrayList<>();

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity test, so instantiateItem must return the page view itself as the key object.
        return view == object;
    }

    public void addOnPageSwitchListener(OnPageSwitchListener listener) {
        // Duplicates are allowed, and a listener added twice is called twice. remove drops one
        // occurrence.
        pageSwitchListeners.add(listener);
    }

    public void removeOnPageSwitchListener(OnPageSwitchListener listener) {
        pageSwitchListeners.remove(listener);
    }

    void dispatchPagePreload(int position) {
        // Iterates over a copy, so a listener may add or remove listeners during dispatch without
        // a ConcurrentModificationException.
        for (OnPageSwitchListener listener : new ArrayList<>(pageSwitchListeners)) {
            listener.onPagePreload(position);
        }
    }

    void dispatchPageSelected(int lastSelect, int currSelect) {
        for (OnPageSwitchListener listener : new ArrayList<>(pageSwitchListeners)) {
            listener.onPageSelected(lastSelect, currSelect);
        }
    }

    void dispatchPageDestroy(int position) {
        for (OnPageSwitchListener listener : new ArrayList<>(pageSwitchListeners)) {
            listener.onPageDestroy(position);
        }
    }

    /**
     * 页面切换回调: 选中页及其相邻页先预加载, 离开相邻范围的页销毁.
     */
    public abstract static class OnPageSwitchListener {
        /**
         * Called for a page that is about to be shown or is next to it. It may be called again for
         * a page already preloaded.
         */
        public abstract void onPagePreload(int position);

        /**
         * lastSelect is -1 for the first selection after an adapter is set.
         */
        public abstract void onPageSelected(int lastSelect, int currSelect);

        public abstract void onPageDestroy(int position);
    }
}
