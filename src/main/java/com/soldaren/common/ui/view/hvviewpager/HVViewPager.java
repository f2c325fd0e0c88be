/*
 * A ViewPager that turns page changes into calls on its HVPagerAdapter's listeners. On each
 * selection, switchTo preloads the new page and its neighbours, reports the change, and destroys
 * those old neighbours that are more than one page from the new one. The first page gets no
 * onPageSelected from ViewPager, so the first layout triggers it.
 */
package com.soldaren.common.ui.view.hvviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 逐页翻动的 ViewPager, 把页面切换告知 HVPagerAdapter 的 OnPageSwitchListener.
 */
public class HVViewPager extends ViewPager {
    private HVPagerAdapter adapter;
    /**
     * Index last reported as selected. -1 means nothing has been reported for the current adapter.
     */
    private int selected = -1;

    public HVViewPager(Context context) {
        this(context, null);
    }

    public HVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTo(position);
            }
        });
    }

    public void setAdapter(HVPagerAdapter adapter) {
        this.adapter = adapter;
        // Reset so that the next layout reports the first page of the new adapter.
        selected = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 首页没有 onPageSelected, 在首次布局后选中
        if (selected < 0 && adapter != null && adapter.getCount() > 0) {
            switchTo(getCurrentItem());
        }
    }

    private void switchTo(int curr) {
        int last = selected;
        selected = curr;
        int count = adapter.getCount();
        // The selected page is preloaded before the selection is reported, and its neighbours
        // after.
        adapter.dispatchPagePreload(curr);
        adapter.dispatchPageSelected(last, curr);
        // Steps by 2, so only curr-1 and curr+1 are visited.
        for (int p = curr - 1; p <= curr + 1; p += 2) {
            if (p >= 0 && p < count) {
                adapter.dispatchPagePreload(p);
            }
        }
        // Example: last 2 and curr 3 with 10 pages. Pages 1 to 3 are checked, and only page 1 is
        // destroyed, being 2 away from 3. When last is -1 the loop does not run.
        for (int p = last - 1; last >= 0 && p <= last + 1; p++) {
            if (p >= 0 && p < count && Math.abs(p - curr) > 1) {
                adapter.dispatchPageDestroy(p);
            }
        }
    }
}
