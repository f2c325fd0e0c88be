/*
 * Adds the overscroll-decor horizontal bounce to an HVViewPager. The adapter says the pager is at
 * its start or end when it cannot scroll further that way.
 */
package com.soldaren.common.ui.view.overscroll;

import android.view.View;

import com.soldaren.common.ui.view.hvviewpager.HVViewPager;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * 给 HVViewPager 加上首页/末页的回弹效果 (overscroll-decor 的装饰器).
 */
public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(HVViewPager viewPager) {
        // The decorator is not stored; only its construction, wired to the view from getView, is
        // used.
        new HorizontalOverScrollBounceEffectDecorator(new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return viewPager;
            }

            @Override
            public boolean isInAbsoluteStart() {
                // True on the first page, where the pager cannot scroll toward a negative
                // direction.
                return !viewPager.canScrollHorizontally(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return !viewPager.canScrollHorizontally(1);
            }
        });
    }
}
