/*
 * The library tab strip, extended to draw its own indicator inset from both tab edges.
 * setViewPager adds a page listener that records the scroll position and offset, and onDraw uses
 * them to slide the indicator between tabs. Once setIndicatorWidthPadding is called, the library's
 * indicator is made transparent and this class paints in its color.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * astuetz 的 PagerSlidingTabStrip, 加上指示条左右缩进 (setIndicatorWidthPadding)
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    private final Paint indicatorPaint = new Paint();
    private int indicatorWidthPadding;
    /**
     * Index of the tab the pager is scrolled from, updated on every onPageScrolled.
     */
    private int position;
    /**
     * Fraction from 0 to 1 of the way toward the next tab.
     */
    private float positionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PagerSlidingTabStrip.this.position = position;
                PagerSlidingTabStrip.this.positionOffset = positionOffset;
            }
        });
    }

    /**
     * 指示条两端各缩进 padding 像素; 原指示条改为透明, 由这里画
     */
    public void setIndicatorWidthPadding(int padding) {
        // The indicator color is copied only on the first call, while padding is still 0; later
        // calls would otherwise copy the transparent color.
        if (indicatorWidthPadding == 0) {
            indicatorPaint.setColor(getIndicatorColor());
            setIndicatorColor(Color.TRANSPARENT);
        }
        indicatorWidthPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The library keeps its tab row as its first child, and this cast relies on that.
        LinearLayout tabs = (LinearLayout) getChildAt(0);
        View tab = tabs.getChildAt(position);
        // With no padding set, the library's own indicator is used, so nothing more is drawn.
        if (indicatorWidthPadding == 0 || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(position + 1);
        if (next != null) {
            // Interpolates toward the next tab. Example: a tab spans 0 to 100, the next spans 100
            // to 250, and the offset is 0.5, giving 50 to 175. A padding of 10 then draws 60 to
            // 165.
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        canvas.drawRect(left + indicatorWidthPadding, getHeight() - getIndicatorHeight(),
                right - indicatorWidthPadding, getHeight(), indicatorPaint);
    }
}
