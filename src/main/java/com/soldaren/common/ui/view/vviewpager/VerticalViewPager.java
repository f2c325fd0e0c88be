/*
 * A ViewPager turned vertical. A page transformer cancels the horizontal slide and moves each page
 * along Y instead. Touch events are mapped by swapping X and Y, scaled to the view's size, so
 * ViewPager's horizontal drag logic follows vertical finger movement.
 */
package com.soldaren.common.ui.view.vviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直翻页的 ViewPager: 页面按竖直方向排布, 触摸事件的横纵坐标对调后交给 ViewPager.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal offset ViewPager gives the page and shifts it by the same
                // fraction of its height. For example, position 1 places the page one height
                // below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        // The horizontal edge glow would not match vertical paging.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Example in a 1080 by 1920 view: (108, 1728) becomes (972, 192). Applying the mapping
        // twice gives back the original point.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swaps back, because the same event goes on to the children when it is not intercepted.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
